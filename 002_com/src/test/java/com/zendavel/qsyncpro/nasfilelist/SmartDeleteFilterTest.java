/*
 * Opens the Smart Delete filter from the drawer and starts its local folder selector. It then
 * recreates that selector activity, as a rotation would, and counts the selector fragments in its
 * fragment manager. Recreating must not add a second fragment beside the one restored from saved
 * state.
 */
package com.zendavel.qsyncpro.nasfilelist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.FolderSelector.FolderSelectorActivity;
import com.zendavel.qsyncpro.common.FolderSelector.FolderSelectorFragmentAbs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Smart Delete center's filter (a class of its own: SmartDeleteCenterTest's pair allows one test a class). */
@RunWith(RobolectricTestRunner.class)
@Config(application = QsyncApplication.class)
public class SmartDeleteFilterTest extends DrawerTestBase {

    /** The filter's local folder selector, recreated on a rotation, shows one selector, not two. */
    @Test
    public void folderSelectorStaysSingleOnRotation() throws Exception {
        FolderSyncActivity a = openDrawer();
        click(a, -1032);
        shadowOf(a).clickMenuItem(R.id.action_filter);
        until("the filter screen", () -> a.findViewById(R.id.filter_local_path) != null);
        a.findViewById(R.id.filter_local_path).performClick();
        // peek leaves the started intent in place, so getNextStartedActivity below can still take
        // it.
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        // recreate() destroys the activity and rebuilds it from its saved state, which is how
        // Robolectric stands in for a rotation.
        FolderSelectorActivity selector = Robolectric.buildActivity(FolderSelectorActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().recreate().get();
        int shown = 0;
        // Every fragment of any FolderSelectorFragmentAbs subclass counts once; other fragments
        // the activity holds add nothing.
        for (androidx.fragment.app.Fragment f : selector.getSupportFragmentManager().getFragments()) {
            shown += f instanceof FolderSelectorFragmentAbs ? 1 : 0;
        }
        assertEquals(1, shown);
    }
}
