/*
 * Bound audio service that mirrors player state into an ongoing notification and takes control
 * commands from intents. onCreate sets the notification ID and attaches a status listener to the
 * player controller. On each status change, that listener redraws the notification for audio and
 * forwards the change only for streaming or Chromecast output. onStart maps command extras or
 * action strings to play, pause, next, previous and stop. onDestroy, hideNotificationBar and the
 * stop command cancel the notification by the same ID.
 */
package com.zendavel.qsyncpro.mediaplayer.component;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.NotificationMgr;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.mediaplayer.AudioPlayerActivity;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class AudioService extends AudioPlayerService {
    /**
     * Set in onCreate and used both to post and to cancel the notification; it is 0 until onCreate
     * runs.
     */
    private int mNotificationID = 0;

    /**
     * Action strings that onStart accepts alongside the "command" extra.
     */
    public static final String ACTION_STOP = "com.zendavel.qsync.mediaplayer.audioplayer.stop";
    public static final String ACTION_PLAY_PAUSE = "com.zendavel.qsync.mediaplayer.audioplayer.play_pause";
    public static final String ACTION_PLAY_NEXT = "com.zendavel.qsync.mediaplayer.audioplayer.play_next";
    public static final String ACTION_PLAY_PREVIOUS = "com.zendavel.qsync.mediaplayer.audioplayer.play_previous";

    @Override
    public void onCreate() {
        super.onCreate();

        mNotificationID =  CommonResource.generateNotificationID(getApplication().getPackageName()+CommonResource.AUDIO_TYPE);;

        // With no controller, no status listener is attached, so status changes never redraw the
        // notification.
        if (mAudioPlayerCtrl != null)
        {
            mAudioPlayerCtrl.setPlayerStatusListener(mAudioPlayerCtrlStatusListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        NotificationMgr.getInstance().cancelNotificationById(this, mNotificationID);
    }

    @SuppressWarnings("unused")
    @Override
    public void hideNotificationBar() {

        DebugLog.log("SystemConfig -  AudioService hideNotificationBar !!!!!");
        NotificationMgr.getInstance().cancelNotificationById(this, mNotificationID);
    }

    @Override
    public void showNotification() {
        try {
            // API level 10 and below build a RemoteViews notification directly, while later levels
            // delegate to NotificationMgr. Exceptions from either path are only logged, so callers
            // such as the status listener are not interrupted.
            if (Build.VERSION.SDK_INT <= 10) {
                showGingerbreadNotification();
            } else {
                showHoneyCombNotification();
            }
        }catch (Exception e)
        {
            DebugLog.log(e);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // Accepts either a "command" extra or an action string, such as those sent by
        // generatePendingIntentByAction. It acts only when a controller exists and the file type
        // is audio; other intents are ignored.
        if(intent != null) {
            String action = intent.getAction();
            String command = intent.getStringExtra("command");

            if (mAudioPlayerCtrl != null && currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_AUDIO) {
                if ("next".equals(command) || ACTION_PLAY_NEXT.equals(action)) {
                    playNext();
                } else if ("previous".equals(command) || ACTION_PLAY_PREVIOUS.equals(action)) {
                    playPrevious();
                } else if ("toggleplaypause".equals(command) || ACTION_PLAY_PAUSE.equals(action)) {
                    // Toggle chooses the opposite of the current playing state and then redraws
                    // the notification.
                    if (isPlaying() == true) {
                        pause();
                    } else {
                        play();
                    }
                    showNotification();
                } else if ("pause".equals(command)) {
                    pause();
                    showNotification();
                } else if ("stop".equals(command) || ACTION_STOP.equals(action)) {
                    // Stop removes the notification instead of redrawing it.
                    stop();
                    NotificationMgr.getInstance().cancelNotificationById(this, mNotificationID);
                }
            }
        }
    }

    /**
     * Every intent uses request code 0 with FLAG_UPDATE_CURRENT. Intents that differ only by
     * action still get separate PendingIntents, because the action is part of intent equality.
     */
    private PendingIntent generatePendingIntentByAction(String action) {
        Intent intent = new Intent(this, AudioService.class);
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getService(this,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    @Deprecated
    private void showGingerbreadNotification() {
        // Status 0 or 3 returns early, leaving the previously shown notification in place.
        int mPlayerStatus = getCurrentPlayerStatus();

        if (mPlayerStatus == 0 || mPlayerStatus == 3) { //keep last notification
            return;
        }

        Notification nTemp = new Notification();
        Intent intent = new Intent(this, AudioPlayerActivity.class);
        intent.setFlags(4194304);
        PendingIntent pending = PendingIntent.getActivity(this,
                0, intent, 0);
        RemoteViews contentV = new RemoteViews(AudioService.this.getPackageName(), R.layout.audio_player_notification);

        String title = "";
        String fileName = "";
        String artist = "";
        String album = "";
        // Each missing field becomes empty, and an empty title falls back to the file name. With
        // no artist or album, the second line reads " - ".
        if (getCurrentAudioFile() != null) {
            if (getCurrentAudioFile().getTitle() != null) {
                title = getCurrentAudioFile().getTitle();
            } else {
                title = "";
            }
            if (getCurrentAudioFile().getName() != null) {
                fileName = getCurrentAudioFile().getName();
            } else {
                fileName = "";
            }
            if (getCurrentAudioFile().getArtist() != null)
            {
                artist = getCurrentAudioFile().getArtist();
            }
            else
            {
                artist = "";
            }
            if (getCurrentAudioFile().getAlbum() != null)
            {
                album = getCurrentAudioFile().getAlbum();
            }
            else
            {
                album = "";
            }
        }
        DebugLog.log(title.equals("") ? fileName : title);

        // Only status 1 is labelled "Play:"; every other status that reaches this point reads
        // "Pause:".
        contentV.setTextViewText(R.id.textView_CurrentStatus,
                mPlayerStatus == 1 ?
                        "Play:" : "Pause:");
        contentV.setTextViewText(R.id.textView_Title,
                (title.equals("") ? fileName : title));
        contentV.setTextViewText(R.id.textView_AlbumAtristInfo, artist+" - "+album);

        nTemp.contentView = contentV;
        nTemp.contentIntent = pending;
        nTemp.icon = R.drawable.ic_notification_qsync;
        // Ongoing keeps the notification from being dismissed by the user, and alert-once keeps
        // repeated updates from alerting again.
        nTemp.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE;
        nTemp.audioStreamType = AudioManager.STREAM_NOTIFICATION;

        DebugLog.log("NOTIFICATION_AUDIO_SERVICE_ID: "+mNotificationID);
        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // The ID is generated again from the same inputs that onCreate used for
            // mNotificationID.
            notificationManager.notify(CommonResource.generateNotificationID(getApplication().getPackageName()+CommonResource.AUDIO_TYPE), nTemp);
        }
    }

    private void showHoneyCombNotification() {
        int mPlayerStatus = getCurrentPlayerStatus();

        if (mPlayerStatus == 0 || mPlayerStatus == 3) { //keep last notification
            return;
        }

        String title = "";
        String fileName = "";
        if (getCurrentAudioFile().getTitle() != null) {
            title = getCurrentAudioFile().getTitle();
        }

        if (getCurrentAudioFile().getName() != null) {
            fileName = getCurrentAudioFile().getName();
        }

        // An empty title falls back to the file name; for example, no title with the name song.mp3
        // shows song.mp3.
        title = title.isEmpty() ? fileName : title;

        NotificationMgr.getInstance().showMediaControlNotification(this,
                                                                    AudioPlayerActivity.class,
                                                                    AudioService.class,
                                                                    mPlayerStatus,
                                                                    title,
                mNotificationID);
    }

    /**
     * Only the status, notify and progress callbacks do work here; the playlist, title,
     * mini-player and button callbacks are empty.
     */
    private MediaPlayerStatusListener mAudioPlayerCtrlStatusListener
            = new MediaPlayerStatusListener() {
        @Override
        public void updatePlayListAndIndex(ArrayList<FileItem> list, int currentIndex) {

        }

        @Override
        public void onPlayerStatusChanged(int playerStatus) {
            // Status changes are forwarded only for streaming and Chromecast output. The notification
            // refreshes for audio whatever the mode.
            if (mOutputMode == OUTPUTMODE_STREAMING || mOutputMode == OUTPUTMODE_CHROMECAST) {
                doOnPlayerStatusChanged(playerStatus);
            }

            if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_AUDIO) {
                showNotification();
            }
        }

        @Override
        public void notifyChange(int playerStatus) {
            // Uses the same output-mode filter as onPlayerStatusChanged.
            if (mOutputMode == OUTPUTMODE_STREAMING || mOutputMode == OUTPUTMODE_CHROMECAST) {
                notifyPlayerStatusChange(playerStatus);
            }
        }

        @Override
        public void updateMediaTitle(String mediaTitle)
        {

        }

        @Override
        public void onProgressBarShow(boolean show){
            // Progress visibility is forwarded in every output mode.
            doOnProgressBarShow(show);
        }

        @Override
        public void updateMiniPlayerStatus(int playerStatus)
        {

        }

        @Override
        public void updateButtonStatus()
        {

        }

        @Override
        public void updatePlayListStatus()
        {

        }
    };

    /**
     * One binder per service instance; getService returns this same service object to every
     * client.
     */
    private final IBinder mBinder = new ServiceBinder();

    /**
     * Binder through which clients get access to this service.
     */
    public class ServiceBinder extends Binder {
        public AudioService getService() {
            return AudioService.this;
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
