/*
 * Three Robolectric checks on settings screens. savedServer binds the services, stores a server
 * with only a host and a user through QBW_ServerController, and reads it back by the latest unique
 * ID, so the returned object carries the ID that storage assigned. The file-filter test makes that
 * server SyncFileManager's login server, adds a "*.tmp" filter and saves, then looks up the
 * filters by the server's unique ID. The hidden-rows test clears the login server and checks which
 * rows are shown. The about test opens each page item on its own About activity.
 */
package com.zendavel.qsyncpro.globalsettings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.commonModule.About;
import com.zendavel.qsyncpro.commonModule.ServiceHost;
import com.zendavel.qsyncpro.database.BlackListDatabaseManager;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Items of the settings screens that must do their job: file filters in the settings activity, the rows that need a NAS, the about pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsItemsTest {
    /**
     * The Robolectric application of the current test, taken when the test instance is created.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the stored copy instead of the local object, because only the stored copy carries
     * the unique ID that filters and lookups are keyed by.
     */
    private QCL_Server savedServer() {
        ServiceHost.bindAll(app);
        QCL_Server server = new QCL_Server();
        server.setHost("127.0.0.1");
        server.setUsername("admin");
        QBW_ServerController controller = new QBW_ServerController(app);
        controller.newServer(server);
        // getLatestServerUniqueID selects the server just added by newServer.
        return controller.getServer(controller.getLatestServerUniqueID());
    }

    /** The server list's Settings button opens the settings activity (not the drawer): its file filters are edited and saved there. */
    @Test
    public void fileFiltersAreSavedFromTheSettingsActivity() {
        QCL_Server server = savedServer();
        // Set before the activity is built, so the screen treats this server as the logged-in NAS.
        SyncFileManager.getInstance(app).setLoginServer(server);
        Activity settings = Robolectric.buildActivity(GlobalSettingsActivity.class,
                new Intent(app, GlobalSettingsActivity.class).putExtra("server", server)).setup().get();
        settings.findViewById(R.id.filter_ext_file_name_setting).performClick();
        // Lets the work posted by the click run before the condition field is filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) settings.findViewById(R.id.new_filter_condition)).setText("*.tmp");
        settings.findViewById(R.id.btn_add_filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The filter is only persisted when action_save is pressed, after it has been added.
        shadowOf(settings).clickMenuItem(R.id.action_save);
        shadowOf(Looper.getMainLooper()).idle();
        // queryFileFilter gives a map from server unique ID to patterns. A null list means nothing
        // was saved for this server, and the assertion message prints it.
        ArrayList<String> saved = BlackListDatabaseManager.getInstance().queryFileFilter(app, false).get(server.getUniqueID());
        assertTrue(String.valueOf(saved), saved != null && saved.contains("*.tmp"));
    }

    /** Without a logged-in NAS the settings hide the NAS's sync preferences and file filters, which need one. */
    @Test
    public void nasRowsAreHiddenWithoutALogin() {
        savedServer();
        // A server is stored but none is logged in, so the rows are hidden because there is no
        // login, not because the list is empty.
        SyncFileManager.getInstance(app).setLoginServer(null);
        Activity settings = Robolectric.buildActivity(GlobalSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings.findViewById(R.id.preference_setting).isShown());
        assertFalse(settings.findViewById(R.id.filter_ext_file_name_setting).isShown());
        // clear_cache stays visible, which shows that the screen was laid out and only the NAS
        // rows are hidden.
        assertTrue(settings.findViewById(R.id.clear_cache).isShown());
    }

    /** The about screen's requirement and disclaimer pages show their text. */
    @Test
    public void aboutPagesShowTheirText() {
        for (int item : new int[]{R.id.qbu_IDTV_REQUIREMENT, R.id.qbu_IDTV_DISCLAIMER}) {
            // A fresh About for each item, so the second page is not opened on top of the first.
            Activity about = Robolectric.buildActivity(About.class).setup().get();
            about.findViewById(item).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            WebView page = about.findViewById(R.id.qbu_webview);
            assertTrue(page.isShown());
            // The check reads the last data given to loadDataWithBaseURL and looks for an HTML
            // paragraph tag.
            assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<p>"));
        }
    }
}
