/*
 * Feeds ModifyShareMemberSettingAdapter rows built by member, each holding a name, an event status
 * code and a selected value. The views that getView returns are read through box and status. The
 * server's username decides which row is the owner. With selected -1 the tick follows the
 * adapter's default for the status. The values 0 and 1 are the user's own choice and override that
 * default, as the dave and erin rows show.
 */
package com.zendavel.qsyncpro.teamfolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_team_folder_get_member;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The rows of "change members": who is ticked by default, what status each shows, the owner locked. */
@RunWith(RobolectricTestRunner.class)
public class ModifyShareMemberSettingAdapterTest {
    /**
     * The Robolectric application, used both to build the adapter and to resolve the expected
     * strings.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Builds one row: the user info carries the name and status as reported, and setSelected sets
     * the tick state.
     */
    private static ShareMemberInformation member(String name, int eventStatus, int selected) {
        qbox_team_folder_get_member.ShareMemberUserInfo info = new qbox_team_folder_get_member.ShareMemberUserInfo();
        info.setName(name);
        info.setEvent_status(eventStatus);
        ShareMemberInformation m = new ShareMemberInformation();
        m.setShareMemberUserInfo(info);
        m.setSelected(selected);
        return m;
    }

    @Test
    public void ticksPendingAndAcceptedMembersAndLocksTheOwner() {
        QCL_Server server = new QCL_Server();
        server.setUsername("admin");
        ArrayList<ShareMemberInformation> rows = new ArrayList<>();
        rows.add(member("admin", 32, -1));  // the owner
        rows.add(member("bob", 8, -1));     // invited, not answered yet
        rows.add(member("carol", 16, -1));  // declined
        rows.add(member("dave", 32, 0));    // accepted, but unticked by the user
        rows.add(member("erin", 128, 1));   // left, ticked again by the user
        ModifyShareMemberSettingAdapter adapter = new ModifyShareMemberSettingAdapter(ctx, server, rows);
        FrameLayout parent = new FrameLayout(ctx);

        View owner = adapter.getView(0, null, parent);
        // The owner's status code is the same as dave's accepted one, yet the box shows unticked
        // and cannot be clicked, so the owner cannot be taken off.
        assertFalse(box(owner).isChecked());
        assertFalse(box(owner).isClickable());
        assertEquals(ctx.getString(R.string.owner), status(owner));

        View pending = adapter.getView(1, null, parent);
        assertTrue(box(pending).isChecked());
        assertEquals(ctx.getString(R.string.still_waiting), status(pending));

        View declined = adapter.getView(2, null, parent);
        assertFalse(box(declined).isChecked());
        assertEquals(ctx.getString(R.string.declined), status(declined));

        // dave is accepted, but his selected 0 wins over the default tick.
        assertFalse(box(adapter.getView(3, null, parent)).isChecked());
        View left = adapter.getView(4, null, parent);
        assertTrue(box(left).isChecked());
        assertEquals(ctx.getString(R.string.left), status(left));
    }

    @Test
    public void aRowRecycledFromTheOwnerCanBeTickedAgain() {
        QCL_Server server = new QCL_Server();
        server.setUsername("admin");
        ArrayList<ShareMemberInformation> rows = new ArrayList<>();
        rows.add(member("admin", 32, -1));
        rows.add(member("bob", 8, -1));
        ModifyShareMemberSettingAdapter adapter = new ModifyShareMemberSettingAdapter(ctx, server, rows);
        FrameLayout parent = new FrameLayout(ctx);

        View owner = adapter.getView(0, null, parent);
        // The owner's view is passed in as convertView for bob. The adapter must restore
        // clickability when it reuses a view, or bob's box would stay locked like the owner's.
        View bob = adapter.getView(1, owner, parent);
        assertTrue(box(bob).isClickable());
    }

    /**
     * Both helpers read the same two child views that every row has.
     */
    private static CheckBox box(View row) {
        return (CheckBox) row.findViewById(R.id.checkBox_selected);
    }

    private static String status(View row) {
        return ((TextView) row.findViewById(R.id.textView_status)).getText().toString();
    }
}
