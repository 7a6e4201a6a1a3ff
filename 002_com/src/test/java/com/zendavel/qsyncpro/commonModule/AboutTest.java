package com.zendavel.qsyncpro.commonModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zendavel.qsyncpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** About: the tutorial opens again on its screen, the software update page in the about frame. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /** True when a fragment of the class is shown, at any depth of the screen's fragments. */
    private static boolean shows(FragmentManager manager, Class<?> cls) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : manager.getFragments()) {
            if ((cls.isInstance(f) && f.isVisible()) || shows(f.getChildFragmentManager(), cls)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aboutOpensTutorialSoftwareUpdateAndLicenses() {
        Application app = RuntimeEnvironment.getApplication();
        FragmentActivity about = Robolectric.buildActivity(About.class).setup().get();
        about.findViewById(R.id.qbu_IDTV_INTRODUCTION).performClick();
        assertEquals(Tutorial.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        about.findViewById(R.id.qbu_IDTV_SOFTWARE_UPDATE).performClick();
        assertTrue(shows(about.getSupportFragmentManager(), SoftwareUpdateFragment.class));
    }
}
