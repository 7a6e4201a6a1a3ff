/*
 * Builds a bare row holding only a button with the pause id and wraps it in
 * QBU_TransferItemRightHolder. Three quick taps on the button should then give a single delayed
 * action call that carries the object bound to the holder.
 */
package com.lanmetro.base.ui.widget.swipeview.transferview.viewholder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.widget.swipeview.transferview.QBU_TransferActionNotifyListenerV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The buttons behind a transfer row: quick taps act once, after the burst. */
@RunWith(RobolectricTestRunner.class)
public class QBU_TransferItemRightHolderTest {

    @Test
    public void quickTapsActOnceAfterTheBurst() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout row = new FrameLayout(context);
        Button pause = new Button(context);
        pause.setId(R.id.qbu_transfer_right_pause_button);
        // The holder is given just this button under the pause id, with none of the row's other
        // views.
        row.addView(pause);
        QBU_TransferItemRightHolder holder = new QBU_TransferItemRightHolder(row);
        // The object bound here is what the listener receives as attached.
        holder.extraDataBind("row 1");
        final List<String> delayed = new ArrayList<String>();
        holder.setTransferActionListener(new QBU_TransferActionNotifyListenerV2() {
            @Override
            public void actionExecuted(int command, Object attached) {
            }

            @Override
            public void actionDelayExecuted(int command, Object attached) {
                delayed.add(command + " " + attached);
            }
        });

        pause.performClick();
        pause.performClick();
        pause.performClick();
        // Robolectric's main looper is paused, so the delayed action runs only when the clock is
        // moved a second ahead. The three taps are expected to give one call, with command 2 and
        // the bound "row 1".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[2 row 1]", delayed.toString());
    }
}
