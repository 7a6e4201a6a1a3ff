/*
 * Drives the startup wizard with region and privacy pages switched on and the new privacy policy
 * switched off. The test walks from the region page to the privacy page with the action button,
 * checks that back sends the app home, and taps done. A second launch in the same test then
 * finishes at once, because the wizard state from the first run is still held.
 */
package com.lanmetro.base.ui.activity.startupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.startupwizard.privacy.QBU_PrivacyFragment;
import com.lanmetro.base.ui.activity.startupwizard.region.QBU_RegionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The first-run wizard: region, then privacy; back leaves the app until the last page; it runs once. */
@RunWith(RobolectricTestRunner.class)
public class QBU_StartupWizardActivityTest {

    /**
     * A privacy page with fixed answers, so the wizard shows a page whose behaviour does not
     * depend on any service.
     */
    public static class PrivacyPage extends QBU_PrivacyFragment {
        @Override public boolean supportMyQNAPcloud() { return false; }
        @Override public boolean supportCrashReport() { return true; }
        @Override protected String getInfoString() { return ""; }
    }

    public static class WizardActivity extends QBU_StartupWizardActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.qbu_DefaultTheme_With_Toolbar);
            super.onCreate(savedInstanceState);
        }

        /**
         * The new privacy fragment is null, which is allowed here only because
         * supportNewPrivacyPolicy returns false.
         */
        @Override protected Fragment getPrivacyFragment() { return new PrivacyPage(); }
        @Override protected Fragment getNewPrivacyFragment() { return null; }
        @Override protected boolean supportNewPrivacyPolicy() { return false; }
        @Override protected boolean supportRegion() { return true; }
        @Override protected boolean supportPrivacy() { return true; }
    }

    private Fragment page(WizardActivity activity) {
        // Idling first lets pending fragment transactions commit, so the lookup sees the current
        // page in the nested content container.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.qbu_fragment_main_container)
                .getChildFragmentManager().findFragmentById(R.id.content_container);
    }

    @Test
    public void firstRunAsksRegionThenPrivacyOnlyOnce() {
        WizardActivity activity = Robolectric.buildActivity(WizardActivity.class).setup().get();
        TextView action = activity.findViewById(R.id.textView_ActionBtn);
        assertTrue(page(activity) instanceof QBU_RegionFragment);
        // On a page that is not the last, the action button reads "next".
        assertEquals(activity.getString(R.string.qbu_next), action.getText().toString());

        // Before the last page, back sends the app home instead of skipping the wizard.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // The tap goes to the button's layout, the view that advances the wizard, and not to its
        // text view.
        activity.findViewById(R.id.linearLayout_ActionBtn).performClick();
        assertTrue(page(activity) instanceof PrivacyPage);
        // The privacy page is the last page, so the button now reads "done".
        assertEquals(activity.getString(R.string.done), action.getText().toString());
        // On the last page a tap on the text view ends the wizard and finishes the activity.
        action.performClick();
        assertTrue(activity.isFinishing());

        WizardActivity again = Robolectric.buildActivity(WizardActivity.class).setup().get();
        // Both pages have been seen, so the next start has nothing to ask and closes at once.
        assertTrue(again.isFinishing());
    }
}
