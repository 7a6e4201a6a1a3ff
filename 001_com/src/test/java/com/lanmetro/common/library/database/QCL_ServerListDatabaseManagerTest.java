/*
 * Exercises three database managers on the app's default database: QCL_ServerListDatabaseManager
 * for saved servers, QCL_GlobalValueDatabaseManager for version numbers and
 * QCL_ServerProfileListDatabaseManager for per-server settings. The upgrade test rebuilds the
 * serverlist table in an older, smaller layout and inserts a row with a plain password. It then
 * runs QCL_ServerListDatabase's before- and after-upgrade steps by hand on the same connection.
 * The row must be readable through the manager afterwards, with its password encoded. The second
 * test checks insert-or-update and the stored version values.
 */
package com.lanmetro.common.library.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.util.QCL_DatabaseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;

/** Saved NAS servers and the settings kept beside them in the app's database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QCL_ServerListDatabaseManagerTest {

    /**
     * A server saved by an old version (plain password, few columns) survives the schema upgrade:
     * it is found again by its unique id, with the password stored encoded for security version 1.
     */
    @Test
    public void savedServerSurvivesUpgrade() {
        Context context = RuntimeEnvironment.getApplication();
        // The default database name and version make this manager share the database the server
        // list manager uses.
        QCL_GlobalValueDatabaseManager global = new QCL_GlobalValueDatabaseManager(context,
                QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null, QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
        global.initGlobalTableValue();
        // The security version is 0 before the upgrade; afterwards the password is expected in its
        // security version 1 encoding.
        assertEquals(0, global.getSecurityVersion());

        QCL_ServerListDatabaseManager servers = new QCL_ServerListDatabaseManager(context);
        SQLiteDatabase db = servers.getWritableDatabase();
        // Dropping and recreating serverlist replaces the current schema with an eight-column
        // layout, so the upgrade runs on data shaped like an old install.
        db.execSQL("DROP TABLE serverlist");
        db.execSQL("CREATE TABLE serverlist (_id INTEGER primary key autoincrement, unique_id text, name text, hostip text, "
                + "login_id text, login_password text, port INTEGER, time_used DATETIME)");
        ContentValues old = new ContentValues();
        old.put("unique_id", "nas-1");
        old.put("name", "Office NAS");
        old.put("hostip", "nas.local");
        old.put("login_id", "admin");
        // The password goes in as plain text, and it must read back encoded after the upgrade.
        old.put("login_password", "secret");
        old.put("port", 8080);
        old.put("time_used", "2020-01-01 10:00:00.000");
        db.insert("serverlist", null, old);

        QCL_ServerListDatabase upgrade = new QCL_ServerListDatabase();
        // The same list goes to both upgrade calls; apart from db, it is the only thing the two
        // steps share.
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        assertTrue(upgrade.beforeUpgradeVersion(db, rows, 3, 4));
        assertTrue(upgrade.afterUpgradeVersion(db, rows, 3, 4));

        Cursor cursor = servers.query("nas-1");
        try {
            assertTrue(cursor.moveToFirst());
            assertEquals("Office NAS", cursor.getString(cursor.getColumnIndex("name")));
            assertEquals("nas.local", cursor.getString(cursor.getColumnIndex("hostip")));
            String stored = cursor.getString(cursor.getColumnIndex("login_password"));
            // The stored value must differ from the plain text and decode back to it with
            // passwordDecode at security version 1.
            assertNotEquals("secret", stored);
            assertEquals("secret", QCL_DatabaseUtil.passwordDecode(stored, 1));
        } finally {
            cursor.close();
        }
        // One row after the upgrade, so the saved server was not duplicated.
        assertEquals(1, servers.getServerListDataCount());
    }

    /** Per-server settings and feature versions are kept and changed in place. */
    @Test
    public void settingsAndVersionsPersist() {
        Context context = RuntimeEnvironment.getApplication();
        QCL_ServerProfileListDatabaseManager profiles = new QCL_ServerProfileListDatabaseManager(context);
        // A query for a server id with no row yields null rather than empty ContentValues.
        assertNull(profiles.query("nas-1", new String[]{"conflict_policy"}));
        ContentValues values = new ContentValues();
        values.put("conflict_policy", 5);
        // Two insertOrUpdate calls use the same id, 5 then 2; the query must return the later
        // value, 2.
        profiles.insertOrUpdate(values, "nas-1");
        values = new ContentValues();
        values.put("conflict_policy", 2);
        profiles.insertOrUpdate(values, "nas-1");
        assertEquals(Integer.valueOf(2), profiles.query("nas-1", new String[]{"conflict_policy"}).getAsInteger("conflict_policy"));

        QCL_GlobalValueDatabaseManager global = new QCL_GlobalValueDatabaseManager(context,
                QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null, QCL_SQLiteDatabaseManager.getDefaultDatabaseVersion(context));
        global.updateSecurityVersion(1);
        global.updateTransferStatusVersion(3);
        assertEquals(1, global.getSecurityVersion());
        // getDatabaseVersion with the key transfer_status_version reads back what
        // updateTransferStatusVersion stored.
        assertEquals(3, global.getDatabaseVersion("transfer_status_version"));
    }
}
