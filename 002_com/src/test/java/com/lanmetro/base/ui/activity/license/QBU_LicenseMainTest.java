/*
 * Checks the licence list that merges the common modules' licences with the app's own list.
 * Duplicates are dropped and the rest are sorted by name. The test then taps a row and finds
 * QBU_LicenseContent in the nested fragment container.
 */
package com.lanmetro.base.ui.activity.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** The licence screen in the toolbar frame: one sorted row a licence, a tap opens its text. */
@RunWith(RobolectricTestRunner.class)
public class QBU_LicenseMainTest {

    public static class LicenseActivity extends QBU_LicenseMain {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.qbu_DefaultTheme_With_Toolbar);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected int[] getCommonModuleList() {
            // Module 1003 is the common module whose licences overlap the app list below.
            return new int[]{1003};
        }

        @Override
        protected int[] getAPPLicenseList() {
            // Two app licences are given, and one of them repeats what module 1003 already brings.
            return new int[]{QBU_LicenseDefine.QBU_THIRDPARTY_IMAGEZOOM, QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_APPCOMPAT};
        }
    }

    @Test
    public void listsEachLicenceOnceInNameOrderAndOpensTheChosenOne() {
        LicenseActivity activity = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.IDLV_SERVERS);
        // Module 1003 brings androidx.appcompat, which the program's own list repeats.
        assertEquals(2, list.getCount());
        // "androidx.appcompat" before "ImageZoom" shows the sort ignores case. Plain
        // String.compareTo would put "ImageZoom" first, since 'I' sorts before 'a'.
        assertEquals("androidx.appcompat", list.getItemAtPosition(0));
        assertEquals("ImageZoom", list.getItemAtPosition(1));

        // Clicking position 1 picks ImageZoom. The content fragment sits in the child fragment
        // manager of the main container fragment, not in the activity's own manager.
        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.qbu_fragment_main_container)
                .getChildFragmentManager().findFragmentById(R.id.qbu_fl_main_container);
        assertTrue(shown instanceof QBU_LicenseContent);
    }
}

