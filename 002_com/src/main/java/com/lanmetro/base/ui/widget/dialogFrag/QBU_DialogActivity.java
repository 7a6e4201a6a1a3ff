/*
 * Hosts a dialog in its own dialog-themed activity when the dialog is requested off the main
 * looper or from a non-Activity context. QBU_DialogMgr stores the dialog data under a numeric id
 * and starts this activity with that id and the dialog class. onCreate claims the data, builds a
 * QBU_DialogActivityFragment with it and registers itself with the manager. Each button or dismiss
 * callback from the fragment ends in finish, which drops the fragment's dialog and unregisters
 * from the manager.
 */
package com.lanmetro.base.ui.widget.dialogFrag;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.widget.dialogFrag.builder.QBU_DialogBuilderBase;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

public final class QBU_DialogActivity extends Activity
    implements QBU_DialogActivityFragment.NoticeDialogListener {
    public static final String INTENT_EXTRA_CUSTOM_DIALOG_CLASS = "intent_extra_custom_dialog_class";
    public static final String INTENT_EXTRA_CUSTOM_DIALOG_DATA_ID = "intent_extra_custom_dialog_data";

    private QBU_DialogActivityFragment dialogFragment = null;
	@Override
    public void onDialogPositiveClick(DialogInterface dialog, int which) {

		DebugToast.show(this,"onDialogPositiveClick", Toast.LENGTH_LONG);
        finish();
    }
    @Override
    public void onDialogNegativeClick(DialogInterface dialog, int which) {

		DebugToast.show(this,"onDialogNegativeClick", Toast.LENGTH_LONG);
        finish();
    }
    @Override
    public void onDialogMiddleClick(DialogInterface dialog, int which) {

		DebugToast.show(this,"onDialogMiddleClick", Toast.LENGTH_LONG);
        finish();
    }
    @Override
	public void onDialogDismiss() {
		finish();
	}

	/**
	 * Claimed from the manager in onCreate; it receives the shown dialog so whoever asked for the
	 * dialog can reach the instance.
	 */
	private QBU_DialogBuilderBase.OnDialogInstCallback mOnDialogInstCallback = null;

	@Override
	public void onDialogShow(Dialog dialog) {
		if(mOnDialogInstCallback != null) {
			mOnDialogInstCallback.onShowDialog(dialog);
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must precede setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int SDK_INT = Build.VERSION.SDK_INT;
        // API 21 and up gets the Material dialog theme; it is set before setContentView so the
        // layout inflates with it.
        if(SDK_INT > 20) { // from lollipop on, select material theme
            setTheme(android.R.style.Theme_Material_Light_Dialog);
        }else{ // else, select holo theme
            setTheme(android.R.style.Theme_Holo_Light_Dialog);
        }

        // Create an instance of the dialog fragment and show it
        setContentView(R.layout.qbu_activity_dialog_frag);

        // A missing extra reads as 0, which finds no data and makes the activity finish below.
        Long intent_extra_custom_dialog_data_id = getIntent().getLongExtra(INTENT_EXTRA_CUSTOM_DIALOG_DATA_ID, 0);
        // The lookup removes the entry, so each id yields its data once; a relaunch, or a
        // closeDialog that cleared the map, leaves nothing and the activity ends.
        Object customDialogData = QBU_DialogMgr.getInstance().getDialogData(intent_extra_custom_dialog_data_id);
        if(customDialogData == null) {
            DebugLog.log("DialogActivity can not get dialogData, may be dialog was terminated");
            finish();
            return;
        }

        dialogFragment = QBU_DialogActivityFragment.newInstance(R.string.ok);

        Class customDialogClass = (Class)getIntent().getSerializableExtra(INTENT_EXTRA_CUSTOM_DIALOG_CLASS);

        mOnDialogInstCallback = QBU_DialogMgr.getInstance().getDialogInstCallback(intent_extra_custom_dialog_data_id);

        dialogFragment.setCustomDialog(customDialogClass, customDialogData);

        // The millisecond tag gives each show a distinct fragment tag.
        dialogFragment.show(getFragmentManager().beginTransaction(), String.valueOf(System.currentTimeMillis()));
        // From here on QBU_DialogMgr.isDialogFragmentShow reports true, and manager calls reach
        // the fragment through mIDialogMethod.
        QBU_DialogMgr.getInstance().setDialogActivity(this, mIDialogMethod);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void finish() {
        // Dismiss and cancel can both report to onDialogDismiss, so finish may run twice; once
        // finishing, later calls return here.
        if(isFinishing()) return;
        if(dialogFragment != null) {
            dialogFragment.closeDialog();
        }
        QBU_DialogMgr.getInstance().setDialogActivity(null, null);
        super.finish();
    }

    public static Intent getPreparedIntent(Context context) {
        Intent intent = new Intent(context, QBU_DialogActivity.class);

        // NEW_TASK is added up to API 23 and from API 28, but not for API 24 through 27.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    interface IDialogMethod {
        void showHideMultiItemDialogListItemFootView(boolean bShow, String szTitle, String szSubTitle);

        @Nullable
        Class getDialogClass();
    }

    /**
     * Field initializers run before onCreate, so this is ready when it is handed to the manager
     * there; both methods read dialogFragment at call time and tolerate null.
     */
    private IDialogMethod mIDialogMethod = new IDialogMethod() {
        @Override
        public void showHideMultiItemDialogListItemFootView(boolean bShow, String szTitle, String szSubTitle) {
            if(dialogFragment == null) {
                DebugLog.log("DialogFragment is null");
                return;
            }
            dialogFragment.showHideMultiItemDialogListItemFootView(bShow, szTitle, szSubTitle);
        }

        @Override
        public Class getDialogClass() {
            return dialogFragment != null ? dialogFragment.getDialogClass() : null;
        }
    };

}
