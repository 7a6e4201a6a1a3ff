/*
 * Runs the drawer frame under Robolectric with a subclass that stubs every required hook. The
 * subclass allows just the settings and about items and records the id of each item clicked. The
 * test counts the group items, reads the second row's title from the expandable list adapter,
 * clicks that row, and then checks both the recorded click and the frame's selected item.
 */
package com.lanmetro.base.ui.activity.drawertoolbar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The drawer frame with its slide menu: the standard items the program supports, and picking one. */
@RunWith(RobolectricTestRunner.class)
public class QBU_MainFrameWithSlideMenuTest {

    /**
     * Each abstract hook returns a neutral value, except two overrides that carry the test: the
     * supported-item filter and the click recorder.
     */
    public static class MenuActivity extends QBU_MainFrameWithSlideMenu {
        final List<Integer> clicked = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that the toolbar layout inflated there
            // resolves its attributes from it.
            setTheme(R.style.qbu_DefaultTheme_With_Toolbar);
            super.onCreate(savedInstanceState);
        }

        @Override protected int getItemBackgroundResId() { return 0; }
        @Override protected int getItemSelectedBackgroundResId() { return 0; }
        @Override protected boolean enableSlideMenuManualControl() { return false; }
        @Override protected String getCurrentServerUniqueID() { return ""; }
        @Override protected boolean defaultOnRightDrawerLocked() { return true; }
        @Override protected void onDrawerOpened(int drawerType, boolean isOpened) { }
        @Override protected boolean processBackPressed() { return false; }
        @Override protected boolean initMainFrameControl(Bundle savedInstanceState) { return true; }

        @Override
        protected boolean isSlideMenuGroupItemSupported(int id) {
            // Only these two ids pass, which is why the group item count asserted below is 2.
            return id == QBU_SM_ITEM_SETTINGS || id == QBU_SM_ITEM_ABOUT;
        }

        @Override
        protected boolean onSlideMenuItemClick(SlideMenuItem item) {
            // Clicked ids are kept in click order, so the first entry is the first click.
            clicked.add(item.mId);
            return true;
        }
    }

    @Test
    public void listsTheSupportedStandardItemsAndSelectsTheOnePicked() {
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Idling the main looper runs the work the frame posted while it was set up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.getSlideMenuGroupItemCount());

        ExpandableListView list = activity.findViewById(R.id.qbu_elv_expandable_list_view);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Group position 1 is the second supported item. Its title is the help-and-feedback
        // string, yet clicking it reports QBU_SM_ITEM_ABOUT, so the about item is shown under that
        // title.
        View help = adapter.getGroupView(1, false, null, list);
        assertEquals(activity.getString(R.string.qbu_help_and_feedback), ((TextView) help.findViewById(R.id.qbu_tv_title)).getText().toString());

        help.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(QBU_MainFrameWithSlideMenu.QBU_SM_ITEM_ABOUT, (int) activity.clicked.get(0));
        // The click both reaches the subclass callback and becomes the frame's selected item.
        assertEquals(QBU_MainFrameWithSlideMenu.QBU_SM_ITEM_ABOUT, activity.getSlideMenuItemSelected().mId);
    }
}
