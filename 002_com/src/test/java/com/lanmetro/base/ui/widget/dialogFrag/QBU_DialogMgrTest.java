/*
 * Tests QBU_DialogMgr, the singleton that builds dialogs through a fluent builder. With an
 * activity context the dialog shows in place, and a second request while one is up is dropped and
 * handed the dialog already showing. With an application context the manager starts
 * QBU_DialogActivity and passes an id for the stored dialog data. The host takes that data once
 * and finishes when the dialog closes. The sort dialog test checks that an out-of-range default
 * index is revised and that the listener gets the picked option, its index and a direction.
 */
package com.lanmetro.base.ui.widget.dialogFrag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.lanmetro.base.ui.widget.listener.QBU_SortingDialogOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Dialogs made by QBU_DialogMgr: shown in place on an activity, or handed to QBU_DialogActivity. */
@RunWith(RobolectricTestRunner.class)
public class QBU_DialogMgrTest {
    private Activity activity;
    /**
     * Each listener call adds "name which", so the assertions compare the exact sequence of button
     * presses.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The manager is a singleton that keeps its dialog across tests. Closing it here stops a
        // leftover dialog from blocking, under the one-at-a-time rule, the next test's request.
        QBU_DialogMgr.getInstance().closeDialog();
    }

    private DialogInterface.OnClickListener record(final String name) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                results.add(name + " " + which);
            }
        };
    }

    @Test
    public void messageDialogShowsInPlaceAndReportsTheButtonPressed() {
        QBU_DialogMgr.getInstance().createDialog(activity, QBU_DialogDef.MessageDialog)
                .setTitle("Warning").setMessage("Folder name is empty")
                .setPositiveBtnClickListener(record("ok")).setShowPositiveBtn(true)
                .setNegativeBtnClickListener(record("cancel")).setShowNegativeBtn(true)
                .show();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Folder name is empty", shadowOf(dialog).getMessage().toString());
        // isDialogShowing returns the definition class of the dialog shown for that context.
        assertSame(QBU_DialogDef.DialogMessage.class, QBU_DialogMgr.getInstance().isDialogShowing(activity));

        // A second request while one is up is dropped; its caller gets the dialog that is showing.
        final AlertDialog[] handed = new AlertDialog[1];
        QBU_DialogMgr.getInstance().createDialog(activity, QBU_DialogDef.MessageDialog).setTitle("Other")
                .showAndGetDialog(new com.lanmetro.base.ui.widget.dialogFrag.builder.QBU_DialogBuilderBase.OnDialogInstCallback() {
                    @Override
                    public void onShowDialog(android.app.Dialog d) {
                        handed[0] = (AlertDialog) d;
                    }
                });
        // The second request's callback receives the first dialog, and its "Other" title never
        // shows.
        assertSame(dialog, handed[0]);

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // BUTTON_NEGATIVE is -2, so the list reads "[cancel -2]". Only the negative listener ran.
        assertEquals("[cancel " + DialogInterface.BUTTON_NEGATIVE + "]", results.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutAnActivityTheDialogActivityTakesTheDataOnceAndClosesWithTheDialog() {
        Application app = RuntimeEnvironment.getApplication();
        // An Application has no window for a dialog, so the manager starts QBU_DialogActivity
        // instead of showing the dialog here.
        QBU_DialogMgr.getInstance().createDialog(app, QBU_DialogDef.MessageDialog).setTitle("Login failed")
                .setPositiveBtnClickListener(record("retry")).setShowPositiveBtn(true).show();

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(QBU_DialogActivity.class.getName(), intent.getComponent().getClassName());
        // The default of 0 is used only if the extra is missing.
        long id = intent.getLongExtra(QBU_DialogActivity.INTENT_EXTRA_CUSTOM_DIALOG_DATA_ID, 0);
        QBU_DialogActivity host = Robolectric.buildActivity(QBU_DialogActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the host has read the data, the manager no longer holds it under that id, so each
        // payload is taken once.
        assertNull(QBU_DialogMgr.getInstance().getDialogData(id));
        assertSame(QBU_DialogDef.DialogMessage.class, QBU_DialogMgr.getInstance().isDialogShowing(app));

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Login failed", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[retry " + DialogInterface.BUTTON_POSITIVE + "]", results.toString());
        // The host activity ends along with its dialog.
        assertTrue(host.isFinishing());
    }

    @Test
    public void sortDialogRevisesAnUnknownIndexAndReportsOptionAndDirection() {
        QBU_SortingDialogOnClickListener listener = new QBU_SortingDialogOnClickListener() {
            @Override
            public void onDirectionButtonClick(String sortString, int selectItemId, int direction) {
                results.add(sortString + " " + selectItemId + " " + direction);
            }
        };
        // As QBU_DialogManagerV2.showSortingDialog asks for it.
        QBU_DialogMgr.getInstance().createDialog(activity, QBU_DialogDef.SortDialog)
                .setTitle("Sorting").setCancelable(true).setSortingOptionList(new String[]{"Name", "Date", "Size"})
                .setDefaultSelectIndex(7).setDefaultDirection(0).setSingChoiceClickListener(listener)
                .setReviseDefaultSelectIndex(true).show();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView list = dialog.getListView();
        assertEquals(0, list.getCheckedItemPosition());

        // This picks "Size" at index 2 before the positive button is pressed.
        shadowOf(list).performItemClick(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The listener gets the option text, its index and a direction of 1, although 0 was given
        // as the default direction.
        assertEquals("[Size 2 1]", results.toString());
    }
}
