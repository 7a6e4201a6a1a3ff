/*
 * Checks QBW_SoftwareUpdateManager's update status against a release feed whose address comes from
 * a system property, and its new-feature check after a version change. tearDown clears the
 * property, the custom release site and the local server, so no test sees another's feed.
 */
package com.lanmetro.base.wrapper.softwareupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.lanmetro.base.wrapper.debugver.TestSpecificVersion;
import com.lanmetro.common.library.util.QCL_SoftwareUpdateHelper;
import com.zendavel.nasstub.NasStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The update check reads the release list that the setting names: this version is the latest; no feed, no answer. */
@RunWith(RobolectricTestRunner.class)
public class QBW_SoftwareUpdateManagerTest {

    @After
    public void tearDown() {
        System.clearProperty(TestSpecificVersion.PROPERTY_RELEASE_SITE);
        QBW_SoftwareUpdateManager.setCustomSoftwareReleaseSite("");
        NasStub.stop();
    }

    @Test
    public void findsNoNewerVersionInTheFeedAndReportsAFeedItCannotReach() throws Exception {
        int port = NasStub.start(0, null, null, -1);
        // The feed URL points at the local server, so the check reads SoftwareReleaseS.xml from
        // it.
        System.setProperty(TestSpecificVersion.PROPERTY_RELEASE_SITE, "http://127.0.0.1:" + port + "/SoftwareReleaseS.xml");
        // "0" is the status for no newer version. Once the server is stopped, the same call gives
        // "2" because the feed cannot be reached.
        assertEquals("0", QBW_SoftwareUpdateManager.checkSoftwareUpdateStatus(RuntimeEnvironment.getApplication(), ""));

        NasStub.stop();
        assertEquals("2", QBW_SoftwareUpdateManager.checkSoftwareUpdateStatus(RuntimeEnvironment.getApplication(), ""));
    }

    /** After an upgrade from 1.9 to 1.10 the new-feature dialog shows. */
    @Test
    public void showsTheNewFeaturesAfterAnUpgradeFrom1_9To1_10() {
        Application app = RuntimeEnvironment.getApplication();
        // The installed versionName becomes 1.10 while the stored version stays 1.9. A plain
        // string comparison orders "1.10" before "1.9" and would see no upgrade here.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.10";
        QCL_SoftwareUpdateHelper.setSoftwareVersion(app, "1.9");
        assertTrue(QBW_SoftwareUpdateManager.checkSoftwareUpdateOrNewFeatureIsShowing(app));
    }
}
