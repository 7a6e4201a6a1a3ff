/*
 * Shows a progress dialog through the shared dialog manager and, when the dialog is cancelled,
 * hidden or sent away with the positive button, carries the same title, message and progress over
 * into a system notification. Tapping that notification sends a broadcast that the instance's own
 * receiver catches to bring the dialog back. Callers set parameters with setDialogParam, call
 * show, then push updates with setDialogProgress and setDialogMessage. Those methods post to the
 * main looper and update either the dialog or the notification, depending on mIsDialogShowing. The
 * constructor registers a receiver, so each instance needs a final setDialogTerminated to
 * unregister it, dismiss everything and stop further notifications.
 */
package com.lanmetro.base.ui.widget.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.ui.widget.dialogFrag.builder.QBU_DialogBuilderBase;
import com.lanmetro.common.library.datastruct.QCL_Cancel;
import com.lanmetro.debugtools.DebugLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class QBU_ProgressDialog
{
    private Context mContext = null;
    private AlertDialog mDialog = null;
    private AlertDialog.Builder builder;
    /**
     * Routing flag for every update: true sends changes to the dialog's views, false sends them to
     * the notification builder.
     */
    private boolean     mIsDialogShowing = false;
    private String      mTitle = "";
    private CharSequence mMessage = "";
    private boolean     mIsShowProgress = true;
    private boolean     mIsProgressIndeterminate = true;
    private boolean     mCanceledOnTouchOutside = false;
    /**
     * Set only by setDialogTerminated; once true, no later notify call is made, so updates posted
     * after termination cannot bring the notification back.
     */
    private boolean     mIsDialogTerminated = false;
    /**
     * Last progress kept so a rebuilt dialog or notification starts from it; indeterminate updates
     * and completion force it to 100.
     */
    private int         mProgressValue = 0;
    private int         mPositiveButtonResId;
    private int         mNegativeButtonResId;
    private int         mNeutralButtonResId;
    public static final String INTENT_EXTRA_NOTIFI_ID = "com.android.qnap.Qsync.intent_extra_notifi_id";
    /**
     * Serves as the notification id, the channel id, the PendingIntent request code and the
     * broadcast extra that the receiver matches; it stays 10001 until setDialogParam replaces it.
     */
    private int                  mNotificationId = 10001;
    public static final String   NOTIFI_ACTION = "com.android.qnap.Qsync.NotificationReceiver";
    public static final int      NOTIFI_ICON_COMPLETED = android.R.drawable.ic_input_get;
    private static final String NOTIFICATION_CHANNEL_PROGRESS_DIALOG = "Channel Progress Dialog";
    private NotificationManager  mNotificationManager = null;
    private NotificationCompat.Builder  mNotificationBuilder = null;
    private View.OnClickListener mPositiveButtonOnClickListener;
    private View.OnClickListener mNegativeButtonOnClickListener;
    private View.OnClickListener mNeutralButtonButtonOnClickListener;
    /**
     * When non-null, the back key opens a cancel confirmation, and confirming calls cancel() on
     * it.
     */
    private QCL_Cancel mProgressDialogCancel;
    private int mNotificationIconResId;
    /**
     * True while the cancel confirmation is up; it blocks a second back-key confirmation, and
     * completion, failure and termination close that dialog first when it is set.
     */
    private boolean mIsInterruptDialogShow = false;

    /**
     * The receiver is registered here rather than in show, so it is live for the whole object
     * lifetime until setDialogTerminated.
     */
    public QBU_ProgressDialog(@NonNull Context context)
    {
        mContext = context;
        builder = new AlertDialog.Builder(context);
        mContext.registerReceiver(mBroadcastReceiver, new IntentFilter(NOTIFI_ACTION));
    }

    /**
     * Only stores values; they take effect at the next show or notification build. A button
     * resource id of 0 or less hides that button.
     */
    public void setDialogParam(String title, String msg, boolean isShowProgress, boolean isProgressIndeterminate, boolean canceledOnTouchOutside, int notificationId, int notificationIconResId,
                               int positiveButtonResId, View.OnClickListener positiveButtonOnClickListener,
                               int negativeButtonResId, View.OnClickListener negativeButtonOnClickListener,
                               int neutralButtonResId, View.OnClickListener neutralButtonOnClickListener,
                               QCL_Cancel progressDialogCancel)
    {
        mTitle = title;
        mMessage = msg;
        mIsShowProgress = isShowProgress;
        mIsProgressIndeterminate = isProgressIndeterminate;
        mCanceledOnTouchOutside = canceledOnTouchOutside;
        mNotificationId = notificationId;
        mNotificationIconResId = notificationIconResId;

        mPositiveButtonResId = positiveButtonResId;
        mPositiveButtonOnClickListener = positiveButtonOnClickListener;
        mNegativeButtonResId = negativeButtonResId;
        mNegativeButtonOnClickListener = negativeButtonOnClickListener;
        mNeutralButtonResId = neutralButtonResId;
        mNeutralButtonButtonOnClickListener = neutralButtonOnClickListener;
        mProgressDialogCancel = progressDialogCancel;
    }

    /**
     * The latch is counted down only in onShowDialog, once the manager hands back the real dialog
     * instance, which lets show() wait for it.
     */
    private void showDialog(@NonNull Context context, @NonNull final CountDownLatch latch)
    {
        mIsDialogShowing = true;
        View view = View.inflate(context, R.layout.qbu_progress_dialog, null);

        // Hide the button containers
        ((ViewGroup)view.findViewById(R.id.button_positive_layout)).setVisibility(View.GONE);
        ((ViewGroup)view.findViewById(R.id.button_negative_layout)).setVisibility(View.GONE);
        ((ViewGroup)view.findViewById(R.id.button_neutral_layout)).setVisibility(View.GONE);

        // Both cancelable and touch-outside follow mCanceledOnTouchOutside, so a non-cancelable
        // dialog also ignores plain back cancellation.
        QBU_DialogMgr.getInstance().createDialog(context, QBU_DialogDef.MessageDialog)
                                            .setTitle(mTitle)
                                            .setMessage(mMessage.toString())
                                            .setCustomView(view)
                                            .setCancelable(mCanceledOnTouchOutside)
                                            .setCanceledOnTouchOutside(mCanceledOnTouchOutside)
                                            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                @Override
                                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                                    boolean result = false;
                                                    // Back is intercepted only when a cancel handle
                                                    // exists and no confirmation is already up: the
                                                    // progress dialog closes, the notification takes
                                                    // over and a confirmation opens.
                                                    if((mProgressDialogCancel != null) && (keyCode == KeyEvent.KEYCODE_BACK) && !mIsInterruptDialogShow) {
                                                        QBU_DialogMgr.getInstance().closeDialog();
                                                        mIsDialogShowing = false;
                                                        showNotification();
                                                        // OK cancels the work through the cancel handle; the
                                                        // Cancel button closes the confirmation, removes the
                                                        // notification and shows the progress dialog again.
                                                        showInterruptMessageDialog(context, context.getString(R.string.cancel), "Do you want to cancel?", null, false, android.R.string.ok, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                if (mProgressDialogCancel != null)
                                                                    mProgressDialogCancel.cancel();
                                                                mIsInterruptDialogShow = false;
                                                            }
                                                        }, android.R.string.cancel, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                QBU_DialogMgr.getInstance().closeDialog();
                                                                mIsInterruptDialogShow = false;
                                                                if (mNotificationManager != null)
                                                                    mNotificationManager.cancel(mNotificationId);
                                                                show();
                                                            }
                                                        }, null);
                                                    }
                                                    // Always false, so the key event still reaches the
                                                    // dialog's default handling after the branch above.
                                                    return result;
                                                }
                                            })
                                            .setPositiveBtnStringResId(mPositiveButtonResId)
                                            .setPositiveBtnClickListener(mPositiveBtnClickListener)
                                            .setShowPositiveBtn((mPositiveButtonResId > 0))
                                            .setNegativeBtnStringResId(mNegativeButtonResId)
                                            .setNegativeBtnClickListener(new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Unlike the positive path, the negative path only
                                                    // dismisses and calls the user listener; no
                                                    // notification is posted.
                                                    dialog.dismiss();
                                                    if (mNegativeButtonOnClickListener != null) {
                                                        mNegativeButtonOnClickListener.onClick(null);
                                                    }
                                                    mIsDialogShowing = false;
                                                }
                                            })
                                            .setShowNegativeBtn((mNegativeButtonResId > 0))
                                            .setNeutralBtnStringResId(mNeutralButtonResId)
                                            .setNeutralBtnClickListener(new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The neutral path dismisses without clearing
                                                    // mIsDialogShowing, so later updates still target
                                                    // the dialog.
                                                    dialog.dismiss();
                                                    if (mNeutralButtonButtonOnClickListener != null) {
                                                        mNeutralButtonButtonOnClickListener.onClick(null);
                                                    }
                                                }
                                            })
                                            .setShowNeutralBtn((mNeutralButtonResId > 0))
                                            .setCancelListener(new DialogInterface.OnCancelListener()
                                            {
                                                @Override
                                                public void onCancel(DialogInterface dialog)
                                                {
                                                    // A cancel from back or an outside touch, when
                                                    // allowed, moves progress into the notification.
                                                    mIsDialogShowing = false;
                                                    showNotification();
                                                }
                                            })
                                            .showAndGetDialog(new QBU_DialogBuilderBase.OnDialogInstCallback()
        {
            @Override
            public void onShowDialog(Dialog dialogIns)
            {
                // Progress posted before the instance existed was only stored, so it is reapplied
                // here before show() is released.
                mDialog = (AlertDialog) dialogIns;
                setDialogProgress(mProgressValue);
                latch.countDown();
            }
        });
    }

    private void showInterruptMessageDialog(@NonNull Context context,
                                            String title,
                                            String message,
                                            View v,
                                            boolean isCancelable,
                                            int positiveBtnStringResId,
                                            DialogInterface.OnClickListener positiveBtnClickListener,
                                            int negativeBtnStringResId,
                                            DialogInterface.OnClickListener negativeBtnClickListener,
                                            DialogInterface.OnKeyListener onKeyListener)
    {
        try
        {
            mIsInterruptDialogShow = true;
            QBU_DialogMgr.getInstance().createDialog(context, QBU_DialogDef.MessageDialog)
                    .setTitle(title)
                    .setMessage(message)
                    .setCustomView(v)
                    .setCancelable(isCancelable)
                    .setPositiveBtnStringResId(positiveBtnStringResId)
                    .setPositiveBtnClickListener(positiveBtnClickListener)
                    .setNegativeBtnStringResId(negativeBtnStringResId)
                    .setNegativeBtnClickListener(negativeBtnClickListener)
                    .setOnKeyListener(onKeyListener)
                    .setShowPositiveBtn(true)
                    .setShowNegativeBtn(true).show();
        }
        catch (Exception e)
        {
            DebugLog.log(e);
        }
    }

    public void show()
    {
        show(mContext);
    }

    /**
     * Leaves the dialog itself in place but routes all later updates to the notification.
     * showNotification runs now and creates the builder, so the posted progress runnable finds it
     * afterwards.
     */
    public void showNotificationAndHideDialog()
    {
        mIsDialogShowing = false;
        setDialogProgress(mProgressValue);
        showNotification();
    }

    /**
     * A null context falls back to the constructor's context. It returns once onShowDialog fires
     * or after one second, whichever is first; a timeout is only logged, not reported.
     */
    private void show(Context context)
    {
        final CountDownLatch ticker = new CountDownLatch(1);
        showDialog(context == null?mContext:context, ticker);
        try
        {
            long waitStartTime = System.currentTimeMillis();
            ticker.await(1, TimeUnit.SECONDS);
            DebugLog.log("170327 - During:"+(System.currentTimeMillis() - waitStartTime));
        }
        catch (InterruptedException e1)
        {
            e1.printStackTrace();
        }
    }

    /**
     * Reuses the positive-button path: dismiss, the user positive callback, then the notification.
     * It does nothing before the dialog instance has been delivered.
     */
    public void hide()
    {
        if(mDialog != null)
            mPositiveBtnClickListener.onClick(mDialog, 0);
    }

    DialogInterface.OnClickListener mPositiveBtnClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if(mPositiveButtonOnClickListener != null)
                                        mPositiveButtonOnClickListener.onClick(null);
                                    mIsDialogShowing = false;
                                    showNotification();
                                }
                            };

    /**
     * Each call posts to the main looper, so updates may come from any thread. Example: value 40,
     * determinate, in notification mode gives setProgress(100, 40, false); with the bar hidden it
     * gives setProgress(0, 0, …), which removes the bar.
     */
    public final void setDialogProgress(int progressValue)
    {
        final int value = progressValue;
        Handler handler = new Handler(mContext.getMainLooper());
        handler.post(new Runnable()
        {
            public void run()
            {
                // Stored before routing, so the value survives even when neither a dialog instance
                // nor a builder exists yet.
                mProgressValue = value;
                if(mIsDialogShowing)
                {
                    ProgressBar progressBar = null;
                    if(mDialog != null)
                        progressBar = (ProgressBar) mDialog.findViewById(R.id.qbu_dialog_progressBar);

                    if(progressBar != null)
                    {
                        if(mIsProgressIndeterminate)
                        {
                            // An indeterminate bar ignores the value and records 100.
                            // showNotification then reads 100 plus indeterminate as a spinning
                            // bar.
                            mProgressValue = 100;
                            progressBar.setIndeterminate(true);
                            progressBar.setProgress(mProgressValue);
                        }
                        else
                        {
                            progressBar.setIndeterminate(false);
                            progressBar.setProgress(value);
                        }
                        progressBar.setVisibility(mIsShowProgress ? View.VISIBLE : View.GONE);
                    }
                }
                else
                {
                    // No builder exists until the first showNotification, so before that the value
                    // is only stored.
                    if(mNotificationBuilder != null)
                    {
                        if (mIsShowProgress) {
                            mNotificationBuilder.setProgress(100, value, mIsProgressIndeterminate);
                        }
                        else
                        {
                            mNotificationBuilder.setProgress(0, 0, mIsProgressIndeterminate);
                        }

                        if (!mIsDialogTerminated) {
                            mNotificationManager.notify(mNotificationId, mNotificationBuilder.build());
                        }
                    }
                }
            }
        });
    }

    /**
     * Follows the same main-thread routing as setDialogProgress: the dialog message or the
     * notification text, or only the stored value when neither target exists.
     */
    public final void setDialogMessage(CharSequence message)
    {
        final CharSequence msg = message;
        Handler handler = new Handler(mContext.getMainLooper());
        handler.post(new Runnable()
        {
            public void run()
            {
                mMessage = msg;
                if(mIsDialogShowing)
                {
                    if(mDialog != null)
                        mDialog.setMessage(msg);
                }
                else
                {
                    if(mNotificationBuilder != null)
                    {
                        mNotificationBuilder.setContentText(msg);

                        if (!mIsDialogTerminated) {
                            mNotificationManager.notify(mNotificationId, mNotificationBuilder.build());
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns at once if no dialog instance has been delivered yet. It closes any open
     * confirmation, stores the final state and switches the icon to the completed one.
     */
    public final void setDialogProgressCompleted(String title, String msg, boolean isShowProgressbar)
    {
        if(mDialog == null)
            return;

        final String titleText = title;
        final String msgText = msg;
        final boolean isShowProgress = isShowProgressbar;
        Handler handler = new Handler(mContext.getMainLooper());
        handler.post(new Runnable()
        {
            public void run()
            {
                if(mIsInterruptDialogShow)
                {
                    QBU_DialogMgr.getInstance().closeDialog();
                    mIsInterruptDialogShow = false;
                }

                mTitle = titleText;
                mMessage = msgText;
                // Recording 100 makes a later showNotification on a determinate dialog drop the
                // bar through setProgress(0, 0, false).
                mProgressValue = 100;
                mIsShowProgress = isShowProgress;
                mNotificationIconResId = QBU_ProgressDialog.NOTIFI_ICON_COMPLETED;
                if(mIsDialogShowing)
                {
                    mDialog.setTitle(titleText);
                    mDialog.setMessage(msgText);

                    ProgressBar progressBar = (ProgressBar) mDialog.findViewById(R.id.qbu_dialog_progressBar);
                    if(progressBar != null)
                    {
                        // An indeterminate bar is hidden on completion whatever isShowProgress
                        // says.
                        if(mIsProgressIndeterminate)
                        {
                            progressBar.setVisibility(View.GONE);
                        }
                        else
                        {
                            progressBar.setProgress(mProgressValue);
                            progressBar.setVisibility(isShowProgress ? View.VISIBLE : View.GONE);
                        }
                    }
                }
                else
                {
                    if(mNotificationBuilder != null)
                    {
                        mNotificationBuilder.setContentTitle(titleText);
                        mNotificationBuilder.setContentText(msgText);
                        mNotificationBuilder.setSmallIcon(mNotificationIconResId);

                        // The notification bar is always removed on completion, independent of
                        // isShowProgress.
                        mNotificationBuilder.setProgress(0, 0, false);

                        if (!mIsDialogTerminated) {
                            mNotificationManager.notify(mNotificationId, mNotificationBuilder.build());
                        }
                    }
                }
            }
        });
    }

    /**
     * Like completion, but it keeps the current progress value and icon. In notification mode it
     * updates only the text and icon, leaving the title and bar as they were.
     */
    public final void setDialogProgressFailed(String title, String msg, boolean isShowProgressbar)
    {
        if(mDialog == null)
            return;

        final String titleText = title;
        final String msgText = msg;
        final boolean isShowProgress = isShowProgressbar;
        Handler handler = new Handler(mContext.getMainLooper());
        handler.post(new Runnable()
        {
            public void run()
            {
                if(mIsInterruptDialogShow)
                {
                    QBU_DialogMgr.getInstance().closeDialog();
                    mIsInterruptDialogShow = false;
                }

                mTitle = titleText;
                mMessage = msgText;
                mIsShowProgress = isShowProgress;
                if(mIsDialogShowing)
                {
                    mDialog.setTitle(titleText);
                    mDialog.setMessage(msgText);

                    ProgressBar progressBar = (ProgressBar) mDialog.findViewById(R.id.qbu_dialog_progressBar);
                    if(progressBar != null)
                    {
                        if(mIsProgressIndeterminate)
                        {
                            progressBar.setVisibility(View.GONE);
                        }
                        else
                        {
                            progressBar.setProgress(mProgressValue);
                            progressBar.setVisibility(isShowProgress?View.VISIBLE:View.GONE);
                        }
                    }
                }
                else
                {
                    if(mNotificationBuilder != null)
                    {
                        mNotificationBuilder.setContentText(msgText);
                        mNotificationBuilder.setSmallIcon(mNotificationIconResId);

                        if (!mIsDialogTerminated) {
                            mNotificationManager.notify(mNotificationId, mNotificationBuilder.build());
                        }
                    }
                }
            }
        });
    }

    /**
     * The flag is set first, so runnables still queued on the main looper skip their notify calls.
     * Exceptions from unregistering or closing the confirmation are only printed.
     */
    public final void setDialogTerminated()
    {
        mIsDialogTerminated = true;
        try
        {
            mContext.unregisterReceiver(mBroadcastReceiver);
            if(mIsInterruptDialogShow)
            {
                QBU_DialogMgr.getInstance().closeDialog();
                mIsInterruptDialogShow =false;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        if(builder != null)
            builder=null;
        // A delivered instance is dismissed directly. If the dialog was requested but its callback
        // has not arrived, the manager is asked to close its current dialog instead.
        if(mDialog != null)
        {
            mDialog.dismiss();
            mDialog = null;
        }
        else if(mIsDialogShowing)
        {
            QBU_DialogMgr.getInstance().closeDialog();
        }

        if(mNotificationManager != null)
        {
            mNotificationManager.cancel(mNotificationId);
            mNotificationManager = null;
            mNotificationBuilder = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void showNotification()
    {
        // Rebuilds the builder from the current title, message, icon and progress on every call,
        // replacing any earlier builder.
        mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager == null)
        {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and above the channel id is the notification id as a string, created once
            // with low importance and reused afterwards.
            String channelId = String.valueOf(mNotificationId);
            NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel(channelId);
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(channelId , NOTIFICATION_CHANNEL_PROGRESS_DIALOG, NotificationManager.IMPORTANCE_LOW);

                mNotificationManager.createNotificationChannel(notificationChannel);
            }
            mNotificationBuilder = new NotificationCompat.Builder(mContext, channelId);
        } else {
            mNotificationBuilder =  new NotificationCompat.Builder(mContext);
        }

        mNotificationBuilder.setContentTitle(mTitle).setContentText(mMessage);
        mNotificationBuilder.setSmallIcon(mNotificationIconResId);

        // Bar mapping: 100 determinate removes the bar; 100 indeterminate spins; any other value,
        // such as 37, shows 37 of 100. With the bar hidden, setProgress is not called at all.
        if(mIsShowProgress)
        {
            if (mProgressValue == 100)
            {
                if (!mIsProgressIndeterminate)
                {
                    mNotificationBuilder.setProgress(0, 0, false);
                }
                else
                {
                    mNotificationBuilder.setProgress(100, mProgressValue, true);
                }
            }
            else
            {
                mNotificationBuilder.setProgress(100, mProgressValue, false);
            }
        }

        // A tap sends a broadcast carrying the id. The request code is the id, so instances with
        // different ids get separate PendingIntents; FLAG_UPDATE_CURRENT refreshes the extras of
        // an existing one.
        Intent intent = new Intent(NOTIFI_ACTION);
        intent.putExtra(INTENT_EXTRA_NOTIFI_ID, mNotificationId);
        PendingIntent pIntent = PendingIntent.getBroadcast(mContext, mNotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotificationBuilder.setContentIntent(pIntent);

        if (!mIsDialogTerminated) {
            mNotificationManager.notify(mNotificationId, mNotificationBuilder.build());
        }
    }

    /**
     * Runs on the main thread: removes the notification and switches routing back to the dialog.
     * Only when an instance exists does it reapply progress and show again.
     */
    private void resumeDialog()
    {
        Handler handler = new Handler(mContext.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                if(mNotificationManager != null)
                {
                    mNotificationManager.cancel(mNotificationId);
                }
                mIsDialogShowing = true;
                if(mDialog != null)
                {
                    setDialogProgress(mProgressValue);
                    // The manager's top activity is used as the context so the dialog opens on the
                    // screen currently in front.
                    Activity currActivity = QBU_DialogMgr.getInstance().getTopActivity();
                    QBU_ProgressDialog.this.show(currActivity);
                }
            }
        });
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context c, Intent intent) {

            // A missing intent or extra leaves -1, which takes the matching branch only if the
            // configured id is itself -1.
            int notifiId = -1;
            if(intent != null)
            {
                notifiId = intent.getIntExtra(INTENT_EXTRA_NOTIFI_ID, -1);
            }

            // Broadcasts for other ids, meaning other instances' notifications, are ignored.
            if (notifiId == mNotificationId)
            {
                DebugLog.log("BroadcastReceiver, intent");
                // With a known instance the dialog is resumed on the main thread; otherwise show()
                // is called directly.
                if (mDialog != null)
                {
                    resumeDialog();
                }
                else
                {
                    show();
                }
            }
        }
    };
}
