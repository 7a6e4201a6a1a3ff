/*
 * Drives playback on a Cast receiver device for the app's media player, keeping a local playlist
 * and mirroring device state to a status listener, a Handler and a player fragment. Audio and
 * photos start through play(), which builds a CastMediaItem on a worker thread and loads it; video
 * is recorded by play() and then started by startPlayContent(), which picks a quality, builds the
 * item and sends it at a position taken from the fragment. Callbacks from the cast manager arrive
 * in the inner listener, which updates the cached status, the end-of-media flag and the refresh
 * timer, and calls next() when media ends. The cast manager is fetched on first use, which also
 * registers the listener and loads the MIME table. The file type, VideoInfo, folder path and admin
 * flag are static and shared by all instances, and the file type must be set before play, next or
 * previous, since each branches on it.
 */
package com.zendavel.qsyncpro.mediaplayer.component;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaStatus;
import com.zendavel.chromecast.CastMediaItem;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.chromecast.MediaCastListenerImpl;
import com.zendavel.media.MultiZoneParam;
import com.zendavel.media.QnapPlayListPlayerFragment;
import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qsyncpro.common.videoplaybackprocess.VideoPlaybackProcess;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.filestation.CgiResult;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_EncodeStringHelper;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

import org.talraren.filemanager.util.FileUtils;
import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

public class ChromecastController implements MediaPlayerInterface {

    /**
     * Pixel sizes for thumbnail URLs; the URL methods below request the medium size.
     */
    public static final int THUMBNAIL_SIZE_SMALL = 80;
    public static final int THUMBNAIL_SIZE_MEDIUM = 640;
    /**
     * Codes for multiZoneStatus. play() and the end-of-media restart set MultiZonePlay, and
     * pause() sets MultiZonePause. The video metadata callback skips its playing update while the
     * state is MultiZoneStop.
     */
    public static final int MultiZoneIdle = 0;
    public static final int MultiZonePlay = 1;
    public static final int MultiZonePause = 2;
    public static final int MultiZonePlayEnd = 3;
    public static final int MultiZoneStop = 4;
    private int multiZoneStatus = 0;

    private static final String TAG = "ChromecastController - ";
    private static final int RETRY_COUNT_DEFAULT = 3;
    private Context mContext;
    /**
     * Static, so every instance shares it. generateVideoQuality reads it, together with mIsAdmin,
     * when building the resolution table.
     */
    private static String mCurrentFolderPath = "";
    private static String mIsAdmin = "";
    private static String mMediaMime = "";
    /**
     * Static. setVideoInfo sets it and changeVideoSource replaces it. refreshCastMediaItem reads
     * its URL and MIME type for video, so it must be set before a video item is built.
     */
    private static VideoInfo mVideoInfo;
    /**
     * Static, so a type set through one instance steers all of them. play, next, previous,
     * refreshCastMediaItem and the listener callbacks branch on it.
     */
    private static int currentPlaybackFileType;
    /**
     * Created with the field, so the same listener object is registered by init, registered again
     * each time a cast item is built, and removed by release.
     */
    private MediaCastListenerImpl mMediaCastListenerImpl = new MediaChromecastListener();
    private ChromeCastManager mCastManager = null;
    private MimeTypes mMimeTypes;
    private int mContentType = 0;                                                                       //播放檔案的類型 local file or cloud file
    private FileItem mCurrentPlaybackFile = null;
    private ArrayList<FileItem> mAudioList = new ArrayList<>();
    /**
     * Receives the CHROMECAST_* messages from the listener. When it is null, connect and
     * remote-invoke events also skip their PREPARING status update.
     */
    private Handler mHandlerCallback = null;
    private QnapPlayListPlayerFragment mPlayerFragment = null;
    private AudioErrorListener mAudioPlayerErrorListener = null;
    private MediaPlayerStatusListener mAudioPlayerStatusListener = null;
    /**
     * Cached status reported to the status listener. It follows local calls and device callbacks
     * and can differ from the device's own state, which isPlaying reads instead.
     */
    private int mAudioPlayerStatus = MediaPlayerDefineValue.PLAYER_STATUS_NONE;
    private int mCurrentLoopStatus = MediaPlayerDefineValue.LOOP_ALL;                                   //Loop mode
    private int mCurrentShuffleStatus = MediaPlayerDefineValue.SHUFFLE_OFF;                             //shuffle mode
    private int mVolume = 50;                                                                           //目前Chromecast裝置的聲音大小
    /**
     * Last position in ms reported by updateSeekbar. getCurrentPosition returns it for non-video
     * files when no seek is pending.
     */
    private int mLastPlayedTime = 0;
    /**
     * Seek position in ms requested through play(file, pos) that the device has not reported yet;
     * -1 means none. updateSeekbar and the end-of-media restart in play() set it back to -1.
     */
    private int mPlayThenSeekPos = -1;
    private boolean mIsFromStart = false;                                                                 //是否從頭開始撥放
    private boolean mEndReached = false;                                                                //是否是撥放結束的狀態
    private boolean mDisconnectToResetCastManager = false;
    private String mServerId = "";
    private QCL_Session mSession = null;
    private Activity mActivity = null;

    /**
     * Quality labels shown by the fragment, and the selected index. generateVideoQuality rebuilds
     * both, and onSelectQualityItem updates the index.
     */
    protected String[] mQualityList = null;
    protected int mQualityListIndex = 0;

    /**
     * Last URL switched to by processQualityChange. Choosing a quality that yields the same URL
     * leaves playback as it is.
     */
    private String mMediaPreviousUrl = "";
    private String mMediaUrl = "";
    protected String mMediaTitle = "";
    /**
     * Duration in ms of a local video, taken from the item's seconds value in
     * refreshCastMediaItem. getVideoDuration returns it for local content.
     */
    private long mLocalMediaDuration = 0;
    private long mVideoDuration = 0;
    /**
     * Set by addToPlayList so that the next generateVideoQuality keeps the current VideoInfo
     * instead of switching to the last quality entry; that call then clears it.
     */
    private boolean mFirstItem = false;
    /**
     * Only next and previous set it, and only for non-audio files; getSlideDirection returns it.
     */
    private int slideDirection = 0;

    /**
     * Retries left for loading video media; sendMediaToChromecast counts it down and resets it.
     */
    private int mRetryCount = RETRY_COUNT_DEFAULT;
    /**
     * Built with the creating thread's looper. A retry message sends the video media again only
     * when it is handled on the main thread; on any other looper it is dropped.
     */
    private Handler RetryLoadMediaHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                sendMediaToChromecast(mIsFromStart);
            }
        }
    };

    /**
     * Bound to the looper of the thread that constructs the controller, so processQualityChange
     * runs there even though onSelectQualityItem posts from a worker thread. The message carries
     * the quality index in arg1 and the play time in ms, boxed as a Long, in obj.
     */
    private Handler mQualityChangeHandler = new Handler(Looper.myLooper()) {
        public void handleMessage(android.os.Message msg) {
            int selectedIndex = msg.arg1;
            long playTime = (long) msg.obj;
            processQualityChange(selectedIndex, playTime);
        }
    };

    /**
     * Only stores the context. The cast manager is not fetched until the first method that needs
     * it.
     */
    public ChromecastController(Context context) {
        this.mContext = context;
    }

    /**
     * @return ChromeCastManager
     */
    private ChromeCastManager getChromeCastManager(Context context) {
        // The first call stores the manager before init and getMimeTypes run. Their own calls back
        // into this method therefore see a non-null manager and do not recurse.
        if (mCastManager == null) {
            mCastManager = QsyncApplication.getCastManager(context);
            init();
            getMimeTypes();
        }
        return mCastManager;
    }

    /**
     * Must be set before video playback, because sendMediaToChromecast and
     * updatePlayerButtonStatus call it unconditionally. Other video paths use it for the play time
     * and for UI state.
     */
    public void setPlayerFragment(QnapPlayListPlayerFragment fragment) {
        this.mPlayerFragment = fragment;
    }

    /**
     * The activity supplies the content resolver in refreshVideoInfo, the dialog host in
     * checkVideoStationEnable and the context for quality URLs in processQualityChange.
     */
    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }


    @Override
    public void initController() {
    }

    @Override
    public void initStatus() {

    }

    @Override
    public void deinitStatus() {

    }

    @Override
    public FileItem getCurrentPlaybackFile() {
        DebugLog.log("SystemConfig -  chromecast >>>>>>getCurrentPlaybackFile");
        // With nothing selected and the status none or stopped, the first playlist entry
        // becomes current.
        if (mCurrentPlaybackFile == null && mAudioList.size() > 0 && (mAudioPlayerStatus == MediaPlayerDefineValue.PLAYER_STATUS_NONE || mAudioPlayerStatus  == MediaPlayerDefineValue.PLAYER_STATUS_STOP)) {
            mCurrentPlaybackFile = mAudioList.get(0);
        }
        return mCurrentPlaybackFile;
    }


    @Override
    public String getCurrentPlaybackPath() {
        return null;
    }

    @Override
    public String getCurrentPlaybackTitle() {
        return null;
    }


    /**
     * After an end or a stop (mEndReached), play() does not resume. It reloads the current file
     * from position 0 through getMediaInfo on a worker thread.
     */
    @Override
    public void play() {
        DebugLog.log(TAG + "play()");
        if (mEndReached) {
            updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PREPARING);
            // Clears both position fields, so getCurrentPosition reports 0 for non-video files
            // until the device sends a new position.
            mLastPlayedTime = 0;
            mPlayThenSeekPos = -1;
            multiZoneStatus = ChromecastController.MultiZonePlay;
            getMediaInfo(mCurrentPlaybackFile, 0);
        } else {
            // Sends play only when the device is not already playing, and restarts the refresh
            // timer, which seek cancels.
            if (getChromeCastManager(mContext).getPlayerState() != MediaStatus.PLAYER_STATE_PLAYING) {
                getChromeCastManager(mContext).play();
                getChromeCastManager(mContext).startRefreshTimer();
            }
        }
    }

    @Override
    public void play(FileItem fileItem) {
        play(fileItem, 0);
    }


    /**
     * A seekPos of 0 or less marks the request as from-start; sendMediaToChromecast later uses
     * that to load video at 0. A null item changes only that flag.
     */
    @Override
    public void play(FileItem fileItem, int seekPos) {
        if (seekPos <= 0) {
            mIsFromStart = true;
        } else {
            mIsFromStart = false;
        }

        if (fileItem != null) {
            DebugLog.log(TAG + "play() fileItem: " + fileItem.getName() + "seekPos: " + seekPos);
            this.mPlayThenSeekPos = seekPos;
            mCurrentPlaybackFile = fileItem;
            multiZoneStatus = ChromecastController.MultiZonePlay;

            // For video this only records the item and seek position. Nothing is loaded
            // here; startPlayContent does the video path.
            if (currentPlaybackFileType != MediaPlayerDefineValue.FILE_TYPE_VIDEO) {
                getMediaInfo(fileItem, seekPos);
            }
        }
    }

    /**
     * Load the file's media info on a worker thread and send it to the cast device
     */
    private void getMediaInfo(final FileItem fileItem, final int seekPos) {
        // Runs off the calling thread. For a remote path the file's media stat is first fetched
        // through ListController with the session and the current folder; then the cast item is
        // built and loaded. Any exception is only logged, including the one a null item causes, so
        // a failure leaves the status at whatever was last set.
        new Thread(new Runnable() {
            public void run() {
                try {
                    mCurrentPlaybackFile = fileItem;
                    if (!CommonResource.isLocalFile(fileItem.getPath()))
                    {
                        ListController.getMediaFileStat(mContext, mSession, CommonResource.getCurrentFolderPath(), null, fileItem);
                    }

                    refreshCastMediaItem(fileItem);

                    // Cleared before loading, so the next play() resumes instead of reloading;
                    // updateSeekbar and stop can set it again.
                    mEndReached = false;

                    // Photos always load at position 0, ignoring seekPos.
                    if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_PHOTO) {
                        getChromeCastManager(mContext).loadMedia(true, 0);
                    } else {
                        getChromeCastManager(mContext).loadMedia(true, seekPos);
                    }

                    // Restarted after each load, because seek, reset and resetPlayerStatus cancel
                    // it.
                    getChromeCastManager(mContext).startRefreshTimer();

                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        }).start();
    }

    @Override
    public void pause() {
        // Reports PAUSED at once rather than waiting for the device. updateMediaStatus then finds
        // the status already set and does not notify again.
        getChromeCastManager(mContext).pause();
        multiZoneStatus = ChromecastController.MultiZonePause;
        updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PAUSED);
    }


    @Override
    public void stop() {
        DebugLog.log(TAG + "stop()");
        // stopMediaPlayer also marks the end as reached, so the next play() reloads from 0.
        stopMediaPlayer();
    }


    @Override
    public void previous() {
        mIsFromStart = true;
        // indexOf matches by equals, while the playlist add and delete methods match the current
        // item by reference. A result of -1 means the current item is not in the list.
        int index = mAudioList.indexOf(mCurrentPlaybackFile);
        if (mAudioList.size() > 0 && index == mAudioList.size()) {
            DebugLog.log(TAG + "cannot find correct index");
        }
        DebugLog.log(TAG + "Current Audio Index: " + index);
        if (mCurrentPlaybackFile != null && mCurrentPlaybackFile.getName() != null) {
            DebugLog.log(TAG + "Current Audio File: " + mCurrentPlaybackFile.getName());
            DebugLog.log(TAG + "Audio List Size: " + mAudioList.size());
        }

        FileItem playItem = null;

        // Audio uses the repeat and shuffle modes. LOOP_SINGLE replays the same entry, and
        // SHUFFLE_ON picks at random, possibly the same entry. At the start of the list, LOOP_ALL
        // wraps to the last entry; any other mode reports PLAYER_STATUS_STOP and plays nothing.
        if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_AUDIO) {
            if (mCurrentLoopStatus == MediaPlayerDefineValue.LOOP_SINGLE) {
                playItem = (index >= 0) ? mAudioList.get(index) : mCurrentPlaybackFile;
            } else {
                if (mCurrentShuffleStatus == MediaPlayerDefineValue.SHUFFLE_ON) {
                    playItem = mAudioList.get(getRandomIndex());
                } else {
                    // Example with three entries: index 2 plays entry 1, and index 0 under
                    // LOOP_ALL wraps to entry 2. A current item that is not in the list (index -1)
                    // takes the same wrap-or-stop path as index 0.
                    if (index - 1 >= 0) {
                        playItem = mAudioList.get(index - 1);
                    } else {
                        if (mCurrentLoopStatus != MediaPlayerDefineValue.LOOP_ALL) {
                            updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_STOP);
                            return;
                        } else {
                            playItem = mAudioList.get(mAudioList.size() - 1);
                        }
                    }
                }
            }
        } else {
            // Photos and video step back without wrapping or loop modes and record the new current
            // item here. At the first entry playItem stays null, so play(null) below loads nothing
            // and only sets mIsFromStart.
            if (index - 1 >= 0) {
                playItem = mAudioList.get(index - 1);
                //Record currentPlaybackFile
                mCurrentPlaybackFile = playItem;
                slideDirection = 2; // previous
            } else {
                slideDirection = 0; // current
            }
        }

        if (playItem != null) {
            DebugLog.log(TAG + "Previous Audio File: " + playItem.getName());
        }
        play(playItem);
    }


    @Override
    public void next() {
        mIsFromStart = true;
        // Same lookup as in previous(): equals-based, with -1 when the current item is not listed.
        int index = mAudioList.indexOf(mCurrentPlaybackFile);
        if (mAudioList.size() > 0 && index == mAudioList.size()) {
            DebugLog.log(TAG + "cannot find correct index");
        }
        DebugLog.log(TAG + "Current Audio Index: " + index);
        if (mCurrentPlaybackFile != null && mCurrentPlaybackFile.getName() != null) {
            DebugLog.log(TAG + "Current Audio File: " + mCurrentPlaybackFile.getName());
            DebugLog.log(TAG + "Audio List Size: " + mAudioList.size());
        }

        FileItem playItem = null;

        // Audio uses the repeat and shuffle modes. LOOP_SINGLE replays the same entry, and
        // SHUFFLE_ON picks at random. At the end of the list, LOOP_ALL wraps to the first entry;
        // any other mode reports PLAYER_STATUS_STOP and stops advancing.
        if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_AUDIO) {
            if (mCurrentLoopStatus == MediaPlayerDefineValue.LOOP_SINGLE) {
                playItem = (index >= 0) ? mAudioList.get(index) : mCurrentPlaybackFile;
            } else {
                if (mCurrentShuffleStatus == MediaPlayerDefineValue.SHUFFLE_ON) {
                    playItem = mAudioList.get(getRandomIndex());
                } else {
                    // Example with three entries: index 0 plays entry 1, and index 2 under
                    // LOOP_ALL wraps to entry 0. A current item that is not in the list (index -1)
                    // plays entry 0.
                    if (index < mAudioList.size() - 1) {
                        playItem = mAudioList.get(index + 1);
                    } else {
                        if (mCurrentLoopStatus != MediaPlayerDefineValue.LOOP_ALL) {
                            updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_STOP);
                            return;
                        } else {
                            playItem = mAudioList.get(0);
                        }
                    }
                }
            }
        } else {
            // Non-audio files advance without wrapping. At the last entry nothing is played and
            // slideDirection returns to 0. onMediaPlayEnd also reaches this path, so a photo or
            // video list does not go past its last entry.
            if (index + 1 < mAudioList.size()) {
                playItem = mAudioList.get(index + 1);
                //Record currentPlaybackFile
                mCurrentPlaybackFile = playItem;
                slideDirection = 1; // next
            } else {
                slideDirection = 0; // current
            }
        }

        if (playItem != null) {
            DebugLog.log(TAG + "Next Audio File: " + playItem.getName());
        }
        play(playItem);
    }

    @Override
    public void reset() {
        mCurrentPlaybackFile = null;
        clearPlaylist();
        // Clear the playlist first, then the device-side media state, then stop the refresh timer
        // before reporting no status.
        getChromeCastManager(mContext).clearMediaState();
        getChromeCastManager(mContext).cancelRefreshTimer();
        updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_NONE);
    }

    @Override
    public void release() {
        // Resets playback first, then unregisters the listener object that init registered.
        reset();
        if (null != getChromeCastManager(mContext)) {
            getChromeCastManager(mContext).removeCastListener(mMediaCastListenerImpl);
        }
    }

    @Override
    public int getMaxVolume() {
        // Volume uses a 0 to 100 scale. setVolume clamps to it, and mVolume starts at 50.
        return 100;
    }

    @Override
    public void setRepeatMode(int mode) {
        // Only stored. next and previous read it at the next track change, and only for audio.
        mCurrentLoopStatus = mode;
    }


    @Override
    public void setShuffleMode(int mode) {
        // Only stored. Like the repeat mode, it is read only by the audio branches of next and
        // previous.
        mCurrentShuffleStatus = mode;
    }


    @Override
    public void setPlayerStatusListener(MediaPlayerStatusListener listener) {
        mAudioPlayerStatusListener = listener;
    }


    @Override
    public void setErrorListener(AudioErrorListener listener) {
        mAudioPlayerErrorListener = listener;
    }


    public void updateVideoFragment() {
        if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO) {
            DebugLog.log("0331 updateVideoFragment XDDDDD  ");
        }
    }


    /**
     * Sets mMediaTitle for video from mMediaUrl. For local content (mContentType 1), a content:
     * URI is resolved through the activity's content resolver, a file:/ URL uses the current
     * item's name, and any other URL uses the text after its last slash. Cloud content uses the
     * current item's name, but only once VideoInfo is set.
     */
    private void refreshVideoInfo() {
        DebugLog.log(TAG + "refreshVideoInfo");
        if (mContentType == 1) {
            if (mMediaUrl.contains(ContentResolver.SCHEME_CONTENT + ":")) {
                Uri playUri = Uri.parse(mMediaUrl);
                String filename = CommonResource.getFilePathFromContentUri(playUri, mActivity.getContentResolver());
                mMediaTitle = CommonResource.getFileNameByUri(playUri, mActivity.getContentResolver());
                String folderPath = CommonResource.getFolderPath(mMediaUrl);
            } else if (mMediaUrl.contains(ContentResolver.SCHEME_FILE + ":/")) {
                if (mCurrentPlaybackFile != null) {
                    mMediaTitle = mCurrentPlaybackFile.getName();
                    String folderPath = mCurrentPlaybackFile.getOriginalPath();
                }
            } else {
                // Example: in "/v/clip.mp4" the last slash is at 2, giving "clip.mp4". A URL whose
                // only slash is at 0 keeps the previous title.
                int index = mMediaUrl.lastIndexOf("/");
                if (index > 0) {
                    mMediaTitle = mMediaUrl.substring(index + 1, mMediaUrl.length());
                }
                String folderPath = CommonResource.getFolderPath(mMediaUrl);
            }
        } else {
            if (mVideoInfo != null) {
                mMediaTitle = mCurrentPlaybackFile.getName();
            }
        }
        DebugLog.log(TAG + "refreshVideoInfo mMediaUrl:" + mMediaUrl);
    }

    @Override
    public void switchMultiZone() {
        // Re-reads the device volume into mVolume, which startPlayContent passes to the fragment
        // in MultiZoneParam.
        mVolume = (int) getChromeCastManager(mContext).getDeviceVolume();

        if (mPlayerFragment != null) {
            mPlayerFragment.showControlBarLayout(true);
        }
    }

    /**
     * Video entry point, and the order matters. generateVideoQuality may replace VideoInfo through
     * changeVideoSource, refreshVideoInfo then sets the title, and refreshCastMediaItem reads the
     * final VideoInfo URL; swapping these would cast an older source. The fragment is then told to
     * play the same URL and title.
     */
    public void startPlayContent() {
        updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PREPARING);
        generateVideoQuality(mCurrentPlaybackFile);
        refreshVideoInfo();

        refreshCastMediaItem(mCurrentPlaybackFile);
        DebugLog.log("0408 startPlayContent title:" + mMediaTitle);
        DebugLog.log("0408 startPlayContent mMediaUrl:" + mMediaUrl);

        if (mAudioPlayerStatusListener != null) {
            mAudioPlayerStatusListener.updateMediaTitle(mMediaTitle);
            mAudioPlayerStatusListener.updateButtonStatus();
            mAudioPlayerStatusListener.updatePlayListStatus();
        }

        if (mPlayerFragment != null) {
            long length = getVideoDuration(mCurrentPlaybackFile);
            long playTime = mPlayerFragment.getPlayTime();
            DebugLog.log("0408 startPlayContent chromecast length:" + length);
            DebugLog.log("0408 startPlayContent chromecast playTime:" + playTime);
            DebugLog.log("0408 startPlayContent chromecast mMediaTitle:" + mMediaTitle);
            // MultiZoneParam takes the length in ms, the fragment's current play time and the
            // cached device volume.
            MultiZoneParam param = new MultiZoneParam(length, playTime, mVolume);
            mPlayerFragment.showControlBarLayout(true);
            mPlayerFragment.playLocation(mMediaUrl, mMediaTitle, mQualityList, mQualityListIndex, param);
        }


        // When the device application is not connected, only the fragment is updated here.
        if (getChromeCastManager(mContext).isApplicationConnected()) {
            sendMediaToChromecast(mIsFromStart);
        }
    }

    /**
     * Takes the load position from the fragment: 0 when starting over, which also resets the
     * fragment's multi-zone time, otherwise its play time. After an end the position is one second
     * earlier, with a floor of 0; for example 90000 ms becomes 89000 and 600 ms becomes 0.
     * mPlayerFragment must be non-null.
     */
    public void sendMediaToChromecast(boolean isFromStart) {
        DebugLog.log("0408 sendMediaToChromecast() fromStart:" + isFromStart);

        long videoPlayTime = 0;
        if (!isFromStart) {
            videoPlayTime = mPlayerFragment.getPlayTime();
        } else {
            mPlayerFragment.updateMultiZonePlayTime(0);
        }

        if (mEndReached) {
            videoPlayTime = mPlayerFragment.getPlayTime() - 1000;
            if (videoPlayTime < 0) {
                videoPlayTime = 0;
            }
        }

        DebugLog.log("408 sendMediaToChromecast() videoPlayTime:" + videoPlayTime);
        // On a failed load, a retry is scheduled through RetryLoadMediaHandler after 1 s while
        // mRetryCount is 0 or more. From the default of 3, retries run at counts 3, 2, 1 and 0,
        // four in all. The fifth failure finds -1, schedules nothing and restores 3, as any
        // success does. Retries re-read mIsFromStart rather than this argument.
        if (!getChromeCastManager(mContext).loadMedia(true, videoPlayTime) && mRetryCount >= 0) {
            RetryLoadMediaHandler.sendEmptyMessageDelayed(0, 1000);
            mRetryCount = mRetryCount - 1;
        } else {
            mRetryCount = RETRY_COUNT_DEFAULT;
        }
    }

    @Override
    public void setVolume(int volume) {
        // Example: 150 is sent as 100 and -5 as 0. mVolume itself changes only when the device
        // reports the new value through onVolumeChanged.
        if (volume > getMaxVolume()) {
            volume = getMaxVolume();
        } else if (volume < 0) {
            volume = 0;
        }
        getChromeCastManager(mContext).setVolume(volume);
    }


    @Override
    public int getRepeatMode() {
        return mCurrentLoopStatus;
    }


    @Override
    public int getShuffleMode() {
        return mCurrentShuffleStatus;
    }


    @Override
    public long seek(long position) {
        // Cancels the refresh timer before seeking. It is started again by play() or a later
        // metadata callback, not here. The method always returns 0, not the new position.
        getChromeCastManager(mContext).cancelRefreshTimer();
        getChromeCastManager(mContext).seek(position);
        return 0;
    }


    @Override
    public int getPlayerStatus() {
        return mAudioPlayerStatus;
    }


    @Override
    public int getDuration() {
        int duration = -1;

        // Prefers the item's duration string, given in seconds; for example "245" gives 245000 ms.
        // An empty string falls back to the duration stored in the cast manager. A non-numeric
        // string makes Integer.valueOf throw NumberFormatException.
        if (mCurrentPlaybackFile != null && !mCurrentPlaybackFile.getDuration().equals("")) {
            duration = Integer.valueOf(mCurrentPlaybackFile.getDuration()) * 1000;//Second to msec
        } else {
            duration = (int) getChromeCastManager(mContext).getMediaDuration();
        }

        return duration;
    }


    @Override
    public int getCurrentPosition() {
        long seektime = 0;
        // Video positions come from the fragment: one second earlier after the end, with a floor
        // of 0, as in sendMediaToChromecast, and 0 without a fragment. For other files a pending
        // seek wins over the last reported position; after play(file, 30000) this returns 30000
        // until the first updateSeekbar.
        if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO) {
            seektime = mPlayerFragment != null ? mPlayerFragment.getPlayTime() : 0;
            if (mEndReached) {
                seektime = mPlayerFragment != null ? mPlayerFragment.getPlayTime() - 1000 : 0;
                seektime = seektime >= 0 ? seektime : 0;
            }
        } else {
            seektime = (mPlayThenSeekPos > 0) ? mPlayThenSeekPos : mLastPlayedTime; // msec
        }
        return (int) seektime;
    }


    @Override
    public int getUrlCurrentOffset() {
        return -1;
    }


    @Override
    public long getPositionWithAppendOffset() {
        return 0;
    }


    @Override
    public int getCurrentVolume() {
        // Reads the device volume on every call rather than the cached mVolume.
        return (int) getChromeCastManager(mContext).getDeviceVolume();
    }


    @Override
    public long getDurationWithAppendOffset() {
        return 0;
    }


    @Override
    public ArrayList<FileItem> getPlaylist() {
        // Returns the live list, not a copy, so changes the caller makes affect next, previous and
        // deletion.
        return mAudioList;
    }

    @Override
    public void clearPlaylist() {
        // Also drops the current item, so getCurrentPlaybackFile can later fall back to the first
        // entry of a new list.
        if (mAudioList != null) {
            mAudioList.clear();
        }
        mCurrentPlaybackFile = null;
    }


    @Override
    public void changeAudioListData(int position, FileItem item) {
        if (mAudioList != null) {
            // Replaces the entry in place; the position must be inside the list or ArrayList.set
            // throws. Replacing the current item does not update mCurrentPlaybackFile, so later
            // reference matches do not find the new object.
            mAudioList.set(position, item);
        }
    }


    @Override
    public void addPlaylistItems(ArrayList<FileItem> playlist, int mode) {
        // Mode 1 inserts right after the current item, found by reference; mode 0 inserts at the
        // front; any other mode appends. Example with A,B,C and one new item X: current B inserts
        // at 2, giving A,B,X,C. Current C asks for Integer.MAX_VALUE, which addToPlayList clamps
        // to the end. A current item not in the list gives index -1 and inserts at the front.
        synchronized (this) {
            int index = -1;

            if (mode == 1) {
                if (mAudioList != null) {
                    if (mCurrentPlaybackFile != null) {
                        for (int i = 0; i < mAudioList.size(); i++) {
                            if (mCurrentPlaybackFile == mAudioList.get(i)) {
                                index = i;
                                break;
                            }
                        }
                    }
                    if (index + 1 < mAudioList.size()) {
                        addToPlayList(playlist, index + 1);
                    } else if (mAudioList.size() == 0) {
                        addToPlayList(playlist, 0);
                    } else {
                        addToPlayList(playlist, Integer.MAX_VALUE);
                    }
                }
            } else if (mode == 0) {
                addToPlayList(playlist, 0);
            } else {
                addToPlayList(playlist, Integer.MAX_VALUE);
            }
            // Listeners are told of the queue change once per call, after the insert and while the
            // lock is still held.
            notifyChange(MediaPlayerDefineValue.NOTIFY_QUEUE_CHANGED);
        }
    }


    @Override
    public void deletePlaylistItems(ArrayList<FileItem> playlist) {
        // Removes every entry that is the same object as a given item, scanning from the end so
        // removals do not shift indices still to be checked. Deleting the current item plays the
        // entry that moved into its place: deleting B from A,B,C plays C, and deleting C wraps to
        // A. If the list becomes empty, playItem stops the device.
        synchronized (this) {
            if (playlist != null && playlist.size() > 0) {
                for (FileItem item : playlist) {
                    for (int i = mAudioList.size() - 1; i >= 0; i--) {
                        if (item == mAudioList.get(i)) {
                            mAudioList.remove(i);

                            if (item == mCurrentPlaybackFile) {
                                playItem(i);
                            }
                        }
                    }
                }
            }
            // An empty list also clears the current item, so a deleted file does not stay current.
            if (mAudioList.size() == 0) {
                clearPlaylist();
            }
        }
    }


    @Override
    public boolean isPlaying() {
        boolean isPlaying = false;
        // Asks the device directly. A paused or buffering device gives false whatever
        // mAudioPlayerStatus holds.
        if (getChromeCastManager(mContext).getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
            isPlaying = true;
        } else {
            isPlaying = false;
        }
        return isPlaying;
    }


    @Override
    public int getPlayBackStatus() {
        return 0;
    }

    @Override
    public void connectDevice(String routeId, String routeName) {

    }

    @Override
    public void disconnectDevice(String routeId, String routeName) {

    }

    @Override
    public boolean isPlayerStatusReady() {
        return true;
    }

    @Override
    public boolean isNowPlayinglistReady() {
        return true;
    }


    @Override
    public void setHandlerCallback(Handler handlerCallback) {
        mHandlerCallback = handlerCallback;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Update player button status
     * <p>
     * status play status
     */
    private void updatePlayerButtonStatus(int status) {
        // Forwards only the paused and playing device states; any other state leaves the
        // fragment's buttons as they were. Needs a non-null fragment.
        if (status == MediaStatus.PLAYER_STATE_PAUSED) {
            mPlayerFragment.setPlayerState(MediaStatus.PLAYER_STATE_PAUSED);
        } else if (status == MediaStatus.PLAYER_STATE_PLAYING) {
            mPlayerFragment.setPlayerState(MediaStatus.PLAYER_STATE_PLAYING);
        }
    }

    /**
     * Chromecast 初始化
     */
    private void init() {
        // Caches the device volume for MultiZoneParam and registers the listener. It is reached
        // only from the first call of getChromeCastManager.
        mVolume = (int) getChromeCastManager(mContext).getDeviceVolume();

        //設定撥放狀態Listener
        getChromeCastManager(mContext).setCastListener(mMediaCastListenerImpl);
    }


    protected void setPlaybackStatus(int status) {

        if (mPlayerFragment == null) {
            return;
        }

        // Maps a status to a fragment state code; video uses a shifted mapping, e.g.
        // status 1 gives 2 for video and 1 otherwise. Does nothing without a fragment.
        switch (status) {
            // Status values that match none of these cases leave the fragment unchanged.
            // PLAYER_STATUS_NONE sends 24 for every file type.
            case MediaPlayerDefineValue.PLAYER_STATUS_NONE:
                mPlayerFragment.setPlayerState(24);
                break;

            case MediaPlayerDefineValue.PLAYER_STATUS_PLAYING:
                if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO) {
                    mPlayerFragment.setPlayerState(2);
                } else {
                    mPlayerFragment.setPlayerState(1);
                }
                break;

            case MediaPlayerDefineValue.PLAYER_STATUS_PAUSED:
                if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO) {
                    mPlayerFragment.setPlayerState(3);
                } else {
                    mPlayerFragment.setPlayerState(2);
                }
                break;

            case MediaPlayerDefineValue.PLAYER_STATUS_IDLE:
                if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO) {
                    mPlayerFragment.setPlayerState(1);
                } else {
                    mPlayerFragment.setPlayerState(24);
                }
                break;

        }
    }

    /**
     * Builds the quality list from VideoPlayBackUtil's resolution table for the file, using the
     * static admin flag, folder path and VideoInfo. An empty table clears both the list and the
     * index.
     */
    private void generateVideoQuality(FileItem fileItem) {
        DebugLog.log(TAG + "generateVideoQuality");
        ArrayList arrayChoiceList = VideoPlayBackUtil.getVideoResolutionTable(mActivity, mSession, mIsAdmin, mCurrentFolderPath, fileItem, mVideoInfo);
        DebugLog.log(TAG + "generateVideoQuality arrayChoiceList size:" + arrayChoiceList.size());

        if (arrayChoiceList.size() > 0) {
            mQualityList = VideoPlayBackUtil.convertToQualityList(arrayChoiceList);
        } else {
            this.mQualityList = null;
            this.mQualityListIndex = 0;
        }

        // Unless the playlist was just filled (mFirstItem), the last entry's playback process
        // becomes the source, which replaces VideoInfo. With one entry the index is 0; otherwise
        // VideoPlayBackUtil picks it from the VideoInfo as it stands after that switch.
        if (mQualityList != null) {
            if (mFirstItem) {
                mFirstItem = false;
            } else {
                changeVideoSource(mQualityList.length - 1);
            }
            if (mQualityList.length == 1) {
                this.mQualityListIndex = 0;
            } else {
                this.mQualityListIndex = VideoPlayBackUtil.getSelectResolutionIndex(mVideoInfo, mQualityList);
            }
        }
        DebugLog.log(TAG + "generateVideoQuality mQualityListIndex:" + mQualityListIndex);
    }

    /**
     * Looks up the playback process for the quality index, runs it with stream processing disabled
     * and takes its VideoInfo as the new static VideoInfo. refreshCastMediaItem and
     * processQualityChange then read that VideoInfo. An index with no process changes nothing.
     */
    private void changeVideoSource(int index) {
        DebugLog.log(TAG + "changeVideoSource index:" + index);
        VideoPlaybackProcess videoProcess = VideoPlayBackUtil.getVideoPlaybackProcessMap().get(index);
        if (videoProcess != null) {
            DebugLog.log(TAG + "videoProcess is not null");
            videoProcess.enableStreamProcess(false);
            videoProcess.process();
            mVideoInfo = videoProcess.getVideoInfo();
        } else {
            DebugLog.log(TAG + "videoProcess is null");
        }
    }

    private String getPhotoMimeaType(final String path) {
        MimeTypes mimeTypes = null;

        MimeTypeParser mtp = new MimeTypeParser();
        XmlResourceParser in = mContext.getResources().getXml(R.xml.mimetypes);

        try {
            mimeTypes = mtp.fromXmlResource(in);
        } catch (XmlPullParserException e) {
            DebugLog.log(e);
        } catch (IOException e) {
            DebugLog.log(e);
        } finally {
            in.close();
        }

        if (mimeTypes != null) {
            return mimeTypes.getMimeType(path);
        }

        return "image/*";
    }

    /**
     * Builds the CastMediaItem for the file and hands it to the cast manager. Along the way it
     * sets mCurrentPlaybackFile and mMediaTitle, mContentType for non-video files, and mMediaUrl
     * for video. getMediaInfo, startPlayContent and processQualityChange call it before each load.
     * An exception is logged and skips the rest, so the manager keeps the item it had.
     */
    private void refreshCastMediaItem(FileItem item) {
        if (item == null) return;
        try {
            mCurrentPlaybackFile = item;
            // For video, mContentType stays as set through setContentType. Other types derive it
            // from the path: 0 for remote, 1 for local.
            if (currentPlaybackFileType != MediaPlayerDefineValue.FILE_TYPE_VIDEO) {
                if (!CommonResource.isLocalFile(mCurrentPlaybackFile.getPath())) {
                    mContentType = 0;
                } else {
                    mContentType = 1;
                }
            }
            String title;
            // A null or empty title falls back to the file name, and that string is also what the
            // MIME lookup below uses.
            if (mCurrentPlaybackFile.getTitle() == null || (mCurrentPlaybackFile.getTitle() != null && mCurrentPlaybackFile.getTitle().equals(""))) {
                title = mCurrentPlaybackFile.getName();
            } else {
                title = mCurrentPlaybackFile.getTitle();
            }

            String url = mCurrentPlaybackFile.getPath();
            if (mMimeTypes == null) {
                getMimeTypes();
            }
            String mime = (mMimeTypes != null) ? mMimeTypes.getMimeType(title) : null;
            mMediaTitle = title;
            if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO) {
                String localMime = mVideoInfo.getMimeType();
                if (localMime == null || localMime.isEmpty()) {
                    localMime = mMediaMime;
                }

                mime = (localMime == null || localMime.isEmpty()) ? "video/*" : localMime;
                mMediaUrl = mVideoInfo.getMediaURL();
                url = mMediaUrl;

            } else if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_PHOTO) {

                // Photos cast a download URL chosen by SystemConfig.VIEW_PHOTO_RULE instead of the
                // item path.
                url = generateDownloadUrlByPreference(mSession, mCurrentPlaybackFile);

                mime = getPhotoMimeaType(mCurrentPlaybackFile.getName());
                if (mime == null || mime.isEmpty()) {
                    mime = "image/*";
                }

            } else {
                if (mime == null || mime.isEmpty()) {
                    mime = "audio/*";
                }
            }

            long duration = 0;

            CastMediaItem castItem = new CastMediaItem();
            castItem.setTitle(title);

            String coverUrl = "";
            // Local content is rewritten by getUrlFromTransferHttpServer with mServerId. Before
            // that, video uses the download destination path and name, photos use removeFileUrl,
            // and audio uses the local file URL. No cover image is set.
            if (mContentType == 1) {
                if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO) {
                    if (mCurrentPlaybackFile != null && !mCurrentPlaybackFile.getDuration().isEmpty()) {
                        // Seconds to ms; for example "120" becomes 120000. An empty string keeps
                        // the previous local duration.
                        mLocalMediaDuration = (Integer.valueOf(mCurrentPlaybackFile.getDuration()) * 1000);
                    }
                    mMediaUrl = SyncUtils.formatPath(mCurrentPlaybackFile.getDownloadDestPath(), mCurrentPlaybackFile.getName());
                    url = mMediaUrl;
                } else {
                    url = (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_PHOTO) ? CommonResource.removeFileUrl(url) : CommonResource.getLocalFileUrl(mCurrentPlaybackFile, false);
                }
                url = CommonResource.getUrlFromTransferHttpServer(mContext, url, mServerId);

                castItem.setFileUrl(url);

                String localMediaFilePath = mCurrentPlaybackFile.getPath() + "/" + mCurrentPlaybackFile.getName();
                // Overwrites the item's duration string with the value FileUtils reads from path
                // plus name; the duration step below then parses that value.
                mCurrentPlaybackFile.setDuration(String.valueOf(FileUtils.getLocalFileDuration(localMediaFilePath)));

                coverUrl = "";
            } else {
                if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO) {
                    if (mVideoInfo != null) {
                        mMediaUrl = mVideoInfo.getMediaURL();
                        url = mMediaUrl;
                    }
                }

                if (!url.isEmpty() && (url.startsWith("https") || url.contains("127.0.0.1"))) {
                    DebugLog.log("1. playUrl: " + url);
                    url = CommonResource.getUrlFromTransferHttpServer(mContext, url, mServerId);
                    DebugLog.log("2. playUrl: " + url);
                }

                coverUrl = MultiSelectAdapter.generateUrl(mSession, mCurrentPlaybackFile);
                castItem.setFileUrl(url);
                castItem.setImageUrl(coverUrl);
            }

            // Non-photo items set the manager's duration in ms: the item's seconds value when
            // present, otherwise getVideoDuration for video, otherwise 0.
            if (currentPlaybackFileType != MediaPlayerDefineValue.FILE_TYPE_PHOTO) {
                if (!item.getDuration().equals("")) {
                    duration = Integer.valueOf(item.getDuration()) * 1000;//Second to msec
                } else if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO) {
                    duration = getVideoDuration(item);
                }
                getChromeCastManager(mContext).setMediaDuration(duration);
            } else if (currentPlaybackFileType != MediaPlayerDefineValue.FILE_TYPE_VIDEO) {
                updateVideoFragment();
            }

            castItem.setMimeaType(mime);

            DebugLog.log(TAG + "title: " + title);
            DebugLog.log(TAG + "url: " + url);
            DebugLog.log(TAG + "mimeType: " + mime);
            DebugLog.log(TAG + "imageUrl: " + coverUrl);
            DebugLog.log(TAG + "mContentType: " + mContentType);
            getChromeCastManager(mContext).setPlayMediaContent(castItem, mContentType);

            // Non-video items report PREPARED here. Video status comes from PREPARING in
            // startPlayContent and from later device callbacks.
            if (currentPlaybackFileType != MediaPlayerDefineValue.FILE_TYPE_VIDEO) {
                updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PREPARED);
            }
            // The listener is set again on every build, not only in init.
            getChromeCastManager(mContext).setCastListener(mMediaCastListenerImpl);

        } catch (Exception e) {
            DebugLog.log("Exception: " + e.toString());
        }


    }


    /**
     * 取得原始檔案URL
     *
     * @param session
     * @param item
     * @return 原始檔案URL
     */
    @Override
    public String generatePhotoOriginalSizeDownloadUrl(QCL_Session session, FileItem item) {
        //if session is null, then the item is local file, return local file url
        if (session == null)
            return CommonResource.getLocalFileUrl(item, true);

        String urlString = "";
        try {
            // Name and path are URL-encoded as UTF-8 (a space becomes '+') before replaceBlank. A
            // non-empty search path is used instead of the target path. Any exception returns an
            // empty string.
            String fileName = QCL_EncodeStringHelper.replaceBlank(URLEncoder.encode(item.getName(), "UTF-8"));
            String targetPath = "";
            if (item.getSearchPath() != null && !item.getSearchPath().equals("")) {
                targetPath = QCL_EncodeStringHelper.replaceBlank(URLEncoder.encode(item.getSearchPath(), "UTF-8"));
            } else {
                targetPath = QCL_EncodeStringHelper.replaceBlank(URLEncoder.encode(item.getTargetPath(), "UTF-8"));
            }

            urlString = CgiResult.genUrlDownloadOneFile(session, targetPath, fileName);
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return urlString;
    }

    /**
     * 取得指定大小的縮圖URL
     *
     * @param session
     * @param item
     * @param size    thumbnail size
     * @return URL
     */
    @Override
    public String generatePhotoThumbnailDownloadUrl(QCL_Session session, FileItem item, int size) {
        return CommonResource.generateThumbUrl(session, item, size);
    }

    /**
     * 取得檔案URL位址
     *
     * @param session
     * @param item
     * @return
     */
    @Override
    public String generateDownloadUrlByPreference(QCL_Session session, FileItem item) {
        String urlString = "";
        try {
            // VIEW_PHOTO_RULE 1 gives the original file and 0 a 640-pixel thumbnail; any other
            // value leaves the URL empty.
            if (SystemConfig.VIEW_PHOTO_RULE == 1) {
                urlString = generatePhotoOriginalSizeDownloadUrl(session, item);
            } else if (SystemConfig.VIEW_PHOTO_RULE == 0) {
                urlString = generatePhotoThumbnailDownloadUrl(session, item, THUMBNAIL_SIZE_MEDIUM);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return urlString;
    }

    @Override
    public String generateThumbUrlByPreference(QCL_Session session, FileItem item) {
        String urlString = "";
        try {
            // Always the medium size, whatever the photo rule.
            urlString = generatePhotoThumbnailDownloadUrl(session, item, THUMBNAIL_SIZE_MEDIUM);
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return urlString;
    }

    @Override
    public String generateOriginalSizeDownloadUrl(QCL_Session session, FileItem item) {
        String urlString = "";
        try {
            urlString = generatePhotoOriginalSizeDownloadUrl(session, item);
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return urlString;
    }

    /**
     * The parameter shadows the field of the same name. Cloud content uses the item's seconds
     * value (for example "90" gives 90000 ms), otherwise mVideoDuration when positive, otherwise
     * 0. Local content returns mLocalMediaDuration as set by the last refreshCastMediaItem.
     */
    private long getVideoDuration(FileItem mCurrentPlaybackFile) {
        long duration = 0;

        // 0: cloud file, otherwise local file
        if (mContentType == 0) {
            if (mCurrentPlaybackFile != null) {
                if (!mCurrentPlaybackFile.getDuration().equals("")) {
                    duration = Integer.valueOf(mCurrentPlaybackFile.getDuration()) * 1000;//Second to msec
                } else if (mVideoDuration > 0) {
                    duration = mVideoDuration;
                }
            }
        } else {
            duration = mLocalMediaDuration;
        }
        return duration;
    }

    /**
     * Get Mimetypes object
     */
    private void getMimeTypes() {
        // Caches the parsed table in mMimeTypes. On failure it stays null; refreshCastMediaItem
        // calls this again before its next lookup, and a null table gives a null MIME type that
        // the file-type fallbacks replace.
        MimeTypeParser mtp = new MimeTypeParser();
        XmlResourceParser in = mContext.getResources().getXml(R.xml.mimetypes);
        try {
            mMimeTypes = mtp.fromXmlResource(in);
        } catch (XmlPullParserException e) {
            DebugLog.log(e);
        } catch (IOException e) {
            DebugLog.log(e);
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            in.close();
        }
    }



    /*
     **************************************************************************************
     * Core internal process utilities
     **************************************************************************************
     */

    /**
     * Stop play
     */
    synchronized private void stopMediaPlayer() {
        // Sets the end flag first, so a later play() reloads from 0. Stop is sent only when the
        // device is playing, paused or buffering, but STOP is reported in every case. Synchronized
        // on the controller, as the playlist methods are, so the call from deletePlaylistItems
        // re-enters the same lock.
        DebugLog.log(TAG + "stopMediaPlayer()");
        mEndReached = true;
        mLastPlayedTime = 0;
        if (getChromeCastManager(mContext).getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING ||
                getChromeCastManager(mContext).getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED ||
                getChromeCastManager(mContext).getPlayerState() == MediaStatus.PLAYER_STATE_BUFFERING)
            getChromeCastManager(mContext).stop();

        updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_STOP);
    }

    /**
     * Update player status
     * <p>
     * status play status
     */
    private void updatePlayerStatus(int status) {
        // Stores the status and notifies the listener. Every status change in this class goes
        // through here, except the direct assignments in updateMediaStatus.
        DebugLog.log("SystemConfig -  chromecastcontroll -----> updatePlayerStatus :" + status);
        mAudioPlayerStatus = status;
        if (mAudioPlayerStatusListener != null) {
            mAudioPlayerStatusListener.onPlayerStatusChanged(mAudioPlayerStatus);
        }
    }

    /**
     * Get random index
     */
    private int getRandomIndex() {
        // Uniform over the whole list, so it can repeat the current entry. An empty list makes
        // Random.nextInt throw IllegalArgumentException.
        Random rand = new Random();
        int index = rand.nextInt(mAudioList.size());
        for (int i = 0; i < mAudioList.size(); i++) {
            if (mCurrentPlaybackFile == mAudioList.get(i)) {
                break;
            }
        }
        DebugLog.log(TAG + "Random index: " + index);
        return index;
    }

    /**
     * Insert the given items into the playlist at the position
     */
    private void addToPlayList(ArrayList<FileItem> list, int position) {
        // Clamps the position to 0 through size: a negative position inserts at the front, and one
        // past the end, such as Integer.MAX_VALUE, appends. Items keep their given order; X,Y at 1
        // into A,B gives A,X,Y,B.
        int len = list.size();
        int playListlen = 0;

        if (position < 0) {
            playListlen = 0;
            position = 0;
        } else {
            if (mAudioList != null) {
                playListlen = mAudioList.size();
            }
        }

        ensurePlayListCapacity(playListlen + len);

        if (position > playListlen) {
            position = playListlen;
        }

        for (int i = 0; i < len; i++) {
            mAudioList.add(position + i, list.get(i));
        }

        // Makes the next generateVideoQuality keep the current VideoInfo.
        mFirstItem = true;
    }

    /**
     * Creates the list if it is absent and reserves room for the coming inserts; the size stays
     * the same.
     */
    private void ensurePlayListCapacity(int size) {
        if (mAudioList == null) {
            mAudioList = new ArrayList<>();
        }

        if (size > mAudioList.size()) {
            mAudioList.ensureCapacity(size);
        }
    }

    /*
     **************************************************************************************
     * The utilities to process state callback or result callback
     **************************************************************************************
     */

    /**
     * Notify change state
     */
    private void notifyChange(int state) {
        if (mAudioPlayerStatusListener != null) {
            mAudioPlayerStatusListener.notifyChange(state);
        }
    }


    /**
     * Play item start from the index
     * <p>
     * index start index
     */
    private void playItem(int index) {
        // An index past the end wraps to the first entry. A negative index or an empty list stops
        // the device instead of playing.
        if (mAudioList.size() > 0) {
            if (index >= 0) {
                if (index < mAudioList.size()) {
                    play(mAudioList.get(index));
                } else {
                    play(mAudioList.get(0));
                }
            } else {
                stopMediaPlayer();
            }
        } else {
            stopMediaPlayer();
        }
    }

    //重置cast播放狀態及時間
    private void resetPlayerStatus() {
        // Sends nothing to the device, unlike stopMediaPlayer. It only cancels the timer and marks
        // the local state as ended and stopped. The listener calls it from the failure, metadata
        // and status callbacks.
        getChromeCastManager(mContext).cancelRefreshTimer();
        mEndReached = true;
        mLastPlayedTime = 0;
        updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_STOP);
    }

    public QCL_Session getSession() {
        return mSession;
    }

    public void setSession(QCL_Session session) {
        // A null session makes generatePhotoOriginalSizeDownloadUrl return local file URLs.
        this.mSession = session;
    }

    public void setServerId(String serverId) {
        // Null or empty ids are ignored, keeping the previous id used for transfer server URLs.
        if (serverId != null && !serverId.isEmpty()) {
            this.mServerId = serverId;
        }
    }


    @Override
    public void onSelectQualityItem(final int index, final long playtime) {
        // Shows the progress bar at once, then checks the choice off the calling thread. An
        // allowed choice is posted to mQualityChangeHandler with the index and play time. A
        // refused one restores the fragment's previous quality and hides the progress bar.
        // mQualityListIndex is updated either way.
        DebugLog.log(TAG + "onSelectQualityItem CHROMOCAST mode:" + index);
        mQualityListIndex = index;
        updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PROGRASSBAR_SHOW);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (checkVideoStationEnable(index)) {
                    Message msg = Message.obtain();
                    msg.arg1 = index;
                    msg.obj = playtime;
                    mQualityChangeHandler.sendMessage(msg);
                } else {
                    mPlayerFragment.resetQualityToLastSelectValue();
                    updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PROGRASSBAR_DISMISS);
                }
            }
        }).start();
    }

    private boolean checkVideoStationEnable(int position) {
        // Allows the switch unless the target quality has a non-zero resolution, uses real-time
        // transcoding, and CommonResource.checkVideoStationStatus reports false for the session.
        // In that case a message dialog is shown on the activity. A missing process counts as
        // allowed.
        VideoPlaybackProcess videoProcess = VideoPlayBackUtil.getVideoPlaybackProcessMap().get(position);
        if (videoProcess != null) {
            int resolution = videoProcess.getVideoInfo().getResolution();
            boolean realTimeTranscode = videoProcess.getVideoInfo().isRealTimeTranscode();

            if (resolution != 0) {
                if (realTimeTranscode && !CommonResource.checkVideoStationStatus(mSession)) {
                    QBU_DialogManagerV2.showMessageDialog(mActivity, "", mActivity.getResources().getString(R.string.str_to_transcode_and_play_video_on_the_fly));
                    return false;
                }
            }
        }
        return true;
    }

    private void processQualityChange(int selectedIndex, long playTime) {
        // Switches VideoInfo to the chosen quality. When no VideoInfo results, only the progress
        // bar is hidden.
        changeVideoSource(selectedIndex);

        if (mVideoInfo == null) {
            updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PROGRASSBAR_DISMISS);
            return;
        }

        String location = mVideoInfo.getMediaURL();
        DebugLog.log(TAG + "onSelectQualityItem CHROMOCAST location:" + location);
        // Real-time transcoded streams that need a seek callback get the start offset in whole
        // seconds; 125400 ms appends "&ss=125".
        if (mVideoInfo.isRealTimeTranscode() && VideoPlayBackUtil.needSeekCallback(mVideoInfo, mSession)) {
            location += "&ss=" + (int) (playTime / 1000);//millisecond to second
        }

        if (location != null && !location.isEmpty() && location.startsWith("https")) {
            DebugLog.log(TAG + "1. playUrl: " + location);
            location = CommonResource.getUrlFromTransferHttpServer(mActivity, location, mServerId);
            DebugLog.log(TAG + "2. playUrl: " + location);
        }

        mMediaUrl = location;

        DebugLog.log(TAG + "onSelectQualityItem() mMediaPreviousUrl:" + mMediaPreviousUrl);
        DebugLog.log(TAG + "onSelectQualityItem() location:" + location);
        // Reloads only when the URL differs from the last switch. Device state and timer are
        // cleared, the item is rebuilt from the new VideoInfo, and media is sent resuming at the
        // fragment's play time, because false is passed.
        if (!mMediaPreviousUrl.equals(location)) {
            mMediaPreviousUrl = location;

            resetTimerAndStatus();
            refreshCastMediaItem(mCurrentPlaybackFile);
            sendMediaToChromecast(false);

            if (mPlayerFragment != null) {
                long length = getVideoDuration(mCurrentPlaybackFile);
                DebugLog.log("0408 startPlayContent chromecast length:" + length);
                DebugLog.log("0408 startPlayContent chromecast playTime:" + playTime);
                DebugLog.log("0408 startPlayContent chromecast mMediaTitle:" + mMediaTitle);
                mPlayerFragment.showControlBarLayout(true);
                mPlayerFragment.changeLocation(location, playTime, true);
            }
        } else {
            updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PROGRASSBAR_DISMISS);
        }
    }

    public int getCurrentPlaybackFileType() {
        return currentPlaybackFileType;
    }

    public void setCurrentPlaybackFileType(int currentPlaybackFileType) {
        // Writes the static field, so the type changes for every instance.
        ChromecastController.currentPlaybackFileType = currentPlaybackFileType;
    }

    public void resetTimerAndStatus() {
        // Clears the device media state and the timer without reporting a status change, unlike
        // reset.
        getChromeCastManager(mContext).clearMediaState();
        getChromeCastManager(mContext).cancelRefreshTimer();
    }

    @Override
    public int getSlideDirection() {
        return slideDirection;
    }

    public static VideoInfo getVideoInfo() {
        return mVideoInfo;
    }

    @Override
    public boolean canSeek() {
        return true;
    }

    public static void setVideoInfo(VideoInfo videoInfo) {
        // Also caches the MIME type, so refreshCastMediaItem can fall back to it when a VideoInfo
        // from changeVideoSource has none. A null argument keeps the type cached before.
        mVideoInfo = videoInfo;
        if (mVideoInfo != null) {
            mMediaMime = mVideoInfo.getMimeType();
        }
    }

    public static String getIsAdmin() {
        return mIsAdmin;
    }

    public static void setIsAdmin(String mIsAdmin) {
        ChromecastController.mIsAdmin = mIsAdmin;
    }

    public static String getCurrentFolderPath() {
        return mCurrentFolderPath;
    }

    public static void setCurrentFolderPath(String currentFolderPath) {
        ChromecastController.mCurrentFolderPath = currentFolderPath;
    }

    public int getContentType() {
        return mContentType;
    }

    /**
     * Needed for video, because refreshCastMediaItem does not derive the type there: 1 takes the
     * local path branch, 0 the cloud one.
     */
    public void setContentType(int type) {
        mContentType = type;
    }

    /**
     * Turns cast manager callbacks into this controller's status, end flag, refresh timer and
     * fragment state, and into CHROMECAST_* messages to mHandlerCallback.
     */
    protected class MediaChromecastListener extends MediaCastListenerImpl {

        @Override
        public void onRemoteMediaInvoke() {
            DebugLog.log(TAG + "onRemoteMediaInvoke: ");
            // Clearing mIsFromStart makes the next sendMediaToChromecast resume at the fragment's
            // play time rather than at 0. PREPARING is reported only when a handler callback is
            // set.
            mIsFromStart = false;
            if (mHandlerCallback != null) {
                updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PREPARING);
                Message msg = Message.obtain();
                msg.what = HandlerCallbackDefineValue.CHROMECAST_REMOTE_MEDIA_INVOKE;
                mHandlerCallback.sendMessage(msg);
            }
        }

        @Override
        public void onDeviceConnected(CastDevice castDevice) {
            DebugLog.log(TAG + "onDeviceConnected: ");
            // Records whether the last event was a disconnect.
            mDisconnectToResetCastManager = false;
            // As in onRemoteMediaInvoke, PREPARING is reported only when there is a handler to
            // receive CHROMECAST_DEVICE_CONNECTED.
            if (mHandlerCallback != null) {
                updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PREPARING);
                Message msg = Message.obtain();
                msg.what = HandlerCallbackDefineValue.CHROMECAST_DEVICE_CONNECTED;
                mHandlerCallback.sendMessage(msg);
            }
        }

        @Override
        public void onDeviceDisconnected() {
            DebugLog.log(TAG + "onDeviceDisconnected: ");
            mDisconnectToResetCastManager = true;
            if (mHandlerCallback != null) {
                Message msg = Message.obtain();
                msg.what = HandlerCallbackDefineValue.CHROMECAST_DEVICE_DISCONNECTED;
                mHandlerCallback.sendMessage(msg);
            }
        }

        @Override
        public void onFailed(String resourceId, int statusCode, int errorType) {
            DebugLog.log(TAG + "onFailed: ");
            // The local state is reset first, so the error listener sees STOP. Error types 6 and 7
            // also disconnect from the device. Every failure reports -2, 0 to the error listener,
            // and for video the fragment's cast UI is updated too.
            resetPlayerStatus();

            if (errorType == 7 || errorType == 6) {
                getChromeCastManager(mContext).disconnect();
            }

            if (mAudioPlayerErrorListener != null) {
                mAudioPlayerErrorListener.onAudioError(-2, 0);
            }
            if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO) {
                resetPlayerStatus();
                if (mPlayerFragment != null) {
                    mPlayerFragment.updateChromecastUIStatus(true);
                }
            }
        }

        @Override
        public void updateSeekbar(int position, int duration) {
            // Records the device position and clears any pending seek, so getCurrentPosition
            // switches to reported times.
            mLastPlayedTime = position;
            mPlayThenSeekPos = -1;

            if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO) {
                // For video, a position of 0 while the device is neither buffering nor idle is
                // taken as the end of media: mEndReached is set and the fragment gets states 1
                // then 3. Any non-zero position clears the flag.
                if (position == 0) {
                    if (getChromeCastManager(mContext).getPlayerState() != MediaStatus.PLAYER_STATE_BUFFERING &&
                            getChromeCastManager(mContext).getPlayerState() != MediaStatus.PLAYER_STATE_IDLE) {
                        mEndReached = true;

                        if (mPlayerFragment != null) {
                            mPlayerFragment.setPlayerState(1);
                            mPlayerFragment.setPlayerState(3);
                        }
                    }
                } else {
                    mEndReached = false;
                }

                if (mPlayerFragment != null) {
                    mPlayerFragment.updateMultiZonePlayTime(position);
                }
            }
        }

        @Override
        public void updateMediaStatus(int playbackStatus) {
            DebugLog.log(TAG + "updateMediaStatus() mediaStatus :" + playbackStatus);
            DebugLog.log(TAG + "updateMediaStatus() mAudioPlayerStatus :" + mAudioPlayerStatus);
            // Maps the device states PLAYING, PAUSED and IDLE to PLAYING, PAUSED and STOP,
            // notifying only when the status changes. Other device states, such as buffering,
            // leave it as it is.
            if (playbackStatus == MediaStatus.PLAYER_STATE_PLAYING) {
                if (mAudioPlayerStatus != MediaPlayerDefineValue.PLAYER_STATUS_PLAYING) {
                    updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PLAYING);
                }
                mAudioPlayerStatus = MediaPlayerDefineValue.PLAYER_STATUS_PLAYING;
            } else if (playbackStatus == MediaStatus.PLAYER_STATE_PAUSED) {
                if (mAudioPlayerStatus != MediaPlayerDefineValue.PLAYER_STATUS_PAUSED) {
                    updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PAUSED);
                }

                mAudioPlayerStatus = MediaPlayerDefineValue.PLAYER_STATUS_PAUSED;
            } else if (playbackStatus == MediaStatus.PLAYER_STATE_IDLE) {
                if (mAudioPlayerStatus != MediaPlayerDefineValue.PLAYER_STATUS_STOP) {
                    updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_STOP);
                }
                mAudioPlayerStatus = MediaPlayerDefineValue.PLAYER_STATUS_STOP;
            }
        }

        @Override
        public void onMediaPlayEnd() {
            // The end flag is set before next(). If next() plays nothing, as at the last photo or
            // video, a later play() restarts the current item from 0.
            mEndReached = true;
            next();
        }

        @Override
        public void onVolumeChanged(double value) {
            // Video updates the fragment's volume bar directly; other types send CHROMECAST_VOLUME_CHANGED.
            mVolume = (int) value;
            if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO) {
                if (null != mPlayerFragment) {
                    mPlayerFragment.setVolumeSeekBarValue(mVolume);
                }
            } else {
                if (mHandlerCallback != null) {
                    Message msg = Message.obtain();
                    msg.what = HandlerCallbackDefineValue.CHROMECAST_VOLUME_CHANGED;
                    mHandlerCallback.sendMessage(msg);
                }
            }
        }

        @Override
        public void onRemoteMediaPlayerMetadataUpdated(int status) {
            // For video, statuses 1 and 3 reset local state and hide the progress bar unless the
            // device is already idle. Status 2 marks the fragment as playing and restarts the
            // timer when the device plays and the multi-zone state is not Stop; other statuses
            // check the device's idle reason first. Non-video files reset on 1 and 3 and post
            // message 5 to the handler, and otherwise restart the timer.
            if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO) {
                if (status == 1 || status == 3) {
                    if (getChromeCastManager(mContext).getPlayerState() != MediaStatus.PLAYER_STATE_IDLE) {
                        resetPlayerStatus();
                        mPlayerFragment.updateChromecastUIStatus(true);
                        updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PROGRASSBAR_DISMISS);
                        return;
                    }

                } else if (status == 2) {
                    if (multiZoneStatus != ChromecastController.MultiZoneStop) {
                        if (getChromeCastManager(mContext).getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
                            setPlaybackStatus(MediaPlayerDefineValue.PLAYER_STATUS_PLAYING);
                            getChromeCastManager(mContext).startRefreshTimer();
                            updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PROGRASSBAR_DISMISS);
                        }
                    }
                } else {
                    // An interrupted idle reason resets as a failure does. Otherwise a playing
                    // device restarts the timer, and in either case of this else the fragment's
                    // buttons are synced to the device state.
                    if (getChromeCastManager(mContext).getRemoteMediaPlayer().getMediaStatus().getIdleReason() == MediaStatus.IDLE_REASON_INTERRUPTED) {

                        resetPlayerStatus();
                        mPlayerFragment.updateChromecastUIStatus(true);
                        updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PROGRASSBAR_DISMISS);
                        return;
                    } else {
                        if (getChromeCastManager(mContext).getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
                            getChromeCastManager(mContext).startRefreshTimer();
                            setPlaybackStatus(MediaPlayerDefineValue.PLAYER_STATUS_PLAYING);
                            updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PROGRASSBAR_DISMISS);
                        }
                        if (multiZoneStatus == ChromecastController.MultiZoneStop) {
                            updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PROGRASSBAR_DISMISS);
                        }
                        updatePlayerButtonStatus(getChromeCastManager(mContext).getPlayerState());

                    }

                }
            } else {
                if (status == 1 || status == 3) {
                    resetPlayerStatus();
                    if (mHandlerCallback != null) {
                        Message msg = Message.obtain();
                        msg.what = 5;
                        mHandlerCallback.sendMessage(msg);
                    }
                } else {
                    getChromeCastManager(mContext).startRefreshTimer();
                }
            }
            DebugLog.log(TAG + "onRemoteMediaPlayerMetadataUpdated: " + status);
        }


        @Override
        public void onRemoteMediaPlayerStatusUpdated(int status) {
            // Status 5 only resets local state; nothing is sent to the device.
            if (status == 5) {
                resetPlayerStatus();
            }
            DebugLog.log(TAG + "onRemoteMediaPlayerStatusUpdated: " + status);
        }
    }


}
