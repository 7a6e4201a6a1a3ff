/*
 * Runs the tutorial under Robolectric with two pages and a plain start activity. The test checks
 * that first-run mode is on, that the pager holds both pages and the button reads skip, and that a
 * tap starts StartPage, finishes the tutorial and turns first-run mode off.
 */
package com.lanmetro.base.ui.activity.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lanmetro.base.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The first-run tutorial: pages with a skip/start button; starting ends the first run for good. */
@RunWith(RobolectricTestRunner.class)
public class QBU_TutorialTest {

    /**
     * An empty activity, used only as the target class whose launch the test checks.
     */
    public static class StartPage extends Activity {
    }

    public static class TutorialActivity extends QBU_Tutorial {
        @Override
        protected Class<?> getStartPageClass() {
            return StartPage.class;
        }

        @Override
        protected boolean isFirstTimeRunMode() {
            // The instance check delegates to the static one, so the activity and the test read
            // the same first-run state.
            return isFirstTimeRunMode(this);
        }

        @Override
        protected boolean addTutorialPages() {
            // Text, title and image are parallel lists with one entry for each page, which gives
            // two pages. The step button list stays empty.
            m_arrayListTutorialPageText = new ArrayList<>(Arrays.asList(R.string.qbu_introduction, R.string.qbu_requirement));
            m_arrayListTutorialPageTitle = new ArrayList<>(Arrays.asList(R.string.qbu_tutorial, R.string.qbu_tutorial));
            m_arrayListTutorialPageImage = new ArrayList<>(Arrays.asList(R.drawable.qbu_step_a, R.drawable.qbu_step_d));
            m_arrayListBtnStep = new ArrayList<>();
            return true;
        }
    }

    @Test
    public void firstRunShowsThePagesUntilStartIsTapped() {
        // A fresh test application starts in first-run mode, and that is the precondition for the
        // rest.
        assertTrue(QBU_Tutorial.isFirstTimeRunMode(RuntimeEnvironment.getApplication()));
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        TextView start = activity.findViewById(R.id.qbu_tvStart);
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.qbu_pagerTutorial)).getAdapter().getCount());
        // On the first page the button offers skip, not start.
        assertEquals(activity.getString(R.string.qbu_skip), start.getText().toString());

        // Skip and start share this button, and either one launches the start page.
        start.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartPage.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The flag is cleared on the application context, so later checks anywhere in the app see
        // the first run as done.
        assertFalse(QBU_Tutorial.isFirstTimeRunMode(RuntimeEnvironment.getApplication()));
    }
}
