/*
 * Builds the custom notification layout for an audio player as RemoteViews in one static call. It
 * switches between a loading spinner and the playback controls, fills in the status and title
 * text, sets the icon and wires each button to the caller's PendingIntents. Nothing is kept
 * between calls, so each change of loading or playing state needs a freshly built view.
 */
package com.lanmetro.base.ui.widget.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.lanmetro.base.ui.R;

public class QBU_RemoteView_AudioPlayer {
    /**
     * Returns the fully set view, or, if a step throws, the part built before that step. It is
     * null only when the RemoteViews constructor itself fails. The text arguments are ignored
     * while bLoading is true, but the icon and click intents are set in both states.
     */
    public static RemoteViews createRemoteView(Context context, boolean bLoading, boolean isPlaying,
                                               int qIconRes, String DataTitle, String AudioFileTitle, String AlbumArtistInfo,
                                               PendingIntent previousIntent, PendingIntent nextIntent, PendingIntent playIntent, PendingIntent cancelIntent) {
        RemoteViews remoteView = null;
        try {
            //document view
            remoteView = new RemoteViews(context.getPackageName(), R.layout.qbu_notification_base_audioplayer);

            //below Lollipop, set the button icons explicitly
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                // On platforms older than Lollipop the button images are replaced with the white
                // drawables; from Lollipop on, the layout's own images stay.
                remoteView.setImageViewResource(R.id.qbu_base_notification_audioplayer_btn_cancel, R.drawable.qbu_btn_notification_delete_white);
                remoteView.setImageViewResource(R.id.qbu_base_notification_imageButton_Previous, R.drawable.qbu_btn_notification_previous_white);
                remoteView.setImageViewResource(R.id.qbu_base_notification_imageButton_Next, R.drawable.qbu_btn_notification_next_white);
                remoteView.setImageViewResource(R.id.qbu_base_notification_imageButton_Play, R.drawable.qbu_btn_notification_play_white);
                remoteView.setImageViewResource(R.id.qbu_base_notification_imageButton_Pause, R.drawable.qbu_btn_notification_pause_white);
            }

            // Loading and playback are mutually exclusive here: the progress bar replaces the
            // whole control group, and the opposite state shows the controls again.
            if(bLoading){
                remoteView.setViewVisibility(R.id.qbu_base_notification_audioplayer_PlayCtrl, View.GONE);
                remoteView.setViewVisibility(R.id.qbu_base_notification_audioplayer_progressBar, View.VISIBLE);
            } else {
                remoteView.setViewVisibility(R.id.qbu_base_notification_audioplayer_PlayCtrl, View.VISIBLE);
                remoteView.setViewVisibility(R.id.qbu_base_notification_audioplayer_progressBar, View.GONE);

                // Exactly one of Play and Pause is visible, so the user sees Pause while playing
                // and Play while paused.
                if(isPlaying) {
                    remoteView.setViewVisibility(R.id.qbu_base_notification_imageButton_Play, View.GONE);
                    remoteView.setViewVisibility(R.id.qbu_base_notification_imageButton_Pause, View.VISIBLE);
                } else {
                    remoteView.setViewVisibility(R.id.qbu_base_notification_imageButton_Play, View.VISIBLE);
                    remoteView.setViewVisibility(R.id.qbu_base_notification_imageButton_Pause, View.GONE);
                }

                remoteView.setTextViewText(R.id.qbu_base_notification_textView_CurrentStatus, isPlaying?"Play:":"Pause:");
                // An empty DataTitle falls back to the file title: DataTitle "" with
                // AudioFileTitle "song.mp3" shows song.mp3. A null DataTitle throws here and
                // leaves the rest of the view unset, including the icon and click intents.
                if (DataTitle.equals("")){
                    remoteView.setTextViewText(R.id.qbu_base_notification_textView_Title, AudioFileTitle);
                }else {
                    remoteView.setTextViewText(R.id.qbu_base_notification_textView_Title, DataTitle);
                }
                remoteView.setTextViewText(R.id.qbu_base_notification_textView_AlbumAtristInfo, AlbumArtistInfo);
            }

            //set Qnap icon
            remoteView.setImageViewResource(R.id.qbu_base_notification_audioplayer_imageView_Qicon,  qIconRes);
            //set click listener call back
            remoteView.setOnClickPendingIntent(R.id.qbu_base_notification_imageButton_Previous, previousIntent);
            remoteView.setOnClickPendingIntent(R.id.qbu_base_notification_imageButton_Next, nextIntent);
            // Play and Pause share one intent, so whatever receives it has to tell from its own
            // state whether to start or pause.
            remoteView.setOnClickPendingIntent(R.id.qbu_base_notification_imageButton_Play, playIntent);
            remoteView.setOnClickPendingIntent(R.id.qbu_base_notification_imageButton_Pause, playIntent);
            remoteView.setOnClickPendingIntent(R.id.qbu_base_notification_audioplayer_btn_cancel, cancelIntent);
        }catch (Exception e){
            // Failures are only logged, and the caller still gets back whatever was built so far.
            Log.e("QBU_RV_AudioPlayer","Create Fail, Exception :"+e);
        }
        return  remoteView;
    }
}
