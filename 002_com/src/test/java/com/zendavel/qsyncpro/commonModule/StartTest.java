/*
 * Checks where the splash screen sends the user by building activities with Robolectric and
 * reading which activity intents they started. setUp starts a NasStub server for each test and
 * points the release feed at it. started() advances the main looper, then drains the started
 * intents into a set of class names. The second test walks from the splash screen to the welcome
 * page, first without and then with a saved folder sync server. ServiceHost.bindAll and the
 * preference writes must come before the first build.
 */
package com.zendavel.qsyncpro.commonModule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lanmetro.base.ui.activity.startupwizard.privacy.QBU_NewPrivacyActivity;
import com.lanmetro.base.ui.activity.tutorial.QBU_Tutorial;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.startupwizard.QCL_NewPrivacyUtil;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncActivity;
import com.zendavel.qsyncpro.serverlogin.WelcomeLoginServer;

import com.zendavel.nasstub.NasStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** The launcher: a first run goes to the tutorial and the privacy page; a later run to the welcome page, which opens the NAS search or, with a sync NAS saved, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Robolectric gives each test a fresh application, so its preferences start empty in every
     * test.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {   // the splash screen's update check reads the NAS stand-in's feed
        System.setProperty("software.release.site", "http://127.0.0.1:" + NasStub.start() + "/SoftwareReleaseS.xml");
    }

    @After
    public void tearDown() {
        NasStub.stop();
    }

    private Set<String> started() {
        // Six simulated seconds lets delayed posts run before the intents are read; a HashSet
        // loses their order, so the tests compare sets or use contains.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Set<String> names = new HashSet<>();
        Intent next;
        while ((next = shadowOf(mApp).getNextStartedActivity()) != null) {
            names.add(next.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void firstRunOpensTutorialAndPrivacy() {
        // With no tutorial or privacy values stored, this is the first-run case.
        Robolectric.buildActivity(Splash.class).setup();
        Set<String> expected = new HashSet<>();
        expected.add(Tutorial.class.getName());
        expected.add(QBU_NewPrivacyActivity.class.getName());
        assertEquals(expected, started());
    }

    @Test
    public void laterRunOpensWelcomeThenSearchOrMainScreen() {
        ServiceHost.bindAll(mApp);
        mApp.getSharedPreferences(QBU_Tutorial.PREFERENCE_TUTORIAL_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(QBU_Tutorial.PREFERENCE_TUTORIAL_KEY, false).commit();
        QCL_NewPrivacyUtil.setUserSelect(mApp, QCL_NewPrivacyUtil.PRIVACY_USER_ACCEPT);
        Robolectric.buildActivity(Splash.class).setup();
        // iterator().next() takes one element of the set, so this passes when the welcome page is
        // the only activity started.
        assertEquals(WelcomeLoginServer.class.getName(), started().iterator().next());

        Robolectric.buildActivity(WelcomeLoginServer.class).setup();
        assertEquals(true, started().contains(SearchNasActivity.class.getName()));

        QCL_Server server = new QCL_Server();
        server.setUniqueID("start-nas");
        server.setHost("127.0.0.1");
        server.setUsername("admin");
        new QBW_ServerController(mApp).newServer(server);
        // the server list gives a new server its own id
        String id = new QBW_ServerController(mApp).getServerList().get(0).getUniqueID();
        // Mode 0 is Context.MODE_PRIVATE; storing the server's id under this key is what turns the
        // next welcome page toward FolderSyncActivity.
        mApp.getSharedPreferences("qsync_preferences", 0).edit().putString("folder_sync_server_uniqueid", id).commit();
        Robolectric.buildActivity(WelcomeLoginServer.class).setup();
        assertEquals(true, started().contains(FolderSyncActivity.class.getName()));
    }
}
