/*
 * Runs team folder flows against the test NAS through the drawer. shareTeamWithAlice creates
 * Public/team and shares it with alice as admin, then returns the drawer activity that the tests
 * keep using. Two tests log in as alice after the share, so her activity and admin's stay open
 * side by side. That is what lets the last test withdraw the share while her list still shows it.
 * until polls for each expected state instead of asserting at once.
 */
package com.zendavel.qsyncpro.teamfolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.nasfilelist.DrawerTestBase;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncActivity;
import com.zendavel.qsyncpro.nasfilelist.NasFileListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** Team folders from the drawer: the owner changes the members, an invitee rejects, a share withdrawn meanwhile. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QsyncApplication.class)
public class TeamFolderJobsTest extends DrawerTestBase {

    /** admin shares Public/team with alice through the file list, as the program does. */
    private FolderSyncActivity shareTeamWithAlice() throws Exception {
        // The folder is made in the directory behind the test NAS, so the file list can find it
        // under Public.
        new File(root, "Public/team").mkdirs();
        FolderSyncActivity a = openDrawer();
        NasFileListFragment list = browse(a, "Public");
        until("team listed", () -> names(list).contains("team"));
        // This command starts ShareToUserSettingActivity, which next takes up below.
        command(list, true, "team", 19);
        ShareToUserSettingActivity share = next(a, ShareToUserSettingActivity.class);
        // Tapping alice's row selects her. Apply sends the share and finishes the screen, which
        // the wait below checks.
        tap(share.getWindow().getDecorView(), "alice");
        share.findViewById(R.id.view_applyBtn).performClick();
        until(share::isFinishing);
        return a;
    }

    /** The owner's edit button opens the members: bob is added, alice taken off; the list then names bob. */
    @Test
    public void ownerChangesTheMembers() throws Exception {
        FolderSyncActivity a = shareTeamWithAlice();
        // Every test here uses this same drawer entry; for admin its list names the member in the
        // you_shared_with line.
        click(a, -1027);
        String shared = app.getString(R.string.you_shared_with, "alice");
        until(shared, () -> texts(a).contains(shared));
        // On the owner's row, action_button opens the member screen.
        row(a.getWindow().getDecorView(), "team").findViewById(R.id.action_button).performClick();
        ModifyShareMemberSettingActivity m = next(a, ModifyShareMemberSettingActivity.class);
        until(() -> texts(m).contains("bob"));
        assertTrue(texts(m).toString(), texts(m).contains("team"));
        // alice starts ticked because she is a member; bob starts unticked.
        assertTrue(box(m, "alice").isChecked());
        assertFalse(box(m, "bob").isChecked());
        // Unticking alice leaves no member ticked, which is why apply turns disabled.
        clickText(m.getWindow().getDecorView(), "alice");
        assertFalse(m.findViewById(R.id.view_applyBtn).isEnabled());   // a share needs a member
        clickText(m.getWindow().getDecorView(), "bob");
        assertTrue(m.findViewById(R.id.view_applyBtn).isEnabled());
        m.findViewById(R.id.view_applyBtn).performClick();
        until(m::isFinishing);
        // The success toast shows once the member change has been applied and the screen has
        // closed.
        assertEquals(app.getString(R.string.success), ShadowToast.getTextOfLatestToast());

        // Clicking the entry again reloads the list, so the new member's name must come from the
        // NAS.
        click(a, -1027);
        String bob = app.getString(R.string.you_shared_with, "bob");
        until(bob, () -> texts(a).contains(bob));
    }

    private static CheckBox box(ModifyShareMemberSettingActivity m, String user) {
        return (CheckBox) row(m.getWindow().getDecorView(), user).findViewById(R.id.checkBox_selected);
    }

    /** alice rejects the invitation: it leaves her list, and the owner sees her as not a member any more. */
    @Test
    public void inviteeRejectsTheInvitation() throws Exception {
        shareTeamWithAlice();
        // server is replaced so that openDrawer below opens as alice. The activity returned for
        // admin is not kept in this test.
        server = login("alice", "alice123");
        FolderSyncActivity b = openDrawer();
        click(b, -1027);
        until("team in alice's list", () -> texts(b).contains("team"));
        row(b.getWindow().getDecorView(), "team").findViewById(R.id.remove_button).performClick();   // reject
        // Confirms the dialog whose message names the folder.
        answer(app.getString(R.string.reject_team_folder_message, "team"), app.getString(R.string.str_yes));
        until(() -> !texts(b).contains("team"));
        assertFalse(texts(b).toString(), texts(b).contains("team"));
        // The reload fetches the list anew, so this checks more than the row removed on screen.
        List<String> shown = click(b, -1027);   // the NAS keeps the answer
        assertFalse(shown.toString(), shown.contains("team"));
    }

    /** The owner withdraws the share while alice's list still shows it: her rejection fails and the row stays. */
    @Test
    public void rejectingAWithdrawnShareFails() throws Exception {
        FolderSyncActivity a = shareTeamWithAlice();
        server = login("alice", "alice123");
        FolderSyncActivity b = openDrawer();
        click(b, -1027);
        until("team in alice's list", () -> texts(b).contains("team"));

        // Back in admin's activity, the list must first show the share before the unshare button
        // is used.
        click(a, -1027);
        String shared = app.getString(R.string.you_shared_with, "alice");
        until(shared, () -> texts(a).contains(shared));
        row(a.getWindow().getDecorView(), "team").findViewById(R.id.remove_button).performClick();   // unshare
        answer(app.getString(R.string.team_folder_unshare_folder, "team"), app.getString(android.R.string.ok));
        until(() -> !texts(a).contains("team"));
        assertFalse(texts(a).toString(), texts(a).contains("team"));

        // alice's row is still on screen from her earlier load, so her reject targets a share that
        // no longer exists.
        row(b.getWindow().getDecorView(), "team").findViewById(R.id.remove_button).performClick();
        answer(app.getString(R.string.reject_team_folder_message, "team"), app.getString(R.string.str_yes));
        String failed = app.getString(R.string.rejecting_team_folder_failed, "team");
        // The wait ends once the failure message naming the folder is the latest toast.
        until(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        // A failed reject must leave the row in place.
        assertTrue(texts(b).contains("team"));
    }
}
