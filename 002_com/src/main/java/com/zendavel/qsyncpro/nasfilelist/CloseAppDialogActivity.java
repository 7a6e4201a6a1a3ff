/*
 * Asks on start whether to close the app completely. Confirming sends ACTION_SHUTDOWN_SERVICE to
 * TransferService, hides the app's first task from recents, finishes and removes that task, and
 * shows a toast. Cancelling only finishes this activity. isDialogShow keeps a repeated onStart
 * from opening a second dialog, and both buttons reset it.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.transferstatus.TransferService;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;

import java.util.List;

public class CloseAppDialogActivity extends AppCompatActivity {
    /**
     * onStart runs again each time the activity returns to view. This flag keeps a dialog that is
     * still open from being stacked a second time.
     */
    private boolean isDialogShow = false;

    @Override
    protected void onStart() {
        super.onStart();

        // The application context is used for the dialog, the service call and the toast, so they
        // do not depend on this activity instance.
        final Context context = getApplicationContext();
        if (!isDialogShow) {
            isDialogShow = true;
            String title = context.getString(R.string.aboutNote);
            String message = context.getString(R.string.close_app_completely_message);
            QBU_DialogManagerV2.showAlertDialog3(context,
                    title,
                    message,
                    0,
                    false,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isDialogShow = false;
                            Intent intent = new Intent();
                            intent.setAction("ACTION_SHUTDOWN_SERVICE");
                            intent.setClass(context, TransferService.class);
                            context.startService(intent);

                            ActivityManager manager = (ActivityManager) context.
                                    getSystemService(Context.ACTIVITY_SERVICE);
                            if (manager != null) {
                                // Only the first task returned for this app is handled. It is
                                // hidden from recents first, then finished and removed. Nothing
                                // happens if the list is null or empty.
                                List<ActivityManager.AppTask> allTask = manager.getAppTasks();
                                if (allTask != null && allTask.size() > 0) {
                                    allTask.get(0).setExcludeFromRecents(true);
                                    allTask.get(0).finishAndRemoveTask();
                                }
                            }

                            // The toast uses the application context, so it can still appear after
                            // the task has been removed.
                            Toast.makeText(context, context.getString(R.string.close_app_completely_finish_message), Toast.LENGTH_SHORT).show();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isDialogShow = false;
                            // Cancelling closes only this dialog activity; the rest of the app is
                            // left as it was.
                            finish();
                        }
                    },
                    null,
                    true, true
            );
        }
    }
}
