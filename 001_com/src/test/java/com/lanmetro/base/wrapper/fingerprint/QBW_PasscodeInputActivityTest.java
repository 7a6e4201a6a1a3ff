/*
 * Drives QBW_PasscodeInputActivity through its digit buttons. It runs once in mode 0 to set a
 * passcode, then in mode 2 to unlock with it. Results are checked in the QBW_PASSCODE_INFO shared
 * preferences and by whether each activity is finishing.
 */
package com.lanmetro.base.wrapper.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.lanmetro.base.wrapper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Setting the app passcode (typed twice) and then unlocking with it. */
@RunWith(RobolectricTestRunner.class)
public class QBW_PasscodeInputActivityTest {
    /**
     * Indexed by digit value, so '7' - '0' picks DIGITS[7], the button for 7.
     */
    private static final int[] DIGITS = {R.id.number0, R.id.number1, R.id.number2, R.id.number3, R.id.number4,
            R.id.number5, R.id.number6, R.id.number7, R.id.number8, R.id.number9};

    private QBW_PasscodeInputActivity open(int mode) {
        // The input_mode extra picks what the screen does: 0 sets a passcode here, and 2 asks for
        // it to unlock.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QBW_PasscodeInputActivity.class).putExtra("input_mode", mode);
        QBW_PasscodeInputActivity activity = Robolectric.buildActivity(QBW_PasscodeInputActivity.class, intent).setup().get();
        // Runs the work setup posted to the main looper, so the digit buttons are ready before
        // typing.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void type(QBW_PasscodeInputActivity activity, String code) {
        for (char c : code.toCharArray()) {
            activity.findViewById(DIGITS[c - '0']).performClick();
        }
        // Moves the paused main looper a second ahead after each code, so delayed handling of the
        // last digit runs before the next code or assert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void setsThePasscodeAndUnlocksOnlyWithIt() {
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("QBW_PASSCODE_INFO", Context.MODE_PRIVATE);

        QBW_PasscodeInputActivity create = open(0);
        type(create, "1234");
        // A confirmation that differs from the first code stores nothing.
        type(create, "4321");
        assertEquals("", preferences.getString("QBW_PASSCODE_DATA", ""));
        // Typing the first code again completes setting it. So a mismatch keeps the first code and
        // asks only for the confirmation again.
        type(create, "1234");
        assertTrue(create.isFinishing());
        assertEquals(1, preferences.getInt("QBW_PASSCODE_SETTING_ENABLE", 0));
        // What is stored is not the plain digits.
        assertNotEquals("1234", preferences.getString("QBW_PASSCODE_DATA", ""));

        QBW_PasscodeInputActivity unlock = open(2);
        // A wrong code leaves the lock screen open.
        type(unlock, "9999");
        assertFalse(unlock.isFinishing());
        type(unlock, "1234");
        assertTrue(unlock.isFinishing());
    }
}
