/*
 * Runs as a bound Android service that owns five playback controllers (audio, video and photo
 * streaming, Chromecast, and a DLNA/AirPlay controller) and sends most player commands to
 * whichever one mMediaPlayerInterface points at. switchOutputMode chooses that controller from
 * mOutputMode and currentPlaybackFileType, and setCurrentPlaybackFileType can also choose it in
 * streaming mode; most other public methods just delegate to it and expect it to be set.
 * Controllers report back through two internal status listeners that filter by output mode and
 * pass events on to the registered status and error listener lists. While playback runs, a Handler
 * runnable sends a progress tick each second. Phone-call state pauses and resumes the audio
 * controller, and clients reach the service through ServiceBinder.
 */
package com.zendavel.qsyncpro.mediaplayer.component;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zendavel.media.QnapPlayListPlayerFragment;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.uicomponent.AudioSimpleAdapter;
import com.zendavel.qsyncpro.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.mediaplayer.AudioPlayerActivity;
import com.zendavel.qsyncpro.multizone.OutputDeviceInfo;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the deprecated android.hardware.SensorListener interface, so accelerometer readings
 * arrive through onSensorChanged and accuracy changes through onAccuracyChanged.
 */
public class AudioPlayerService extends Service implements SensorListener{
    private static final String Tag="AudioPlayerService";
    private AudioPlayerService sInstance;
    /**
     * Set by pausePlayer only when the audio controller was playing as a call came in.
     * resumePlayer clears it and restarts playback once.
     */
    private boolean mResumeRequired = false;
    private AudioTelephoneListener mTelephoneListener = null;
    private FileItem currentAudioFile = null;
    private String serverId = "";

    /**
     * In streaming mode this selects among the audio, video and photo controllers. It also gates
     * the photo URL helpers and the video-only player callbacks. It changes only through
     * switchOutputMode and setCurrentPlaybackFileType.
     */
    protected int currentPlaybackFileType = MediaPlayerDefineValue.FILE_TYPE_NONE;

    private MediaPlayer mediaPlayer = null;
    private final Handler handler = new Handler();

    public static final String CMD_NAME = "command";
    public static final String CMD_TOGGLE_PLAY_PAUSE = "toggleplaypause";
    public static final String CMD_PAUSE = "pause";
    public static final String CMD_STOP = "stop";
    public static final String CMD_NEXT = "next";
    public static final String CMD_PREVIOUS = "previous";
    private final int NF_ID = 10;

    private QCL_Session mSession = null;

    private AudioSimpleAdapter audioSimpleAdapter = null;
    private DmcController mDmcController = null;//for DLNA

    protected AudioPlayerController mAudioPlayerCtrl = null;//for Audio
    private ChromecastController mChromecastController = null;//for Chromecast
    /**
     * This is the controller that every delegating method talks to. It stays null until
     * switchOutputMode or setCurrentPlaybackFileType assigns one, so methods that call it without
     * a null check require one of those to have run first.
     */
    private MediaPlayerInterface mMediaPlayerInterface = null;
    private VideoStreamingController mVideoPlayerCtrl = null;//for Video
    private PhotoStreamingController mPhotoPlayerCtrl = null;//for Photo

    /**
     * This is the client's handler. serviceHandlerCallback forwards controller messages to it, and
     * while it is null those messages are dropped.
     */
    private Handler mHandlerCallback = null;
    /**
     * Starts at -1 so the first accelerometer reading always passes the 150 ms gate in
     * onSensorChanged.
     */
    private long lastUpdate = -1;
    private float x, y, z, last_x, last_y, last_z;
    private SensorManager sensorMgr;
    /**
     * Clients register these listeners, and status, notify and progress-bar events reach each one
     * in registration order. A listener added twice is called twice, and one remove call drops
     * only its first entry.
     */
    private List<MediaPlayerStatusListener> mPlayerStatusListenerList = new ArrayList<MediaPlayerStatusListener>();
    /**
     * doOnAudioError polls every listener here whenever the active controller reports an error
     * through mAudioErrorListener.
     */
    private List<AudioErrorListener> mAudioErrorListenerList = new ArrayList<AudioErrorListener>();

    /**
     * Only STREAMING, CHROMECAST, DMC_DEVICE_DLNA and DMC_DEVICE_AIRPLAY have branches in
     * switchOutputMode and the dispatching getters. The NAS modes match none of them, so for
     * example getDuration returns 0 when the mode is OUTPUTMODE_NAS_AUDIO_OUTPUT (1).
     */
    public static final int OUTPUTMODE_STREAMING = 0;
    public static final int OUTPUTMODE_NAS_AUDIO_OUTPUT = 1;

    public static final int OUTPUTMODE_DMC_DEVICE_DLNA = 2;

    public static final int OUTPUTMODE_DMC_DEVICE_AIRPLAY = 3;
    public static final int OUTPUTMODE_CHROMECAST = 4;

    public static final int OUTPUTMODE_NAS_BLUETOOTH = 5;
    public static final int OUTPUTMODE_NAS_CHROMECAST = 6;
    public static final int OUTPUTMODE_NAS_ALSA = 7;
    public static final int OUTPUTMODE_NAS_ALSA_HDMI = 8;
    public static final int OUTPUTMODE_NAS_ALSA_USB = 9;
    public static final int OUTPUTMODE_NAS_ALSA_ANALOG = 10;
    public static final int OUTPUTMODE_NAS_HDPLAYER = 11;

    /**
     * This is the active output route. switchOutputMode sets it together with
     * mMediaPlayerInterface, while setOutputMode and resetAll change only this field.
     */
    int mOutputMode = OUTPUTMODE_STREAMING;
    protected boolean mIsActivityPageOn = true;

    private enum PlayMode {
        ALBUM, LIST
    }

    private PlayMode currentPlayMode = PlayMode.ALBUM;
    private LinearLayout listModeLayout = null;
    private FrameLayout albumModeLayout = null;

    private boolean audioPlayerFinished = false;
    private int bufferingPercent = 0;
    Context mContext = null;
    private String mCurrentFolderPath = "";
    private VideoInfo mVideoInfo = null;
    private String mIsAdmin = "";
    private int mContentType = 0;

    public int comparePosition = 0;
    public int updateCount = 0;

    /**
     * A null session is still stored, which clears mSession, but it is not pushed to any
     * controller. A non-null session goes to the Chromecast, DLNA, video and audio controllers,
     * but not to the photo controller.
     */
    public void setSession(QCL_Session qs) {
        mSession = qs;
        if (mSession != null) {

            if (mChromecastController != null) {
                mChromecastController.setSession(mSession);
            }

            if (mDmcController != null) {
                mDmcController.setSession(mSession);
            }

            if (mVideoPlayerCtrl != null) {
                mVideoPlayerCtrl.setSession(mSession);
            }
            if (mAudioPlayerCtrl != null) {
                mAudioPlayerCtrl.setSession(mSession);
            }
            if (mDmcController != null) {
                mDmcController.setSession(mSession);
            }
        }
    }
    /**
     * A null VideoInfo keeps the previously stored one, and that stored value is still pushed to
     * the controller of the current mode. The Chromecast and DLNA setters are static calls, made
     * only when the controller instance exists. NAS modes forward nothing.
     */
    public void setVideoInfo(VideoInfo videoInfo){
        if(videoInfo != null){
            mVideoInfo = videoInfo;
        }

        if (mOutputMode == OUTPUTMODE_STREAMING) {
            if (mVideoPlayerCtrl != null) {
                mVideoPlayerCtrl.setVideoInfo(mVideoInfo);
            }
        } else if (mOutputMode == OUTPUTMODE_CHROMECAST) {
            if (mChromecastController != null) {
                ChromecastController.setVideoInfo(mVideoInfo);
            }
        }else if(mOutputMode == OUTPUTMODE_DMC_DEVICE_DLNA || mOutputMode == OUTPUTMODE_DMC_DEVICE_AIRPLAY){
            if (mDmcController != null) {
                DmcController.setVideoInfo(mVideoInfo);
            }
        }
    }

    /**
     * -1 means keep the stored content type. Either way, the stored value is re-sent to the
     * controller of the current mode only.
     */
    public void setContentType(int contentType){
        if(contentType != -1){
            mContentType = contentType;
        }

        if (mOutputMode == OUTPUTMODE_STREAMING) {
            if (mVideoPlayerCtrl != null) {
                mVideoPlayerCtrl.setContentType(mContentType);
            }
        } else if (mOutputMode == OUTPUTMODE_CHROMECAST) {
            if (mChromecastController != null) {
                mChromecastController.setContentType(mContentType);
            }
        }else if(mOutputMode == OUTPUTMODE_DMC_DEVICE_DLNA || mOutputMode == OUTPUTMODE_DMC_DEVICE_AIRPLAY){
            if (mDmcController != null) {
                mDmcController.setContentType(mContentType);
            }
        }
    }
    /**
     * Works like setVideoInfo: a null argument keeps the stored value, and that value is sent only
     * to the streaming video, Chromecast or DLNA controller, depending on the mode.
     */
    public void setIsAdmin(String isAdmin){
        if(isAdmin!=null){
            mIsAdmin = isAdmin;
        }

        if (mOutputMode == OUTPUTMODE_STREAMING) {
            if (mVideoPlayerCtrl != null) {
                mVideoPlayerCtrl.setIsAdmin(mIsAdmin);
            }
        } else if (mOutputMode == OUTPUTMODE_CHROMECAST) {
            if (mChromecastController != null) {
                ChromecastController.setIsAdmin(mIsAdmin);
            }
        }else if(mOutputMode == OUTPUTMODE_DMC_DEVICE_DLNA || mOutputMode == OUTPUTMODE_DMC_DEVICE_AIRPLAY){
            if (mDmcController != null) {
                DmcController.setIsAdmin(mIsAdmin);
            }
        }
    }
    /**
     * Works the same way: null keeps the stored path, and only the controller of the current mode
     * receives the path.
     */
    public void setCurrentFolderPath(String currentFolderPath){
        if(currentFolderPath!=null){
            mCurrentFolderPath = currentFolderPath;
        }

        if (mOutputMode == OUTPUTMODE_STREAMING) {
            if (mVideoPlayerCtrl != null) {
                mVideoPlayerCtrl.setCurrentFolderPath(mCurrentFolderPath);
            }
        } else if (mOutputMode == OUTPUTMODE_CHROMECAST) {
            if (mChromecastController != null) {
                ChromecastController.setCurrentFolderPath(mCurrentFolderPath);
            }
        }else if(mOutputMode == OUTPUTMODE_DMC_DEVICE_DLNA || mOutputMode == OUTPUTMODE_DMC_DEVICE_AIRPLAY){
            if (mDmcController != null) {
                DmcController.setCurrentFolderPath(mCurrentFolderPath);
            }
        }
    }
    /**
     * A null fragment is ignored. A non-null one goes to the Chromecast, DLNA and video
     * controllers whatever the output mode is, but not to the audio or photo controllers.
     */
    public void setPlayerFragment(QnapPlayListPlayerFragment playerFragment){
        if(playerFragment != null){
            if (mChromecastController != null) {
                mChromecastController.setPlayerFragment(playerFragment);
            }
            if (mDmcController != null) {
                mDmcController.setPlayerFragment(playerFragment);
            }
            if (mVideoPlayerCtrl != null) {
                mVideoPlayerCtrl.setPlayerFragment(playerFragment);
            }
        }
    }
    /**
     * Same fan-out as setPlayerFragment: a null activity is ignored, and a non-null one goes to
     * the Chromecast, DLNA and video controllers.
     */
    public void setActivity(Activity acty){
        if(acty != null){
            if (mChromecastController != null) {
                mChromecastController.setActivity(acty);
            }
            if (mDmcController != null) {
                mDmcController.setActivity(acty);
            }
            if (mVideoPlayerCtrl != null) {
                mVideoPlayerCtrl.setActivity(acty);
            }
        }
    }
    /**
     * Returns a new QCL_Session constructed from the stored one, so callers do not get the stored
     * object itself.
     */
    public QCL_Session getSession() {
        return new QCL_Session(mSession);
    }

    /**
     * Only the Chromecast controller receives the context. If this runs before onCreate, onCreate
     * passes the stored context to the newly built Chromecast controller.
     */
    public void setContext(Context context) {
        mContext = context;
        if (mContext != null) {

            if (mChromecastController != null) {
                mChromecastController.setContext(mContext);
            }

        }

    }

    /**
     * Bound clients get the running service instance from this binder and call its public methods
     * directly.
     */
    public class ServiceBinder extends Binder {
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }

    public AudioPlayerService() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // mBinder is initialised with the instance's fields, so it already exists when the system
        // first calls onBind.
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Call-state changes go to AudioTelephoneListener, which pauses the audio controller on
        // ringing or off-hook and resumes it on idle.
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mTelephoneListener = new AudioTelephoneListener();
        telephonyManager.listen(mTelephoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
        // registerListener returns false when the device has no accelerometer. The listener is
        // then unregistered so that nothing stays registered for that sensor.
        boolean accelSupported = sensorMgr.registerListener(this,
                SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
        if (!accelSupported) {
            // no accelerometer on this device
            sensorMgr.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
        }

        // The audio and DLNA controllers are built with the service itself, and the other three
        // with the application context.
        mAudioPlayerCtrl = new AudioPlayerController(this);

        mChromecastController = new ChromecastController(
                this.getApplicationContext());

        mVideoPlayerCtrl = new VideoStreamingController(
                this.getApplicationContext());
        mPhotoPlayerCtrl = new PhotoStreamingController(
                this.getApplicationContext());

        // The DLNA controller starts with an empty device id and type. switchOutputMode supplies
        // real values through setDeviceInfo when a DLNA or AirPlay mode is chosen.
        mDmcController = new DmcController(this, "", "");
        // All five controllers must exist before this call, because it deinitialises each one and
        // picks one as mMediaPlayerInterface. FILE_TYPE_PHOTO means photo is selected when the
        // saved mode is streaming.
        switchOutputMode(CommonResource.getRenderDeviceOutputMode(), CommonResource.getOutputDeviceInfo(), MediaPlayerDefineValue.FILE_TYPE_PHOTO);

        // Each controller reports through mAudioPlayerCtrlStatusListener, which forwards only in
        // streaming or Chromecast mode. A session is passed along here only if setSession ran
        // before onCreate.
        if (mAudioPlayerCtrl != null) {
            mAudioPlayerCtrl
                    .setPlayerStatusListener(mAudioPlayerCtrlStatusListener);
            if (mSession != null) {
                mAudioPlayerCtrl.setSession(mSession);
            }
        }
        if (mVideoPlayerCtrl != null) {
            mVideoPlayerCtrl
                    .setPlayerStatusListener(mAudioPlayerCtrlStatusListener);
            if (mSession != null) {
                mVideoPlayerCtrl.setSession(mSession);
            }
        }
        if (mPhotoPlayerCtrl != null) {
            mPhotoPlayerCtrl
                    .setPlayerStatusListener(mAudioPlayerCtrlStatusListener);
        }

        if (mDmcController != null) {
            mDmcController.setPlayerStatusListener(mAudioPlayerCtrlStatusListener);
            if (mSession != null) {
                mDmcController.setSession(mSession);
            }
        }

        if (mChromecastController != null) {
            mChromecastController.setPlayerStatusListener(mAudioPlayerCtrlStatusListener);

            if (mSession != null) {
                mChromecastController.setSession(mSession);
            }
            if (mContext != null)
                mChromecastController.setContext(mContext);

        }
        // Runs last, after all five controllers exist, so each of them gets
        // serviceHandlerCallback.
        setInternalHandlerCallback();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.log("AudioPlayerServicestatusservice on destroy");

        // Removing the pending progress runnable first keeps it from firing into controllers that
        // are released at the end of this method.
        doUpdatePlayProgress(false);

        if (sensorMgr != null) {
            sensorMgr.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
            sensorMgr = null;
        }

        // LISTEN_NONE ends call-state callbacks, so pausePlayer and resumePlayer cannot be reached
        // after the service is destroyed.
        if (mTelephoneListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mTelephoneListener, PhoneStateListener.LISTEN_NONE);
            mTelephoneListener = null;
        }

        // Releases all five controllers, whichever of them is active.
        internalControllerRelease();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * The shuffle and repeat modes are kept by the active controller. A later switchOutputMode
     * moves commands to another controller, and that controller keeps its own values.
     */
    public void setShuffleMode(int shuffleMode) {
        mMediaPlayerInterface.setShuffleMode(shuffleMode);
    }

    public void setRepeatMode(int repeatMode) {
        mMediaPlayerInterface.setRepeatMode(repeatMode);
    }

    /**
     * A null listener is ignored. Adds and removes lock the list, and notifyPlayerStatusChange and
     * doOnProgressBarShow take the same lock while they iterate.
     */
    public void setOnPlayerStatusChangeListener(MediaPlayerStatusListener playerStatusListener) {
        if (playerStatusListener != null) {
            synchronized (mPlayerStatusListenerList) {
                mPlayerStatusListenerList.add(playerStatusListener);
            }
        }
    }

    public void removePlayerStatusChangeListener(MediaPlayerStatusListener playerStatusListener) {
        if (playerStatusListener != null) {
            synchronized (mPlayerStatusListenerList) {
                mPlayerStatusListenerList.remove(playerStatusListener);
            }
        }
    }

    /**
     * Error listeners follow the same rules: null is ignored and the list is locked during
     * changes.
     */
    public void setOnAudioErrorListener(AudioErrorListener audioErrorListener){
        if(audioErrorListener!=null){
            synchronized (mAudioErrorListenerList) {
                mAudioErrorListenerList.add(audioErrorListener);
            }
        }
    }
    public void removeAudioErrorListener(AudioErrorListener audioErrorListener){
        if(audioErrorListener!=null){
            synchronized (mAudioErrorListenerList) {
                mAudioErrorListenerList.remove(audioErrorListener);
            }
        }
    }

    /**
     * PLAYER_STATUS_PROGRESS_CHANGED is sent right after the seek so listeners refresh the position
     * without waiting for the next tick.
     */
    public long seek(long whereto) {
        long seekPos = 0;
        seekPos = mMediaPlayerInterface.seek(whereto);
        doOnPlayerStatusChanged(MediaPlayerDefineValue.PLAYER_STATUS_PROGRESS_CHANGED);
        return seekPos;

    }

    /**
     * Which playlist entry counts as previous or next is decided by the active controller, not
     * here.
     */
    public void playPrevious() {

        mMediaPlayerInterface.previous();

    }

    public void playNext() {

        mMediaPlayerInterface.next();
    }

    /**
     * Unlike play(FileItem), this passes a null item straight to the controller.
     */
    public void playFile(FileItem fileItem) {

        mMediaPlayerInterface.play(fileItem);

    }

    public void play() {
        mMediaPlayerInterface.play();
    }

    public void pause() {
        mMediaPlayerInterface.pause();
    }

    public int getShuffleMode() {
        return mMediaPlayerInterface.getShuffleMode();
    }

    public int getRepeatMode() {
        return mMediaPlayerInterface.getRepeatMode();
    }

    /**
     * Chooses the controller from the mode first, then, in streaming mode, from the file type. For
     * example, streaming with FILE_TYPE_VIDEO asks the video controller, while Chromecast mode
     * asks the Chromecast controller whatever the type. If no branch matches, the result is 0.
     */
    public int getDuration() {
        if (mOutputMode == OUTPUTMODE_STREAMING) {
            if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_AUDIO) {
                if (mAudioPlayerCtrl != null)
                    return mAudioPlayerCtrl.getDuration();
            } else if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO) {
                if (mVideoPlayerCtrl != null)
                    return mVideoPlayerCtrl.getDuration();
            } else if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_PHOTO) {
                if (mPhotoPlayerCtrl != null )
                    return mPhotoPlayerCtrl.getDuration();
            }
        } else if (mOutputMode == OUTPUTMODE_CHROMECAST) {
            if (mChromecastController != null)
                return mChromecastController.getDuration();
        } else if(mOutputMode == OUTPUTMODE_DMC_DEVICE_DLNA || mOutputMode ==OUTPUTMODE_DMC_DEVICE_AIRPLAY){
            if (mDmcController!=null)
                return mDmcController.getDuration();
        }
        return 0;
    }
    /**
     * Uses the same dispatch as getDuration and falls back to 0 in the same way, so the UI reads
     * position and duration from the same controller.
     */
    public int getCurrentPosition() {
        if (mOutputMode == OUTPUTMODE_STREAMING) {
            if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_AUDIO) {
                if (mAudioPlayerCtrl != null)
                    return mAudioPlayerCtrl.getCurrentPosition();
            } else if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO) {
                if (mVideoPlayerCtrl != null)
                    return mVideoPlayerCtrl.getCurrentPosition();
            } else if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_PHOTO) {
                if (mPhotoPlayerCtrl != null )
                    return  mPhotoPlayerCtrl.getCurrentPosition();
            }
        } else if (mOutputMode == OUTPUTMODE_CHROMECAST) {
            if (mChromecastController != null)
                return mChromecastController.getCurrentPosition();
        } else if(mOutputMode == OUTPUTMODE_DMC_DEVICE_DLNA || mOutputMode ==OUTPUTMODE_DMC_DEVICE_AIRPLAY){
            if (mDmcController!=null)
                return mDmcController.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Each status comes from the active controller, so after switchOutputMode it describes the new
     * route.
     */
    public int getCurrentPlayerStatus() {
        return mMediaPlayerInterface.getPlayerStatus();
    }

    /**
     * Prefers a non-empty title, then the name, then "". For example, an item with title "" and
     * name "a.mp3" gives "a.mp3".
     */
    public String getTitleName() {
        String audioTitle = "";

        FileItem tmpAudioFile = getCurrentPlaybackFile();
        if (tmpAudioFile != null) {

            if (tmpAudioFile.getTitle() != null && !tmpAudioFile.getTitle().equals("")) {
                audioTitle = tmpAudioFile.getTitle();
            } else if (tmpAudioFile.getName() != null) {
                audioTitle = tmpAudioFile.getName();
            }
        }
        return audioTitle;
    }

    /**
     * Returns "" when there is no current file or the file has no name.
     */
    public String getFileName() {
        String fileName = "";

        FileItem tmpAudioFile = getCurrentPlaybackFile();
        if (tmpAudioFile != null && tmpAudioFile.getName() != null)
            fileName = tmpAudioFile.getName();

        return fileName;
    }

    /**
     * Scans the active controller's playlist for the entry matching the current file and returns
     * its index, or -1 when the list is empty, no file is current, or nothing matches.
     */
    public int getCurrentAudioIndex() {
        int fileIndex = -1;
        ArrayList<FileItem> currentAudioList = mMediaPlayerInterface.getPlaylist();
        FileItem currentPlaybackFile = mMediaPlayerInterface.getCurrentPlaybackFile();

        if (currentAudioList != null && currentAudioList.size() > 0 && currentPlaybackFile != null) {
            for (int i = 0; i < currentAudioList.size(); i++) {
                // Entries with an empty path are skipped, but they still count toward the index.
                // For example, if the list is ["" path, b, c] and c is playing, the result is 2.
                if (currentAudioList.get(i).getPath().equals("")) {

                } else {
                    String playListPath = currentAudioList.get(i).getPath();
                    String currentAudioPath = currentPlaybackFile.getPath();

                    // When the playlist entry is a local file, names are compared instead of
                    // paths, each prefixed with "/". The local check is applied to the list entry,
                    // not to the current file.
                    if (CommonResource.isLocalFile(currentAudioList.get(i).getPath())) {
                        playListPath = "/" + currentAudioList.get(i).getName();
                        currentAudioPath = "/" + currentPlaybackFile.getName();
                    }
                    if (playListPath.equals(currentAudioPath)) {
                        fileIndex = i;
                        DebugLog.log("AudioPlayerServicegetCurrentAudioIndex: " + i);
                        break;
                    }
                }
            }
        }
        return fileIndex;
    }

    public void clearPlaylist() {

        mMediaPlayerInterface.clearPlaylist();

    }

    /**
     * Clears the audio controller's playlist even when another controller is active, unlike
     * clearPlaylist.
     */
    public void clearAudioPlaylist() {

        if (mAudioPlayerCtrl != null)
            mAudioPlayerCtrl.clearPlaylist();

    }

    /**
     * This is an alias of getCurrentPlaybackFile, so it returns whatever the active controller is
     * playing, even when that is not audio.
     */
    public FileItem getCurrentAudioFile() {
        return getCurrentPlaybackFile();
    }
    /**
     * These getters are null-checked, so they return "" before any controller is chosen.
     */
    public String getCurrentPlaybackPath(){
        String path = "";
        if(mMediaPlayerInterface != null)
            path = mMediaPlayerInterface.getCurrentPlaybackPath();
        return path;
    }
    public String getCurrentPlaybackTitle(){
        String title = "";
        if(mMediaPlayerInterface != null)
            title = mMediaPlayerInterface.getCurrentPlaybackTitle();
        return title;
    }

    /**
     * Returns -1 when no controller has been chosen. Otherwise the controller's own offset is
     * returned unchanged.
     */
    public int getUrlCurrentOffset() {
        int urlCurrentOffset = -1;
        if(mMediaPlayerInterface != null)
            urlCurrentOffset = mMediaPlayerInterface.getUrlCurrentOffset();
        return urlCurrentOffset;
    }

    /**
     * Same dispatch as getDuration, except that the DLNA branch is selected by
     * CommonResource.isNetworkMediaDevice instead of the two DMC mode constants.
     */
    public long getDurationWithAppendOffset() {
        if (mOutputMode == OUTPUTMODE_STREAMING) {
            if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_AUDIO) {
                if (mAudioPlayerCtrl != null)
                    return mAudioPlayerCtrl.getDurationWithAppendOffset();
            } else if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO) {
                if (mVideoPlayerCtrl != null)
                    return mVideoPlayerCtrl.getDurationWithAppendOffset();
            } else if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_PHOTO) {
                if (mPhotoPlayerCtrl != null )
                    return mPhotoPlayerCtrl.getDurationWithAppendOffset();
            }
        } else if (mOutputMode == OUTPUTMODE_CHROMECAST) {
            if (mChromecastController != null)
                return mChromecastController.getDurationWithAppendOffset();
        } else if(CommonResource.isNetworkMediaDevice(mOutputMode)){
            if (mDmcController!=null)
                return mDmcController.getDurationWithAppendOffset();
        }
        return 0;
    }

    public boolean isPlaying() {
        // PLAYER_STATUS_PLAYING is treated as playing, the same status that starts the progress
        // ticks.
        return (getCurrentPlayerStatus() == MediaPlayerDefineValue.PLAYER_STATUS_PLAYING);
    }

    /**
     * A null item is only logged and never reaches the controller.
     */
    public void play(FileItem showFile) {
        if (showFile != null){
            mMediaPlayerInterface.play(showFile);
        }
        else
            DebugLog.log("AudioPlayerServiceplay(): file item is null");
    }
    /**
     * fromIndex goes to the controller unchanged, and a null item is only logged.
     */
    public void play(FileItem showFile, int fromIndex) {
        if (showFile != null){
            mMediaPlayerInterface.play(showFile, fromIndex);
        }
        else
            DebugLog.log("AudioPlayerServiceplay(): file item is null");
    }


    public void setVolume(int volume) {
        mMediaPlayerInterface.setVolume(volume);
    }

    /**
     * A negative volume from the controller is reported as 0. For example, -1 becomes 0, and 7
     * stays 7.
     */
    public int getCurrentVolume() {
        int volume = mMediaPlayerInterface.getCurrentVolume();
        if (volume < 0)
            volume = 0;
        return volume;
    }

    public int getMaxVolume() {
        return mMediaPlayerInterface.getMaxVolume();
    }

    /**
     * The handler passed here receives the messages that controllers post to
     * serviceHandlerCallback, but only on the main thread.
     */
    public void setHandlerCallback(Handler callback) {
        mHandlerCallback = callback;
    }

    /**
     * The list and its insert position are handed to the active controller, which decides how
     * position is read.
     */
    public void enqueue(ArrayList<FileItem> list, final int position) {
        mMediaPlayerInterface.addPlaylistItems(list, position);
    }

    /**
     * A null or empty list returns without calling the controller.
     */
    public void deletePlaylistItems(final ArrayList<FileItem> list) {
        if (list != null && list.size() > 0) {
            mMediaPlayerInterface.deletePlaylistItems(list);
        }
    }

    /**
     * Locks the service instance, which is the same monitor the synchronized isWorking method
     * uses.
     */
    public ArrayList<FileItem> getQueue() {
        synchronized (this) {
            return mMediaPlayerInterface.getPlaylist();
        }
    }

    @Override
    public void onSensorChanged(int sensor, float[] values) {
        // Only accelerometer events are handled. The three axis values are kept as the last
        // reading for the next event.
        if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
            long curTime = System.currentTimeMillis();
            // only allow one update every 150ms.
            if ((curTime - lastUpdate) > 150) {
                // Updating lastUpdate only when a reading is accepted measures each gap from the
                // last accepted reading. With readings at 0, 100 and 200 ms after an accepted one
                // at 0, only the 200 ms reading is taken.
                lastUpdate = curTime;
                x = values[SensorManager.DATA_X];
                y = values[SensorManager.DATA_Y];
                z = values[SensorManager.DATA_Z];
                Math.abs(x + y + z - last_x - last_y - last_z);
                last_x = x;
                last_y = y;
                last_z = z;
            }

        }
    }

    /**
     * Passes the download state of one item to the active controller's playlist.
     */
    public void changeAudioListStatus(int downloadStatus, FileItem changeItem) {
        mMediaPlayerInterface.changeAudioListData(downloadStatus, changeItem);
    }

    /**
     * Resets only the active controller.
     */
    public void reset() {

        mMediaPlayerInterface.reset();

    }

    /**
     * Sets the mode back to streaming and resets all five controllers, but it does not repoint
     * mMediaPlayerInterface. switchOutputMode does that.
     */
    public void resetAll() {
        DebugLog.log("0401 resetAll OUTPUTMODE_STREAMING");
        mOutputMode = OUTPUTMODE_STREAMING;
        if (mAudioPlayerCtrl != null) {

            mAudioPlayerCtrl.reset();
        }
        if (mVideoPlayerCtrl != null) {

            mVideoPlayerCtrl.reset();
        }
        if (mPhotoPlayerCtrl != null) {

            mPhotoPlayerCtrl.reset();
        }
        if (mDmcController != null) {
            mDmcController.reset();
        }
        if (mChromecastController != null) {

            mChromecastController.reset();
        }

    }

    public boolean isNowPlayinglistReady() {
        return mMediaPlayerInterface.isNowPlayinglistReady();
    }

    public boolean isPlayerStatusReady() {
        return mMediaPlayerInterface.isPlayerStatusReady();
    }

    /**
     * Restarts playback at most once per pause. It acts on the audio controller, whatever the
     * output mode is.
     */
    private void resumePlayer() {
        if (mResumeRequired) {
            mResumeRequired = false;
            if (mAudioPlayerCtrl != null)
                mAudioPlayerCtrl.play();
        }
    }

    /**
     * For example, on ringing while audio plays, the flag is set and playback pauses. If the call
     * is then answered (off-hook), the audio controller is already paused, so the flag is not set
     * again, but it stays true from the first call. Idle then resumes once. If audio was not
     * playing, the flag stays false and idle does nothing.
     */
    private void pausePlayer() {
        if (mAudioPlayerCtrl != null) {
            if (mAudioPlayerCtrl.getPlayerStatus() == MediaPlayerDefineValue.PLAYER_STATUS_PLAYING)
                mResumeRequired = true;
            mAudioPlayerCtrl.pause();
        }
    }


    /**
     * The chosen quality item and the offset to resume at go to the active controller.
     */
    public void onSelectQualityItem(int itemId, long offset) {
        mMediaPlayerInterface.onSelectQualityItem(itemId, offset);
    }

    /**
     * Builds an intent that brings the audio player activity to the front, wrapped in a
     * PendingIntent with request code 0 and no flags.
     */
    private PendingIntent getAudioPlayerPendingIntent() {
        Intent audioPlayerActivityIntent = new Intent(this, AudioPlayerActivity.class);
        audioPlayerActivityIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        return PendingIntent.getActivity(this, 0, audioPlayerActivityIntent, 0);
    }


    /**
     * PLAYER_STATUS_PLAYING starts the one-second progress ticks, and PLAYER_STATUS_NONE,
     * PLAYER_STATUS_PAUSED and PLAYER_STATUS_STOP stop them. PLAYER_STATUS_PROGRESS_CHANGED is the
     * tick itself and leaves the timer as it is.
     */
    void doOnPlayerStatusChanged(int status){
        switch (status) {
            case MediaPlayerDefineValue.PLAYER_STATUS_NONE:
            case MediaPlayerDefineValue.PLAYER_STATUS_PAUSED:
            case MediaPlayerDefineValue.PLAYER_STATUS_STOP:
                doUpdatePlayProgress(false);
                break;
            case MediaPlayerDefineValue.PLAYER_STATUS_PLAYING:
                doUpdatePlayProgress(true);
                break;
            default:
                break;
        }
        // Every registered listener receives every status, including the once-a-second
        // PLAYER_STATUS_PROGRESS_CHANGED ticks.
        for(MediaPlayerStatusListener playerStatusListener : mPlayerStatusListenerList){
            playerStatusListener.onPlayerStatusChanged(status);
        }
    }

    /**
     * Each listener is called inside its own try/catch, so an exception from one is logged and the
     * remaining listeners are still notified.
     */
    void notifyPlayerStatusChange(int notifyType){
        synchronized (mPlayerStatusListenerList) {
            for(MediaPlayerStatusListener playerStatusListener : mPlayerStatusListenerList){
                try{
                    playerStatusListener.notifyChange(notifyType);
                }catch (Exception e){
                    DebugLog.log("AudioPlayerServicenotifyChange(): Failed to inform"+e);
                }
            }
        }
    }

    /**
     * Passes progress-bar visibility to each listener, with the same lock and per-listener
     * exception handling as notifyPlayerStatusChange.
     */
    void doOnProgressBarShow(boolean status){
        synchronized (mPlayerStatusListenerList) {
            for(MediaPlayerStatusListener playerStatusListener : mPlayerStatusListenerList){
                try{
                    playerStatusListener.onProgressBarShow(status);
                }catch (Exception e){
                    DebugLog.log("AudioPlayerServicenotifyChange(): Failed to inform"+e);
                }
            }
        }
    }
    /**
     * Returns true if any listener returns true, but every listener is still asked. For example,
     * answers false, true, false give true after all three calls. An empty list gives false.
     */
    private boolean doOnAudioError(int type, int what){
        boolean result = false;
        for(AudioErrorListener audioErrorListener : mAudioErrorListenerList){
            if(audioErrorListener.onAudioError(type, what))
                result = true;
        }
        return result;
    }
    /**
     * Maps the call states: ringing and off-hook pause the audio controller, and idle resumes it
     * if pausePlayer recorded that it had been playing.
     */
    class AudioTelephoneListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:

                    DebugLog.log("AudioPlayerServiceCALL_STATE_IDLE");
                    resumePlayer();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:

                    DebugLog.log("AudioPlayerServiceCALL_STATE_OFFHOOK");
                    pausePlayer();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    DebugLog.log("AudioPlayerServiceCALL_STATE_RINGING");
                    pausePlayer();
                    break;
            }
        }
    }
    /**
     * A single binder instance is returned to every client that binds.
     */
    private final IBinder mBinder = new ServiceBinder();


    public void stop() {
        // The stop goes to the active controller, and the log line is written whether or not the
        // stop succeeds.
        mMediaPlayerInterface.stop();

        DebugLog.log("AudioPlayerServicestatus: Stop");
    }

    /**
     * Stops the audio controller directly, whatever the output mode is.
     */
    public void stopAudioController() {
        if (mAudioPlayerCtrl != null) {
            mAudioPlayerCtrl.stop();

            DebugLog.log("AudioPlayerServicestatus: Stop");
        }
    }

    /**
     * This listener is attached to every controller in onCreate. It passes status and notify
     * events on only in streaming or Chromecast mode, so a controller that is not on the active
     * route does not drive listeners in other modes.
     */
    private MediaPlayerStatusListener mAudioPlayerCtrlStatusListener = new MediaPlayerStatusListener() {

        @Override
        public void updateMediaTitle(String name) {

        }

        @Override
        public void updatePlayListStatus() {

        }

        @Override
        public void onPlayerStatusChanged(int status) {
            if (mOutputMode == OUTPUTMODE_STREAMING || mOutputMode == OUTPUTMODE_CHROMECAST) {
                doOnPlayerStatusChanged(status);

            }
        }


        @Override
        public void onProgressBarShow(boolean status) {
            // Progress-bar visibility is passed on in every output mode, unlike status and notify
            // events.
            doOnProgressBarShow(status);
        }

        @Override
        public void updateMiniPlayerStatus(int status) {

        }

        @Override
        public void notifyChange(int type) {
            if (mOutputMode == OUTPUTMODE_STREAMING || mOutputMode == OUTPUTMODE_CHROMECAST) {
                notifyPlayerStatusChange(type);
            }


        }

        @Override
        public void updatePlayListAndIndex(ArrayList<FileItem> playlist, int index) {

        }

        @Override
        public void updateButtonStatus() {
        }

        };

    /**
     * This single error listener is attached to whichever controller switchOutputMode selects. It
     * turns that controller's errors into a poll of all registered error listeners.
     */
    private AudioErrorListener mAudioErrorListener = new AudioErrorListener() {

        @Override
        public boolean onAudioError(int type, int what) {
            return doOnAudioError(type, what);
        }
    };
    /**
     * The DLNA controller receives this listener when a DLNA or AirPlay mode is selected. It
     * forwards status and notify events only while one of those two modes is active, and it drops
     * progress-bar events.
     */
    private MediaPlayerStatusListener mDmcCtrlStatusListener = new MediaPlayerStatusListener() {

        @Override
        public void updateMediaTitle(String name) {

        }

        @Override
        public void updatePlayListStatus() {

        }

        @Override
        public void onPlayerStatusChanged(int status) {
            if (mOutputMode == OUTPUTMODE_DMC_DEVICE_DLNA ||
                    mOutputMode == OUTPUTMODE_DMC_DEVICE_AIRPLAY) {
                doOnPlayerStatusChanged(status);
            }
        }


        @Override
        public void onProgressBarShow(boolean status) {

        }

        @Override
        public void updateMiniPlayerStatus(int status) {

        }

        @Override
        public void notifyChange(int type) {
            if (mOutputMode == OUTPUTMODE_DMC_DEVICE_DLNA ||
                    mOutputMode == OUTPUTMODE_DMC_DEVICE_AIRPLAY) {
                notifyPlayerStatusChange(type);
            }
        }


        @Override
        public void updatePlayListAndIndex(ArrayList<FileItem> playlist, int index) {

        }

        @Override
        public void updateButtonStatus() {}

    };

    /**
     * This handler serves only the progress runnable, so removeCallbacks in doUpdatePlayProgress
     * affects nothing else.
     */
    private Handler mHandler = new Handler();
    private Runnable mUpdatePlayProgressRunnable = new Runnable() {

        @Override
        public void run() {
            doOnPlayerStatusChanged(MediaPlayerDefineValue.PLAYER_STATUS_PROGRESS_CHANGED);

            // The runnable reschedules itself, so PLAYER_STATUS_PROGRESS_CHANGED ticks keep coming
            // once a second until doUpdatePlayProgress(false) removes it.
            mHandler.postDelayed(mUpdatePlayProgressRunnable, 1000);
        }
    };
    /**
     * start posts the first tick after 1000 ms, and the runnable then re-posts itself. stop
     * removes every pending instance of the runnable at once.
     */
    private void doUpdatePlayProgress(boolean start) {
        if (start) {
            mHandler.postDelayed(mUpdatePlayProgressRunnable, 1000);
        } else {
            mHandler.removeCallbacks(mUpdatePlayProgressRunnable);
        }
    }
    /**
     * Lets clients start or stop the ticks directly, outside the status changes that normally
     * drive them.
     */
    public void startUpdatePlayProgress(boolean start){
        doUpdatePlayProgress(start);
    }

    /**
     * Every controller posts here. Messages are forwarded to the client's handler only when
     * handled on the main looper and only while a client handler is set; otherwise they are
     * dropped.
     */
    private Handler serviceHandlerCallback = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (mHandlerCallback != null) {
                    mHandlerCallback.dispatchMessage(msg);
                }
            }
        };
    };

    // highlights the button's frame while it is pressed
    private View.OnTouchListener buttonOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The view is looked up by its own id and its parent is cast to FrameLayout, so the
            // button must sit directly inside a FrameLayout.
            FrameLayout parent = (FrameLayout) ((ImageButton) v.findViewById(v.getId())).getParent();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    parent.setBackgroundResource(R.drawable.ic_light_50);
                    break;
                case MotionEvent.ACTION_UP:
                    // Colour 0 is fully transparent, which removes the highlight.
                    parent.setBackgroundColor(0);
                    break;
                default:
                    break;
            }
            // Returning false leaves the event unconsumed, so the button still handles its own
            // press and click.
            return false;
        }
    };

    /**
     * All five controllers share one message handler, so the client sees messages from whichever
     * controller posts.
     */
    private void setInternalHandlerCallback() {
        if (mAudioPlayerCtrl != null)
            mAudioPlayerCtrl.setHandlerCallback(serviceHandlerCallback);
        if (mVideoPlayerCtrl != null)
            mVideoPlayerCtrl.setHandlerCallback(serviceHandlerCallback);
        if (mPhotoPlayerCtrl != null)
            mPhotoPlayerCtrl.setHandlerCallback(serviceHandlerCallback);
        if (mChromecastController!=null)
            mChromecastController.setHandlerCallback(serviceHandlerCallback);
        if (mDmcController!=null)
            mDmcController.setHandlerCallback(serviceHandlerCallback);
    }

    /**
     * Releases all five controllers. onDestroy calls this after stopping the progress ticks and
     * unregistering the listeners.
     */
    private void internalControllerRelease() {
        if (mAudioPlayerCtrl != null)
            mAudioPlayerCtrl.release();

        if (mChromecastController != null) {
            mChromecastController.release();
        }
        if (mVideoPlayerCtrl != null)
            mVideoPlayerCtrl.release();
        if (mPhotoPlayerCtrl != null)
            mPhotoPlayerCtrl.release();
        if (mDmcController != null)
            mDmcController.release();

    }

    /**
     * Makes outputMode the active route and points mMediaPlayerInterface at the controller that
     * will take every later command. A playbackFileType of FILE_TYPE_NO_CHANGE keeps the current
     * type. Any other value is stored, and the audio, video and photo types pick their controllers.
     */
    public void switchOutputMode(int outputMode, OutputDeviceInfo mOutputDeviceInfo, int playbackFileType) {
        // The mode is stored before any controller is touched, so the dispatching getters already
        // follow the new route while this method runs.
        mOutputMode = outputMode;
        if(playbackFileType != MediaPlayerDefineValue.FILE_TYPE_NO_CHANGE) {
            DebugLog.log("SystemConfig - switchOutputMode : fileType>"+playbackFileType);
            currentPlaybackFileType = playbackFileType;
        }
        // Every controller is deinitialised and loses its error listener. Afterwards only the
        // controller chosen below has mAudioErrorListener, and in NAS modes none has it.
        if (mAudioPlayerCtrl != null){
            mAudioPlayerCtrl.deinitStatus();
            mAudioPlayerCtrl.setErrorListener(null);
        }
        if (mVideoPlayerCtrl != null){
            mVideoPlayerCtrl.deinitStatus();
            mVideoPlayerCtrl.setErrorListener(null);
        }
        if (mPhotoPlayerCtrl != null) {
            mPhotoPlayerCtrl.deinitStatus();
            mPhotoPlayerCtrl.setErrorListener(null);
        }
        if (mDmcController != null) {
            mDmcController.deinitStatus();
            mDmcController.setErrorListener(null);
        }
        if (mChromecastController != null) {
            mChromecastController.deinitStatus();
            mChromecastController.setErrorListener(null);
        }

        DebugLog.log("SystemConfig -  switchOutputMode > outputMode:" + mOutputMode);
        if (mOutputMode == OUTPUTMODE_STREAMING) {
            DebugLog.log("0401 switchOutputMode OUTPUTMODE_STREAMING");
            // A type other than audio, video or photo matches no branch, so mMediaPlayerInterface keeps
            // whatever controller it pointed at before this call.
            if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_AUDIO){
                mMediaPlayerInterface = mAudioPlayerCtrl;
            }else if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO){
                mMediaPlayerInterface = mVideoPlayerCtrl;
                // Only the video controller is told to switch multi-zone in streaming mode; the
                // audio and photo controllers are not.
                mVideoPlayerCtrl.switchMultiZone();
            }else if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_PHOTO){
                mMediaPlayerInterface = mPhotoPlayerCtrl;
            }


            if(mMediaPlayerInterface != null) {
                mMediaPlayerInterface.setErrorListener(mAudioErrorListener);
            }
            if (mChromecastController != null){
                mChromecastController.setErrorListener(null);
            }
        } else if (mOutputMode == OUTPUTMODE_CHROMECAST) {
            DebugLog.log("0401 switchOutputMode OUTPUTMODE_CHROMECAST");

            if (mAudioPlayerCtrl != null){
                mAudioPlayerCtrl.setErrorListener(null);
            }
            if (mVideoPlayerCtrl != null){
                mVideoPlayerCtrl.setErrorListener(null);
            }
            if (mPhotoPlayerCtrl != null){
                mPhotoPlayerCtrl.setErrorListener(null);
            }
            if (mChromecastController != null){
                // The raw playbackFileType argument is passed here, not the stored
                // currentPlaybackFileType.
                mChromecastController.setCurrentPlaybackFileType(playbackFileType);
                mChromecastController.switchMultiZone();
                mChromecastController.setErrorListener(mAudioErrorListener);
            }
            // The Chromecast controller is assigned even if it is null, unlike the streaming
            // branch, which sets the error listener only on a non-null controller.
            mMediaPlayerInterface = mChromecastController;
        } else if (mOutputMode == OUTPUTMODE_DMC_DEVICE_DLNA || mOutputMode == OUTPUTMODE_DMC_DEVICE_AIRPLAY) {
            DebugLog.log("0401 switchOutputMode OUTPUTMODE_DMC_DEVICE_DLNA");
            // After onCreate the controller already exists, so the usual path updates its device
            // id and type. A new controller is built only when the field is null, and
            // mOutputDeviceInfo must then be non-null.
            if (mDmcController == null)
                mDmcController = new DmcController(this, mOutputDeviceInfo.getRenderDeviceID(),
                        mOutputDeviceInfo.getRenderDeviceType());
            else
                mDmcController.setDeviceInfo(mOutputDeviceInfo.getRenderDeviceID(),
                        mOutputDeviceInfo.getRenderDeviceType());
            if (mDmcController != null) {
                mDmcController.setCurrentPlaybackFileType(playbackFileType);
                mDmcController.setErrorListener(mAudioErrorListener);
                // initStatus runs after the deinitStatus above, so this controller is the only one
                // re-initialised in this call.
                mDmcController.initStatus();
                // Replaces the status listener given in onCreate, so status events from this
                // controller are forwarded only in DLNA and AirPlay modes.
                mDmcController.setPlayerStatusListener(mDmcCtrlStatusListener);
                mDmcController.switchMultiZone();
            }
            mMediaPlayerInterface = mDmcController;
        }
        // PLAYER_STATUS_PROGRESS_CHANGED goes out first so listeners refresh progress from the new
        // controller. The real status follows and starts or stops the progress ticks to match that
        // controller.
        doOnPlayerStatusChanged(MediaPlayerDefineValue.PLAYER_STATUS_PROGRESS_CHANGED);
        // This dereferences mMediaPlayerInterface, so it runs only once a controller has been
        // assigned, either in this call or an earlier one.
        if (mMediaPlayerInterface != null) {
            int tempStatus = getCurrentPlayerStatus();
            doOnPlayerStatusChanged(tempStatus);
        }
    }

    public int getOutputMode() {
        return mOutputMode;
    }

    /**
     * Dereferences mMediaPlayerInterface without a check, so callers such as getTitleName need a
     * controller to have been chosen.
     */
    private FileItem getCurrentPlaybackFile() {

        return mMediaPlayerInterface.getCurrentPlaybackFile();

    }

    public boolean canSeek() {

        return mMediaPlayerInterface.canSeek();
    }

    public void notifyAudioPlayerFinish() {
        audioPlayerFinished = true;
    }

    /**
     * True when a controller is chosen and either it reports PLAYER_STATUS_PLAYING or the player
     * activity's static status is PAUSED.
     */
    public synchronized boolean isWorking() {
        return mMediaPlayerInterface!=null&&(isPlaying() ||
                AudioPlayerActivity.getCurrentPlayerStatus().equals(SystemConfig.PlayerStatus.PAUSED));
    }

    /**
     * Two items count as the same when the download destination path joined with the name by
     * SyncUtils.formatPath matches. Either item lacking a destination path gives false.
     */
    public boolean iSamesAudio(FileItem fileItem) {
        FileItem currentAudio = this.getCurrentAudioFile();
        if (currentAudio == null || !SyncUtils.isStringNotEmpty(currentAudio.getDownloadDestPath())) {
            return false;
        }
        if (fileItem == null || !SyncUtils.isStringNotEmpty(fileItem.getDownloadDestPath())) {
            return false;
        }
        String fp = currentAudio.getDownloadDestPath();
        String fn = currentAudio.getName();
        String cfp = SyncUtils.formatPath(fp, fn);
        String mfp = fileItem.getDownloadDestPath();
        String mfn = fileItem.getName();
        String mcfp = SyncUtils.formatPath(mfp, mfn);
        if (cfp.equals(mcfp))
            return true;
        return false;
    }

    public String getServerId() {
        return serverId;
    }

    /**
     * The server id goes to the audio, video and Chromecast controllers, not to the photo or DLNA
     * ones.
     */
    public void setServerId(String serverId) {
        this.serverId = serverId;
        if (mAudioPlayerCtrl != null)
            mAudioPlayerCtrl.setServerId(serverId);
        if (mVideoPlayerCtrl != null)
            mVideoPlayerCtrl.setServerId(serverId);
        if (mChromecastController != null)
            mChromecastController.setServerId(serverId);

    }

    /**
     * Both arguments are ignored, and the active controller receives empty strings. Unlike
     * disconnectDevice, there is no null check.
     */
    public void connectDevice(int outputMode, OutputDeviceInfo currentOutputDevice) {

        mMediaPlayerInterface.connectDevice("", "");
    }

    public void disconnectDevice(int outputMode, OutputDeviceInfo currentOutputDevice) {
        if(mMediaPlayerInterface != null)
            mMediaPlayerInterface.disconnectDevice("", "");
    }

    public void initStreamingContent(ArrayList<FileItem> streamingFileList,
                                     int currentAudioIndex, VideoInfo videoInfo,
                                     QCL_Session session, QCL_Server server, Bundle bundle, int from) {
    }

    /**
     * These photo URL helpers work only while the stored file type is photo and a controller is
     * chosen; in every other case they return "".
     */
    public String generatePhotoOriginalSizeDownloadUrl(final QCL_Session session,
                                                                final FileItem fitmArray) {
        String downloadUrl = "";
        if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_PHOTO) {
            if (mMediaPlayerInterface != null)
                downloadUrl = mMediaPlayerInterface.generatePhotoOriginalSizeDownloadUrl(session, fitmArray);
        }
        return downloadUrl;
    }

    public String generatePhotoThumbnailDownloadUrl(QCL_Session session, FileItem fitmArray, int thumbnailSize){
        String downloadUrl = "";
        if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_PHOTO) {
            if (mMediaPlayerInterface != null)
                downloadUrl = mMediaPlayerInterface.generatePhotoThumbnailDownloadUrl(session, fitmArray, thumbnailSize);
        }
        return downloadUrl;
    };

    public String generateDownloadUrlByPreference(QCL_Session session, FileItem fitmArray){
        String downloadUrl = "";
        if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_PHOTO) {
            if (mMediaPlayerInterface != null)
                downloadUrl = mMediaPlayerInterface.generateDownloadUrlByPreference(session, fitmArray);
        }
        return downloadUrl;
    };
    public String generateThumbUrlByPreference(QCL_Session session, FileItem fitmArray){
        String downloadUrl = "";
        if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_PHOTO ) {
            if (mMediaPlayerInterface != null)
                downloadUrl = mMediaPlayerInterface.generateThumbUrlByPreference(session, fitmArray);
        }
        return downloadUrl;
    };
    public String generateOriginalSizeDownloadUrl(QCL_Session session, FileItem fileItem){
        String downloadUrl = "";
        if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_PHOTO ) {
            if (mMediaPlayerInterface != null)
                downloadUrl = mMediaPlayerInterface.generateOriginalSizeDownloadUrl(session, fileItem);
        }
        return downloadUrl;
    };

    /**
     * Returns 0 unless the type is photo and a controller is chosen.
     */
    public int getSlideDirection(){
        int returnValue = 0;
        if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_PHOTO && mMediaPlayerInterface!= null)
            returnValue = mMediaPlayerInterface.getSlideDirection();
        return returnValue;
    };

    public int getCurrentPlaybackFileType(){
        return currentPlaybackFileType;
    }

    public void setCurrentPlaybackFileType(int playbackFileType) {
        // Here FILE_TYPE_NONE keeps the current type, while switchOutputMode uses
        // FILE_TYPE_NO_CHANGE for the same purpose.
        if(playbackFileType != MediaPlayerDefineValue.FILE_TYPE_NONE){
            DebugLog.log("SystemConfig - setCurrentPlaybackFileType : fileType>"+playbackFileType);
            currentPlaybackFileType = playbackFileType;
        }
        // In streaming mode, this repoints mMediaPlayerInterface without the deinit or
        // error-listener changes that switchOutputMode performs. A type other than audio, video or
        // photo leaves it where it was.
        if ( mOutputMode == OUTPUTMODE_STREAMING) {
            if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_AUDIO){
                mMediaPlayerInterface = mAudioPlayerCtrl;
            }
            else if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO){
                mMediaPlayerInterface = mVideoPlayerCtrl;
            }
            else if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_PHOTO){
                mMediaPlayerInterface = mPhotoPlayerCtrl;
            }

        }
        else if(mOutputMode == OUTPUTMODE_CHROMECAST){
            if (mChromecastController != null){
                mChromecastController.setCurrentPlaybackFileType(currentPlaybackFileType);
            }
        } else if (mOutputMode == OUTPUTMODE_DMC_DEVICE_DLNA || mOutputMode == OUTPUTMODE_DMC_DEVICE_AIRPLAY) {
            if (mDmcController != null) {
                mDmcController.setCurrentPlaybackFileType(currentPlaybackFileType);
            }
        }
    }

    public void startPlayContent(){
        // Only video is started, in streaming or Chromecast mode. Other combinations do
        // nothing.
        if (mOutputMode == OUTPUTMODE_STREAMING){
            if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO && mVideoPlayerCtrl!= null)
                mVideoPlayerCtrl.startPlayContent();
        }
        else if(mOutputMode == OUTPUTMODE_CHROMECAST){
            if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO &&
                    mChromecastController != null){
                mChromecastController.startPlayContent();
            }
        }
    }
    public void onPlayerPlay(){
        // These callbacks reach the video controller only in streaming mode with the video type.
        if (mOutputMode == OUTPUTMODE_STREAMING){
            if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO && mVideoPlayerCtrl!= null)
                mVideoPlayerCtrl.onPlayerPlay();
        }
        else{

        }
    }

    /**
     * Pause, stop, end and error callbacks follow the same gate as onPlayerPlay: streaming mode,
     * video type and an existing video controller.
     */
    public void onPlayerPause(){
        if (mOutputMode == OUTPUTMODE_STREAMING){
            if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO && mVideoPlayerCtrl!= null)
                mVideoPlayerCtrl.onPlayerPause();
        }
    }
    public void onPlayerStop() {
        if (mOutputMode == OUTPUTMODE_STREAMING){
            if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO && mVideoPlayerCtrl!= null)
            mVideoPlayerCtrl.onPlayerStop();
        }

    }
    public void onPlayerEnd() {
        if (mOutputMode == OUTPUTMODE_STREAMING) {
            if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO && mVideoPlayerCtrl != null)
                mVideoPlayerCtrl.onPlayerEnd();
        }
    }

    /**
     * encounterError and handlePlayError are separate entry points on the video controller, and
     * both are gated the same way.
     */
    public void encounterError(){
        if (mOutputMode == OUTPUTMODE_STREAMING) {
            if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO && mVideoPlayerCtrl != null)
                mVideoPlayerCtrl.encounterError();
        }
    }

    public void handlePlayError(){
        if (mOutputMode == OUTPUTMODE_STREAMING){
            if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO && mVideoPlayerCtrl!= null)
                mVideoPlayerCtrl.handlePlayError();
        }
    };

    public void onVideoOut(){
        if (mOutputMode == OUTPUTMODE_STREAMING) {
            if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO && mVideoPlayerCtrl != null)
                mVideoPlayerCtrl.onVideoOut();
        }
    }
    /**
     * Asks the active controller to switch multi-zone, and does nothing before a controller is
     * chosen.
     */
    public void switchMultiZone(){
        if (mMediaPlayerInterface != null)
            mMediaPlayerInterface.switchMultiZone();
    }

    /**
     * Changes only the mode field. mMediaPlayerInterface keeps its controller, so the getters that
     * dispatch on mode and the methods that delegate to the interface can reach different
     * controllers until switchOutputMode runs.
     */
    public void setOutputMode(int outputMode) {
        mOutputMode = outputMode;
    }

    /**
     * Only writes a log line; no notification is posted here.
     */
    public void showNotification() {
        DebugLog.log("SystemConfig -  AudioPlayerService showNotification notify!!!!!");
    }

    public void hideNotificationBar() {
        DebugLog.log("SystemConfig -  AudioPlayerService hideNotificationBar !!!!!");
    }

    public void setActivityPageOn(boolean isActivityFront) {
        mIsActivityPageOn = isActivityFront;
    }

    @Override
    public void onAccuracyChanged(int sensor, int accuracy) {

    }
}
