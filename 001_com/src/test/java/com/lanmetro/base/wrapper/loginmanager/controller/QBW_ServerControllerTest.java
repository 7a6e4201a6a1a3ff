/*
 * Checks that QBW_ServerController keeps saved NAS profiles in storage rather than only in one
 * controller's memory. Each check after a change reads through a newly constructed controller on
 * the same Robolectric application. The first test takes a profile through newServer, updateServer
 * and deleteServer. The second turns on shared-profile sync in SharedPreferences and shows that a
 * profile removed from the shared store leaves getServerList(true).
 */
package com.lanmetro.base.wrapper.loginmanager.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanmetro.common.library.datastruct.QCL_Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The saved NAS list: add, edit and delete a server, kept across controllers. */
@RunWith(RobolectricTestRunner.class)
public class QBW_ServerControllerTest {

    /**
     * Maps servers to their names in list order, so that a whole list compares as one string such
     * as [Office NAS].
     */
    private static ArrayList<String> names(ArrayList<QCL_Server> servers) {
        ArrayList<String> names = new ArrayList<String>();
        for (QCL_Server server : servers) {
            names.add(server.getName());
        }
        return names;
    }

    @Test
    public void addsEditsAndDeletesASavedServer() {
        QBW_ServerController controller = new QBW_ServerController(RuntimeEnvironment.getApplication());
        // Only this first controller is given init(); the later ones are read without it.
        controller.init();
        QCL_Server server = new QCL_Server();
        server.setName("Office NAS");
        server.setHost("127.0.0.1");
        server.setPort("8080");
        server.setUsername("alice");
        server.setPassword("alice123");
        // Remember-password is "1", and the saved password is checked below.
        server.setRememberPassword("1");
        assertTrue(controller.newServer(server));

        QBW_ServerController reopened = new QBW_ServerController(RuntimeEnvironment.getApplication());
        ArrayList<QCL_Server> servers = reopened.getServerList();
        assertEquals("[Office NAS]", names(servers).toString());
        // The new profile was given no unique id. The stored one's id is read back and then used
        // as the key for get, update and delete.
        String id = servers.get(0).getUniqueID();
        QCL_Server saved = reopened.getServer(id);
        assertEquals("alice123", saved.getPassword());

        saved.setName("Home NAS");
        assertTrue(reopened.updateServer(id, saved));
        assertEquals("[Home NAS]", names(new QBW_ServerController(RuntimeEnvironment.getApplication()).getServerList()).toString());

        assertTrue(reopened.deleteServer(id));
        assertTrue(new QBW_ServerController(RuntimeEnvironment.getApplication()).getServerList().isEmpty());
    }

    @Test
    public void aSharedProfileDeletedByAnotherAppLeavesTheList() {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the sync flag is in place before the controller is
        // constructed.
        app.getSharedPreferences("share_server_profile_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("share_server_profile_sync", true).commit();
        QBW_ServerController controller = new QBW_ServerController(app);
        QCL_Server server = new QCL_Server();
        server.setName("Office NAS");
        server.setHost("127.0.0.1");
        server.setUsername("alice");
        assertTrue(controller.newServer(server));
        assertEquals("[Office NAS]", names(controller.getServerList(true)).toString());

        // Another app deletes the profile from the shared store.
        app.getSharedPreferences("share_server_profile_store", Context.MODE_PRIVATE).edit()
                .putString("profiles", "[]").commit();
        // The same controller, asked with true, must now reflect the empty array just written to
        // the shared store.
        assertTrue(controller.getServerList(true).isEmpty());
    }
}
