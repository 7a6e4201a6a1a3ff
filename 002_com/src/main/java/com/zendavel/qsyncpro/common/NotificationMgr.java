/*
 * Keeps the app's status-bar notifications through one shared instance: transfer-state notices, a
 * transfer progress notification and audio player controls. Transfer-state notices for several
 * logical ids are queued in an ordered list. A map holds the built Notification for each id, and
 * every one is posted under the single system id NOTIFI_SYSTEM_ID_STATE, so only the front of the
 * list is on screen. The progress notification uses the fixed id 555555. Its text comes from
 * transfer counts, and a main-looper Handler can fetch those counts from TransferManager once
 * after a delay. On API 26 and later each notification gets a low-importance channel before it is
 * built.
 */
package com.zendavel.qsyncpro.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;
import androidx.core.app.NotificationCompat;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.nasfilelist.FileUpdateCenterFragment;
import com.zendavel.qsyncpro.transferstatus.NotificationLaunchActivity;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue;
import com.zendavel.qsyncpro.transferstatus.TransferStatusViewPager;
import com.lanmetro.base.ui.widget.notification.QBU_RemoteView_TransferStatus;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TimeZone;

public class NotificationMgr {
    private final static int MESSAGE_UPDATE_NOTIFICATION_MESSAGE = 19001;
    private static NotificationMgr ourInstance = new NotificationMgr();
    /**
     * Dialog ids for progress work (sync, cancel offline, upgrade, folder scan, import, share and
     * download, edit NAS); nothing in this class reads them.
     */
    public final static int PROGRESS_DIALOG_ID_SYNC = 90101;
    public final static int PROGRESS_DIALOG_ID_CANCEL_OFFLINE = 90102;
    public final static int PROGRESS_DIALOG_ID_VERSION_UPGRADE = 90103;
    public final static int PROGRESS_DIALOG_ID_SCANNING_FOLDER = 90104;
    public final static int PROGRESS_DIALOG_ID_IMPORT_FILE = 90105;
    public final static int PROGRESS_DIALOG_ID_SHARE_AND_DOWNLOAD_FILE = 90106;
    public final static int PROGRESS_DIALOG_ID_EDIT_NAS = 90107;

    private NotificationMgr() {
    }

    /**
     * Lint-checked set of the two system-level ids. The transfer-state methods pass every logical
     * notification to notify under NOTIFI_SYSTEM_ID_STATE.
     */
    @IntDef({NOTIFI_SYSTEM_ID_MESSAGE, NOTIFI_SYSTEM_ID_STATE})
    public @interface NOTIFI_ID_SYSTEM {
    }

    /**
     * Logical ids accepted by showTransferNotification and closeTransferNotification. They key the
     * ordering list and the map, and their decimal string is the channel id. They are never the id
     * handed to notify.
     */
    @IntDef({NOTIFI_ID_SYNC_COMPLETE, NOTIFI_ID_SYNC_PROCESSING, NOTIFI_ID_TRANSFER_NETWORK_RESUME})
    public @interface NOTIFI_ID {
    }

    /**
     * Message
     */
    public static final int NOTIFI_SYSTEM_ID_MESSAGE = 5664768;
    /**
     * State
     */
    public static final int NOTIFI_SYSTEM_ID_STATE = 5664769;
    /**
     * Sync Process
     */
    public static final int NOTIFI_ID_SYNC_COMPLETE = 5664785;
    public static final int NOTIFI_ID_SYNC_PROCESSING = 5664784;
    /**
     * Transfer Network Resume
     */
    public static final int NOTIFI_ID_TRANSFER_NETWORK_RESUME = 5664786;

    public static NotificationMgr getInstance() {
        return ourInstance;
    }

    /**
     * These strings are channel display names. The channel ids are built from numeric ids instead.
     */
    public final static String NOTIFICATION_CHANNEL_TRANSFER = "Channel Transfer";
    public final static String NOTIFICATION_CHANNEL_DONE = "Channel Done";
    public final static String NOTIFICATION_CHANNEL_SERVICE = "Channel Service";
    public final static String NOTIFICATION_CHANNEL_MEDIA_CONTROL = "Channel Media Control";
    /**
     * Extra key whose value is the Class of the screen that NotificationLaunchActivity is asked to
     * open.
     */
    public static final String INTENT_NOTIFICATION_OPEN_ACTIVITY = "notificationMgr.intent_notification_open_activity";

    /**
     * 10 * 60 * 1000 = 600000 ms, that is ten minutes.
     */
    public int mNotificationTime = 10 * 60 * 1000;
    /**
     * -1 means no display time is recorded; cancelNotification resets the field to that value.
     */
    private long mLastDisplayTime = -1;

    /**
     * Index 0 is the logical id whose notification occupies the NOTIFI_SYSTEM_ID_STATE slot. The
     * other ids wait behind it in list order.
     */
    private ArrayList<Integer> mNotificationShowingList = new ArrayList<Integer>();
    /**
     * Latest built Notification for each logical id. It lets a waiting id be reposted when the id
     * in front of it closes.
     */
    private HashMap<Integer, Notification> mNotificationShowingMap = new HashMap<Integer, Notification>();

    /**
     * Brings a logical id to the front of the list and posts its notification into the shared
     * slot. This only happens when the id is new, or when it is already queued and focus is true.
     */
    public synchronized void showTransferNotification(Context context, @NOTIFI_ID int notificationId, String title, String content, int resId, boolean focus) {

        boolean showNotification = false;
        // A new id is appended, then swapped to index 0. For example, [A,B] plus C becomes
        // [A,B,C], and swapping 0 and 2 gives [C,B,A]. The front that was displaced moves to the
        // end, not to second place.
        if (!mNotificationShowingList.contains(notificationId)) {
            mNotificationShowingList.add(notificationId);
            Collections.swap(mNotificationShowingList, 0, mNotificationShowingList.indexOf(notificationId));
            showNotification = true;
        } else if (focus) {
            if (mNotificationShowingList.size() > 0) {
                // With focus, the id moves to the front and is rebuilt with the new text, even if
                // it was already in front.
                if (mNotificationShowingList.get(0) != notificationId) {
                    Collections.swap(mNotificationShowingList, 0, mNotificationShowingList.indexOf(notificationId));
                }
                showNotification = true;
            }
        }

        if (showNotification) {
            NotificationCompat.Builder builder;

            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // The list has already been updated when this returns, so the id can stay queued with
            // no map entry. The null check in closeTransferNotification's loop covers that case.
            if (notificationManager == null) {
                return;
            }

            // One channel per logical id, created only when absent. Low importance keeps these
            // updates silent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channel = String.valueOf(notificationId);
                NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channel);
                if (notificationChannel == null) {
                    notificationChannel = new NotificationChannel(channel, NOTIFICATION_CHANNEL_TRANSFER, NotificationManager.IMPORTANCE_LOW);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                builder = new NotificationCompat.Builder(context, channel);
            } else {
                builder = new NotificationCompat.Builder(context);
            }

            if (title != null) {
                builder.setContentTitle(title);
            }
            if (content != null) {
                builder.setContentText(content);
            }

            builder.setSmallIcon(resId);

            Notification notification = builder.build();
            mNotificationShowingMap.put(notificationId, notification);
            // Every logical id shares this one system id, so each post replaces whatever transfer
            // notice was on screen.
            notificationManager.notify(NOTIFI_SYSTEM_ID_STATE, notification);
        }
    }

    /**
     * Posts the sync-complete notice only when neither sync download nor sync upload is still
     * executing; otherwise it just logs.
     */
    public synchronized void showSyncCompleteNotification(Context context, boolean focus) {

        boolean isDownload = false;
        boolean isUpload = false;

        // If the query throws, both flags stay false, so the complete notice is still shown.
        try {
            isDownload = TransferManager.getInstance().isTaskExecuting(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD);
            isUpload = TransferManager.getInstance().isTaskExecuting(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isDownload || isUpload) {
            DebugLog.log("Not Complete, isDownloadExecuting:" + isDownload + ", isUploadExecuting:" + isUpload);
        } else {
            // The content is the last_sync string, then ": (", the current time and ")". No title
            // is set.
            showTransferNotification(context, NOTIFI_ID_SYNC_COMPLETE, null, context.getString(R.string.last_sync) + ": " + "(" + getCurrentTime() + ")", R.drawable.ic_cab_done_mtrl_alpha, focus);
        }
    }

    /**
     * Builds an activity PendingIntent to NotificationLaunchActivity carrying the login server.
     * The notify id is the request code, so each id gets its own PendingIntent, and
     * FLAG_UPDATE_CURRENT replaces the extras on reuse. Ids other than the two sync ids carry no
     * target-screen extra.
     */
    @Keep
    private PendingIntent getPendingIntentByNotifyId(Context context, int notify_Id) {
        Intent newIntent = new Intent(context, NotificationLaunchActivity.class);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        QCL_Server server = SyncFileManager.getInstance(context).getLoginServer();
        newIntent.putExtra("server", new QCL_Server(server));
        switch (notify_Id) {
            case NotificationMgr.NOTIFI_ID_SYNC_PROCESSING:
                newIntent.putExtra(INTENT_NOTIFICATION_OPEN_ACTIVITY, TransferStatusViewPager.class);
                break;
            case NotificationMgr.NOTIFI_ID_SYNC_COMPLETE:
                newIntent.putExtra(INTENT_NOTIFICATION_OPEN_ACTIVITY, FileUpdateCenterFragment.class);
                break;
            default:
                break;
        }
        return PendingIntent.getActivity(context, notify_Id, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Removes a logical id. If it was the one on screen, the slot is cleared and the next queued
     * notification is posted in its place.
     */
    public synchronized void closeTransferNotification(Context context, @NOTIFI_ID int notificationId) {
        if (mNotificationShowingList.size() == 0) {
            return;
        }

        if (mNotificationShowingList.contains(notificationId)) {
            boolean isShowing = false;
            // Only the front id is actually displayed. Removing any other id needs no cancel.
            if (mNotificationShowingList.get(0) == notificationId) {
                isShowing = true;
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (isShowing) {
                notificationManager.cancel(NOTIFI_SYSTEM_ID_STATE);
            }
            // The position is looked up first because remove(int) takes an index; passing the raw
            // id would remove by position instead.
            mNotificationShowingList.remove(mNotificationShowingList.indexOf(Integer.valueOf(notificationId)));
            mNotificationShowingMap.remove(Integer.valueOf(notificationId));
            mNotificationShowingList.trimToSize();
            // After the removal the list keeps its order. The loop posts the first remaining id
            // that has a stored notification and leaves entries without one where they are.
            if (isShowing) {
                if (mNotificationShowingList.size() > 0) {
                    // Show the first remaining notification that is still available
                    for (Integer id : mNotificationShowingList) {
                        Notification notification = mNotificationShowingMap.get(id);

                        if (notification != null) {
                            notificationManager.notify(NOTIFI_SYSTEM_ID_STATE, notification);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancels the shared slot and forgets every logical id, so the next showTransferNotification
     * treats any id as new.
     */
    public void closeAllTransferNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFI_SYSTEM_ID_STATE);
        mNotificationShowingList.clear();
        mNotificationShowingMap.clear();
    }

    /**
     * Posts the update message only when none is pending, so repeated calls neither delay it
     * further nor stack copies. The Context travels in msg.obj. The handler does not repost
     * itself, so each refresh needs another call.
     */
    protected void startNotificationTimer(Context context, int timer) {
        if (!handlerCheckNotification.hasMessages(MESSAGE_UPDATE_NOTIFICATION_MESSAGE)) {
            Message msg = Message.obtain(handlerCheckNotification, MESSAGE_UPDATE_NOTIFICATION_MESSAGE, context);
            handlerCheckNotification.sendMessageDelayed(msg, timer);
        }
    }

    /**
     * Drops a pending update; an update already running in handleMessage is not affected.
     */
    public void stopNotificationTimer() {
        handlerCheckNotification.removeMessages(MESSAGE_UPDATE_NOTIFICATION_MESSAGE);
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whatever thread started the
     * timer.
     */
    private Handler handlerCheckNotification = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                Context context = (Context) msg.obj;
                int[] transferCountForNotificationDownload;
                int[] transferCountForNotificationSyncDownloadCount;
                int[] transferCountForNotificationUpload;
                TransferManager tm = TransferManager.getInstance();
                // Each array is read as [total, done], in the order showNotificationTransferring
                // takes its parameters.
                transferCountForNotificationDownload = tm.getTransferCountForNotification(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD);
                transferCountForNotificationSyncDownloadCount = tm.getTransferCountForNotification(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD);
                transferCountForNotificationUpload = tm.getTransferCountForNotification(TransferStatusDefineValue.TypeCode.TYPE_UPLOAD);
                showNotificationTransferring(context, null, transferCountForNotificationDownload[0], transferCountForNotificationDownload[1], transferCountForNotificationSyncDownloadCount[0], transferCountForNotificationSyncDownloadCount[1], transferCountForNotificationUpload[0], transferCountForNotificationUpload[1]);
            }
        }
    };

    /**
     * Formats the six counts into one line and posts it as the progress notification.
     * lauchactivityItent may be null.
     */
    public void showNotificationTransferring(Context context, Intent lauchactivityItent, int syncDownloadTotalCount, int syncDownloadDoneCount, int syncUploadTotalCount, int syncUploadDoneCount, int uploadTotalCount, int uploadDoneCount) {
        String message = getTransferStatusMessageString(context, syncDownloadTotalCount, syncDownloadDoneCount, syncUploadTotalCount, syncUploadDoneCount, uploadTotalCount, uploadDoneCount);
        showNotification(context, lauchactivityItent, QBU_RemoteView_TransferStatus.createRemoteView(context, message, R.drawable.ic_launcher_qsync));
    }

    /**
     * success, fail and totalCount fill the three count slots of the count-only overload in that
     * order, so each positive value becomes one labelled section.
     */
    public void showNotificationTransferCompleted(Context context, Intent lauchactivityItent, int success, int fail, int totalCount) {
        String message = getTransferStatusMessageString(context, success, fail, totalCount);
        showNotification(context, lauchactivityItent, QBU_RemoteView_TransferStatus.createRemoteView(context, message, R.drawable.ic_launcher_qsync));
    }

    /**
     * 555555 is the id that showNotification posts the progress notification under.
     */
    public void cancelNotification(Context context) {
        cancelNotification(context, 555555);
    }

    /**
     * Shows the transfer status notification if it is enabled in the preferences, otherwise cancels it.
     */
    private void showNotification(Context context, Intent activityIntent, RemoteViews remoteView) {
        // Posts remoteView under id 555555 when the show_transfer_status_notification preference
        // is 1 (its default). Otherwise it cancels that notification.
        NotificationCompat.Builder builder;
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel "555555" is created on every call; creating an existing channel id again
        // does not change its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channel = String.valueOf(555555);
            NotificationChannel notificationChannel = new NotificationChannel(channel, NOTIFICATION_CHANNEL_DONE, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(context, channel);
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        QCL_Server server = SyncFileManager.getInstance(context).getLoginServer();
        // A caller-supplied intent is changed in place: its server and target-screen extras are
        // overwritten, and its flags replaced.
        Intent newIntent = null == activityIntent ? new Intent(context, NotificationLaunchActivity.class) : activityIntent;
        newIntent.putExtra("server", new QCL_Server(server));
        newIntent.putExtra(INTENT_NOTIFICATION_OPEN_ACTIVITY, TransferStatusViewPager.class);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // The fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
        // its extras on every call.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 555555, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        SharedPreferences preferences = context.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
        // The default of 1 means a missing key shows the notification. Only a stored value other
        // than 1 hides it.
        boolean checkedKeepNotificationSetting = preferences.getInt("show_transfer_status_notification", 1) == 1;
        if (checkedKeepNotificationSetting) {
            builder.setContent(remoteView);
            builder.setContentIntent(contentIntent);
            builder.setSmallIcon(R.drawable.ic_launcher_qsync);
            // Repeated posts under the same id update the view without alerting again.
            builder.setOnlyAlertOnce(true);
            notificationManager.notify(555555, builder.build());
        } else {
            // This path also stops the update timer and resets mLastDisplayTime.
            cancelNotification(context, 555555);
        }
    }

    /**
     * Besides cancelling, this resets mLastDisplayTime to -1 and removes any pending timer update,
     * so no queued refresh re-posts the progress notification.
     */
    public void cancelNotification(Context context, int notifyID) {
        cancelNotificationById(context, notifyID);
        mLastDisplayTime = -1;
        stopNotificationTimer();
    }

    /**
     * Builds "label, done/total" sections joined by a comma and two spaces. For example,
     * syncDownload 5/2, syncUpload 0/0 and upload 3/0 give "<offline_download><comma> 2/5,
     * <upload><comma> 0/3". If every section is skipped, the result is "".
     */
    public static String getTransferStatusMessageString(Context context, int syncDownloadTotalCount, int syncDownloadDoneCount, int syncUploadTotalCount, int syncUploadDoneCount, int uploadTotalCount, int uploadDoneCount) {
        String strMessage = "";

        // A section appears only when its total is above 0 and its done count is not negative.
        if (syncDownloadTotalCount > 0 && syncDownloadDoneCount >= 0) {
            String strOfflineDownload = context.getResources().getString(R.string.offline_download)
                    + context.getResources().getString(R.string.comma) + " " + syncDownloadDoneCount + "/" + syncDownloadTotalCount;
            strMessage = strMessage + strOfflineDownload;
        }

        if (syncUploadTotalCount > 0 && syncUploadDoneCount >= 0) {
            String strOfflineUpload = context.getResources().getString(R.string.offline_upload)
                    + context.getResources().getString(R.string.comma) + " " + syncUploadDoneCount + "/" + syncUploadTotalCount;
            // The separator is added only when an earlier section exists, so the text never starts
            // with one.
            if (!strMessage.equals("")) {
                strMessage = strMessage + ",  ";
            }
            strMessage = strMessage + strOfflineUpload;
        }

        if (uploadTotalCount > 0 && uploadDoneCount >= 0) {
            String strUpload = context.getResources().getString(R.string.upload)
                    + context.getResources().getString(R.string.comma) + " " + uploadDoneCount + "/" + uploadTotalCount;
            if (!strMessage.equals("")) {
                strMessage = strMessage + ",  ";
            }
            strMessage = strMessage + strUpload;
        }

        return strMessage;
    }

    /**
     * Count-only variant that shows one number per section. For example, counts 0, 4, 0 give
     * "<offline_upload><comma> 4". Zero or negative counts are skipped.
     */
    public static String getTransferStatusMessageString(Context context, int syncDownloadCount, int syncUploadCount, int uploadCount) {
        String strMessage = "";

        if (syncDownloadCount > 0) {
            String strOfflineDownload = context.getResources().getString(R.string.offline_download)
                    + context.getResources().getString(R.string.comma) + " " + syncDownloadCount;
            strMessage = strMessage + strOfflineDownload;
        }

        if (syncUploadCount > 0) {
            String strOfflineUpload = context.getResources().getString(R.string.offline_upload)
                    + context.getResources().getString(R.string.comma) + " " + syncUploadCount;
            if (!strMessage.equals("")) {
                strMessage = strMessage + ",  ";
            }
            strMessage = strMessage + strOfflineUpload;
        }

        if (uploadCount > 0) {
            String strUpload = context.getResources().getString(R.string.upload)
                    + context.getResources().getString(R.string.comma) + " " + uploadCount;
            if (!strMessage.equals("")) {
                strMessage = strMessage + ",  ";
            }
            strMessage = strMessage + strUpload;
        }

        return strMessage;
    }

    public void cancelNotificationById(Context context, int notifyID) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notifyID);
    }

    /**
     * Posts an ongoing player-control notification under the caller's id. Its buttons send action
     * intents to classService, and tapping the body opens classActivity.
     */
    public void showMediaControlNotification(Context context, Class<?> classActivity, Class<?> classService, int state, String audioTitle, int notificationId) {
        NotificationCompat.Builder builder;
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channel = String.valueOf(notificationId);
            NotificationChannel notificationChannel = new NotificationChannel(channel, NOTIFICATION_CHANNEL_MEDIA_CONTROL, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(context, channel);
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        Intent newIntent = new Intent(context, classActivity);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Request code 0 with FLAG_UPDATE_CURRENT means an equal intent from another call shares
        // this PendingIntent and has its extras refreshed.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setSmallIcon(android.R.drawable.ic_media_play);
        builder.setContentIntent(contentIntent);
        // Ongoing keeps the notification from being swiped away; setProgress(0, 0, true) asks for
        // an indeterminate bar.
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        builder.setProgress(0, 0, true);

        // Every service PendingIntent uses request code 0. They stay distinct only because the
        // action differs, and the action is part of intent matching. The Previous button gets the
        // play_previous action.
        PendingIntent playPendingIntent = generatePendingIntentByAction("com.zendavel.qsync.mediaplayer.audioplayer.play_previous", context, classService);
        PendingIntent pausePendingIntent = generatePendingIntentByAction("com.zendavel.qsync.mediaplayer.audioplayer.play_pause", context, classService);
        PendingIntent nextPendingIntent = generatePendingIntentByAction("com.zendavel.qsync.mediaplayer.audioplayer.play_next", context, classService);
        PendingIntent stopPendingIntent = generatePendingIntentByAction("com.zendavel.qsync.mediaplayer.audioplayer.stop", context, classService);

        Hashtable<Integer, PendingIntent> table = new Hashtable<Integer, PendingIntent>();
        table.put(R.id.imageButton_Previous, playPendingIntent);

        // Play and Pause send the same play_pause action; createPlayerControlRemoteView shows at
        // most one of them for states 1 and 2.
        table.put(R.id.imageButton_Play, pausePendingIntent);
        table.put(R.id.imageButton_Pause, pausePendingIntent);

        table.put(R.id.imageButton_Next, nextPendingIntent);
        table.put(R.id.imageButton_Close, stopPendingIntent);

        // createPlayerControlRemoteView binds the table to the buttons and then clears it.
        RemoteViews remoteView = createPlayerControlRemoteView(context, state, audioTitle, table);
        remoteView.setViewVisibility(R.id.imageButton_Close, View.VISIBLE);
        builder.setContent(remoteView);
        if (null != notificationManager) {
            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Request code 0 is shared by every action, so FLAG_UPDATE_CURRENT updates the PendingIntent
     * that matches the same service and action.
     */
    private PendingIntent generatePendingIntentByAction(String action, Context context, Class<?> service) {
        Intent pStartServiceIntent = new Intent(context, service);
        pStartServiceIntent.setAction(action);
        return PendingIntent.getService(context, 0, pStartServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Inflates the player layout, sets the title and button visibility for state, wires each table
     * entry as a click target, then empties the table.
     */
    private RemoteViews createPlayerControlRemoteView(Context context, int state, String audioTitle,
                                                      Hashtable<Integer, PendingIntent> table) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(),
                R.layout.notification_audio_player_controls);

        remoteView.setTextViewText(R.id.textView_Title, audioTitle);
        // 1: playing, 2: paused, 4: preparing
        switch (state) {
            // State 5 shares the 1 and 2 path: the preparing bar is hidden and Previous/Next are
            // shown, while Play and Pause keep the layout's own visibility.
            case 1:
            case 2:
            case 5:
                remoteView.setViewVisibility(R.id.progressBar_Preparing, View.GONE);
                remoteView.setViewVisibility(R.id.imageButton_Previous, View.VISIBLE);
                remoteView.setViewVisibility(R.id.imageButton_Next, View.VISIBLE);

                if (state == 1) {
                    remoteView.setViewVisibility(R.id.imageButton_Play, View.GONE);
                    remoteView.setViewVisibility(R.id.imageButton_Pause, View.VISIBLE);
                } else if (state == 2) {
                    remoteView.setViewVisibility(R.id.imageButton_Play, View.VISIBLE);
                    remoteView.setViewVisibility(R.id.imageButton_Pause, View.GONE);
                }
                break;
            case 4:
                remoteView.setViewVisibility(R.id.progressBar_Preparing, View.VISIBLE);
                remoteView.setViewVisibility(R.id.imageButton_Previous, View.GONE);
                remoteView.setViewVisibility(R.id.imageButton_Play, View.GONE);
                remoteView.setViewVisibility(R.id.imageButton_Pause, View.GONE);
                remoteView.setViewVisibility(R.id.imageButton_Next, View.GONE);
                break;
            // Any other state leaves every control as the layout defines it.
            default:
                break;
        }

        // A null table leaves the buttons without click handlers.
        if (null != table) {
            for (Integer key : table.keySet()) {
                remoteView.setOnClickPendingIntent(key, table.get(key));
            }
            // Clears the caller's table, so it cannot be reused for another view.
            table.clear();
        }
        remoteView.setViewVisibility(R.id.imageButton_Close, View.VISIBLE);
        return remoteView;
    }

    /**
     * Formats the current time with SimpleDateFormat's default pattern for the default locale, in
     * the device time zone. A new formatter each call avoids sharing a SimpleDateFormat, which is
     * not thread-safe.
     */
    public static String getCurrentTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat();
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(new Date());
    }
}
