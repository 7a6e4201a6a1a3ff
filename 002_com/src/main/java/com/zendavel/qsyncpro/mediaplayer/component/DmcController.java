/*
 * Controls a remote media render over a session and mirrors its state locally. Commands from the
 * player interface run on short worker threads that call ListController. A poller thread (about
 * once a second) and a Timer task (every 1500 ms) pull the render's playback status into
 * mPlaybackStatus and its now-playing list into mDmcPlayList. Status changes flow through
 * updatePlayerStatus to the listener and, for video, through a main-looper handler that drives the
 * embedded player fragment. The play, pause, stop and track commands post a pause message to
 * updatePlaybackStatusHandler before their request and a resume message after it, so polling
 * cannot overwrite the state they set. Polling starts with initStatus and does network work only
 * once setSession has supplied a session; deinitStatus, reset and release stop it.
 */
package com.zendavel.qsyncpro.mediaplayer.component;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zendavel.media.MultiZoneParam;
import com.zendavel.media.QnapPlayListPlayerFragment;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qsyncpro.common.videoplaybackprocess.VideoPlaybackProcess;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.filestation.CgiResult;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.datastruct.multizone.QCL_DmcPlayerStatus;
import com.lanmetro.common.library.util.QCL_EncodeStringHelper;
import com.lanmetro.debugtools.DebugLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Several fields are static: the video info, folder path, admin flag, mime type and playback file
 * type. Their values are shared by every DmcController instance and by callers of the static
 * setters, so setting one for one controller changes it for all.
 */
public class DmcController implements MediaPlayerInterface
{
    public static final int THUMBNAIL_SIZE_SMALL = 80;
    /**
     * THUMBNAIL_SIZE_MEDIUM is the size that generateDownloadUrlByPreference and
     * generateThumbUrlByPreference pass to the thumbnail URL builder.
     */
    public static final int THUMBNAIL_SIZE_MEDIUM = 640;

    /**
     * Compared, ignoring case, with the status code inside a poll reply. "0" lets the reply drive
     * file matching and play/pause state. The render-not-found code still stores the reply and
     * announces readiness and connection.
     */
    private final static String STATUS_SUCCESS = "0";
    private final static String STATUS_RENDER_NOT_FOUND = "-4";

    private static final String TAG = "ChromecastController - 0409 ";
    /**
     * Written by changeVideoSource and setVideoInfo. Read through getVideoInfo by
     * generateVideoQuality and refreshVideoInfo, which takes the media URL from it.
     */
    private static VideoInfo mVideoInfo;
    private FileItem mCurrentPlaybackFile = null;
    /**
     * generateVideoQuality fills this from a file's search path only while it is null or empty.
     * After that it stays for all later files until setCurrentFolderPath replaces it.
     */
    private static String mCurrentFolderPath = "";
    private static String mIsAdmin = "1";
    private static String mMediaMime = "";
    private MediaPlayerStatusListener mPlayerStatusListener = null;
    private AudioErrorListener mPlayerErrorListener = null;
    /**
     * The local copy of the render's playlist. The same object is kept for the controller's whole
     * life: it is only cleared and refilled, never reassigned. It doubles as the lock for list
     * replacement, and getPlaylist hands it out directly.
     */
    private  ArrayList<FileItem> mDmcPlayList = new ArrayList<FileItem>();
    private Context mContext = null;
    /**
     * The latest status reply from the render, or null before the first one. Between replies the
     * poller advances its current time by one second per pass while it reports PLAY.
     */
    private QCL_DmcPlayerStatus mPlaybackStatus = null;
    /**
     * Holds the last status code passed to updatePlayerStatus, which compares against it to notify
     * the listener only on change. The video handler and reset also write it.
     */
    private int mPlayerStatus = 0;
    /**
     * LOOP_ALL makes next and previous wrap around; LOOP_SINGLE repeats the same item.
     */
    private int mCurrentLoopStatus = MediaPlayerDefineValue.LOOP_NONE;
    private int mCurrentShuffleStatus = MediaPlayerDefineValue.SHUFFLE_OFF;
    /**
     * The 1-based track of the current file: -1 after reset. updatePlayerInfo uses it only when it
     * lies in 1..size; for example, 3 in a five-item list selects the entry at index 2.
     */
    private int mSelectIndex = -1;
    /**
     * Kept in 0..100 by setVolume. getCurrentVolume overwrites it with the render's value when no
     * volume request is running.
     */
    private int mVolume = 50;
    /**
     * Seconds. getCurrentPosition returns this when the render is neither playing nor paused, so a
     * seek made while stopped shows its target.
     */
    private int mLastPlayedTime = 0;
    /**
     * Set by play(item, pos) and consumed by OPERATION_PLAY_SEEK, which resets it to -1.
     */
    private int mPlayThenSeekPos = -1;
    /**
     * Play, pause, stop, next, previous and pause-play all share this slot. Starting one
     * interrupts the thread of the one before, so only the newest command's thread is referenced.
     */
    private Thread mOperationThread = null;
    private Thread mOperationRepeatThread = null;
    /**
     * Despite its name, this holds the volume request thread. getCurrentVolume checks whether it
     * is alive.
     */
    private Thread mOperationSeekThread = null;
    private Thread mOperationPlaylistChangeThread = null;
    private Thread mUpdatePlaybackStatusThread = null;
    private Thread mUpdatePlaylistThread = null;
    /**
     * stopUpdatePlaylistStatus cancels and nulls this timer. startUpdatePlaylistStatus then makes
     * a new one, because a cancelled java.util.Timer cannot schedule tasks again.
     */
    private Timer mTimer = new Timer();
    private UpdataPlaylistTimerTask mUpdatePlaylistTimerTask = null;
    /**
     * True when no status request is outstanding. The poller starts a request only while it is
     * true and clears it until the request thread finishes, so at most one request runs at a time.
     */
    private boolean mGetPlaybackStatusFinish = true;
    /**
     * Stop flags are checked by the poller loop and by the playlist task. Pause flags are set
     * through updatePlaybackStatusHandler while a command runs; while they are set, replies are
     * not stored and playlist fetches are not applied.
     */
    private boolean mStopUpdatePlaybackStatus = false;
    private boolean mStopUpdatePlaylist = false;
    private boolean mPauseUpdatePlaybackStatus = false;
    private boolean mPauseUpdatePlaylistStatus = false;
    private boolean mSetRepeatModeProcessing = false;
    /**
     * The poller fetches status only while this is false. reset clears it again.
     */
    private boolean mNowPlayingListReady = false;
    /**
     * Becomes true on the first successful reply, which triggers the one-time ready and connected
     * announcements. reset clears it so the next connection announces again.
     */
    private boolean mPlayerStatusReady = false;
    /**
     * The render every request targets. setDeviceInfo may change it while threads run, which is
     * why the playlist task and execution_stop work from a copy.
     */
    private String mRenderID = "";
    private String mDeviceType = "";
    private String mServerId = "";
    private QCL_Session mSession = null;
    /**
     * When it equals FILE_TYPE_VIDEO, status changes and seek positions are also posted to
     * videoPlayerStatusChangeHandler to drive the embedded player. It is static, so the setting
     * applies to every instance.
     */
    private static int currentPlaybackFileType;
    private Activity mActivity = null;
    private QnapPlayListPlayerFragment mPlayerFragment = null;
    /**
     * 0 takes the duration from the file or the render in getVideoDuration. Any other value uses
     * mLocalMediaDuration.
     */
    private int mContentType = 0;
    private String mMediaPreviousUrl = "";
    private String mMediaUrl = "";
    protected String mMediaTitle = "";
    private long mLocalMediaDuration = 0;
    private long mVideoDuration = 0;
    /**
     * Filled by generateVideoQuality from the resolution table: null when the table is empty. The
     * index is 0 for a single entry and otherwise chosen from the current video info.
     */
    protected String[] mQualityList = null;
    protected int mQualityListIndex = 0;
    /**
     * Receives MULTIZONE_DEVICE_CONNECTED from initStatus and MULTIZONE_DEVICE_DISCONNECTED from
     * deinitStatus.
     */
    private Handler mHandlerCallback = null;
    /**
     * Bound to the main looper, so fragment calls run on the UI thread whichever thread posts. Its
     * message codes are the same status constants that updatePlayerStatus sends, and codes without
     * a case are ignored.
     */
    private Handler videoPlayerStatusChangeHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                // PREPARING shows the fragment as idle but leaves mPlayerStatus as it is, unlike
                // the cases below, which store msg.what.
                case MediaPlayerDefineValue.PLAYER_STATUS_PREPARING:
                    setPlaybackStatus(MediaPlayerDefineValue.PLAYER_STATUS_IDLE);
                    break;
                case MediaPlayerDefineValue.PLAYER_STATUS_NONE:
                    mPlayerStatus = msg.what;
                    setPlaybackStatus(MediaPlayerDefineValue.PLAYER_STATUS_IDLE);
                    break;
                case MediaPlayerDefineValue.PLAYER_STATUS_PLAYING:
                    mPlayerStatus = msg.what;
                    setPlaybackStatus(MediaPlayerDefineValue.PLAYER_STATUS_PLAYING);
                    break;
                case MediaPlayerDefineValue.PLAYER_STATUS_PAUSED:
                    mPlayerStatus = msg.what;
                    setPlaybackStatus(MediaPlayerDefineValue.PLAYER_STATUS_PAUSED);
                    break;
                case MediaPlayerDefineValue.PLAYER_STATUS_IDLE:
                    mPlayerStatus = msg.what;
                    setPlaybackStatus(MediaPlayerDefineValue.PLAYER_STATUS_IDLE);
                    break;
                // arg1 carries seconds, which updateSeekTime converts to milliseconds for the
                // fragment.
                case MediaPlayerDefineValue.PLAYER_STATUS_UPDATE_SEEKBAR:
                    updateSeekTime(msg.arg1);
                    break;
                // A track change and a list update both rebuild the fragment's title, source and
                // duration from the current list and mSelectIndex.
                case MediaPlayerDefineValue.PLAYER_STATUS_FILE_CHANGE:
                case MediaPlayerDefineValue.PLAYER_PLAYLIST_UPDATE:
                    updatePlayerInfo();
                    break;
                case MediaPlayerDefineValue.PLAYER_PLAYLIST_RESET:
                    resetPlayListInfo();
                    break;
            }
        }
    };

    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that builds the controller; that thread must have a Looper. Messages are acted on only when
     * delivered on the main looper and are ignored elsewhere.
     */
    private Handler updatePlaybackStatusHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (Looper.myLooper() != Looper.getMainLooper())
            {
                return;
            }

            switch (msg.what)
            {
                // Start and stop act on both pollers together. Start also disables the fragment's
                // settings button.
                case MediaPlayerDefineValue.UPDATE_STATUS_START:
                    startUpdateStatus();
                    break;
                case MediaPlayerDefineValue.UPDATE_STATUS_STOP:
                    stopUpdateStatus();
                    break;
                case MediaPlayerDefineValue.UPDATE_PLAYBACKSTATUS_PAUSE_ON:
                    // The flag is set before the thread is stopped, so the poller's last pass and
                    // any reply still in flight see the pause and do not store their result.
                    mPauseUpdatePlaybackStatus = true;
                    stopUpdatePlaybackStatus();
                    break;
                case MediaPlayerDefineValue.UPDATE_PLAYBACKSTATUS_PAUSE_OFF:
                    // The flag is cleared first so the new poller thread can fetch on its first
                    // pass. startUpdatePlaybackStatus starts a thread only when none is alive.
                    mPauseUpdatePlaybackStatus = false;
                    startUpdatePlaybackStatus();
                    break;
                case MediaPlayerDefineValue.UPDATE_PLAYLISTSTATUS_PAUSE_ON:
                    // Cancels the Timer and its task. PAUSE_OFF builds a fresh Timer and task,
                    // whose first run comes without delay.
                    mPauseUpdatePlaylistStatus = true;
                    stopUpdatePlaylistStatus();
                    break;
                case MediaPlayerDefineValue.UPDATE_PLAYLISTSTATUS_PAUSE_OFF:
                    mPauseUpdatePlaylistStatus = false;
                    startUpdatePlaylistStatus();
                    break;
                case MediaPlayerDefineValue.UPDATE_PLAYLISTSTATUS_RESET:
                    resetPlayListInfo();
                    break;
            }
        }
    };

    /**
     * Runs on mUpdatePlaybackStatusThread until mStopUpdatePlaybackStatus is set or its sleep is
     * interrupted. Each one-second pass starts at most one request thread. While a request is
     * still out and the cached state is PLAY, the pass advances the cached time by one second
     * instead, so the seek bar keeps moving between replies.
     */
    private Runnable updatePlaybackStatusRunnable = new Runnable()
    {
        public void run()
        {
            // Cleared at each start, so a new poller fetches on its first pass even if an
            // interrupted request thread from an earlier poller never reset the flag.
            mGetPlaybackStatusFinish = true;
            Thread syncGetPlayerStatusThread = null;
            while (!mStopUpdatePlaybackStatus)
            {
                // Without a session the pass does nothing but sleep, so polling waits for
                // setSession.
                if (mSession == null)
                {
                }
                else
                {
                    if (!mPauseUpdatePlaybackStatus)
                    {
                        if (mNowPlayingListReady == false)
                        {
                            if (mGetPlaybackStatusFinish)
                            {
                                // Cleared before the thread starts, so a slow request makes the
                                // next passes tick locally instead of stacking requests. The
                                // thread sets it back at its end, including after an exception,
                                // which the catch below logs.
                                mGetPlaybackStatusFinish = false;
                                syncGetPlayerStatusThread = new Thread(new Runnable()
                                {
                                    public void run()
                                    {
                                        try
                                        {
                                            QCL_DmcPlayerStatus tmpStatus = new QCL_DmcPlayerStatus();
                                            DebugLog.log("0703 run()  PlaybackStatus: getDmcPlaybackStatus start");
                                            // 0 means the request itself succeeded. tmpStatus then
                                            // carries the render's own status code, time, track,
                                            // volume and state.
                                            int statusSuccess = ListController.getDmcPlaybackStatus(mSession, mRenderID, tmpStatus);
                                            DebugLog.log("0703 run()  PlaybackStatus: getDmcPlaybackStatus end");
                                            if (statusSuccess == 0)
                                            {
                                                if (tmpStatus.getStatus().equalsIgnoreCase(STATUS_SUCCESS))
                                                {
                                                    // A reply replaces mPlaybackStatus only while no
                                                    // command is running. Commands pause polling
                                                    // (UPDATE_PLAYBACKSTATUS_PAUSE_ON), so a reply that comes back late
                                                    // cannot overwrite the state a command has just set.
                                                    if (!mPauseUpdatePlaybackStatus)
                                                    {
                                                        mPlaybackStatus = tmpStatus;
                                                    }
                                                    checkCurrentPlayingFile(mPlaybackStatus);
                                                    DebugLog.log("0703 run()  PlaybackStatus: checkCurrentPlayingFile end");

                                                    // Runs once per connection: the first good reply
                                                    // raises PLAYER_STATUS_READY and DEVICE_CONNECTED
                                                    // and, for video, moves the seek bar to the reported
                                                    // time.
                                                    if (!mPlayerStatusReady)
                                                    {
                                                        mPlayerStatusReady = true;

                                                        updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PLAYER_STATUS_READY);
                                                        updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_DEVICE_CONNECTED);
                                                        if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO)
                                                        {
                                                            int currentLastPlayedTime = parseTimeToSec(mPlaybackStatus.getCurrTime());
                                                            Message msg = Message.obtain();
                                                            msg.what = MediaPlayerDefineValue.PLAYER_STATUS_UPDATE_SEEKBAR;
                                                            msg.arg1 = currentLastPlayedTime;
                                                            videoPlayerStatusChangeHandler.sendMessage(msg);
                                                        }
                                                    }
                                                    // While the render reports PLAY for the matching app
                                                    // type, each pass refreshes the video seek bar and
                                                    // reports PLAYING. updatePlayerStatus passes the
                                                    // repeats on to the listener only when the status
                                                    // changed.
                                                    if (mPlaybackStatus != null && mPlaybackStatus.getPlayerState().equalsIgnoreCase("PLAY") && mPlaybackStatus.getAppType().equalsIgnoreCase("FileStation"))
                                                    {
                                                        if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO)
                                                        {
                                                            int currentLastPlayedTime = parseTimeToSec(mPlaybackStatus.getCurrTime());
                                                            Message msg = Message.obtain();
                                                            msg.what = MediaPlayerDefineValue.PLAYER_STATUS_UPDATE_SEEKBAR;
                                                            msg.arg1 = currentLastPlayedTime;
                                                            videoPlayerStatusChangeHandler.sendMessage(msg);
                                                        }
                                                        updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PLAYING);
                                                    }
                                                    else if (mDmcPlayList != null && mDmcPlayList.size() > 0)
                                                    {
                                                        updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PAUSED);
                                                    }
                                                    else
                                                    {
                                                        updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_NONE);
                                                    }
                                                    if (mPlaybackStatus != null)
                                                    {
                                                        DebugLog.log("[DmcController] PlaybackStatus: current time: " + mPlaybackStatus.getCurrTime() + ", player status: " + mPlaybackStatus.getPlayerState());
                                                    }
                                                }
                                                else if (tmpStatus.getStatus().equalsIgnoreCase(STATUS_RENDER_NOT_FOUND))
                                                {
                                                    // Unlike the success branch, this does not set
                                                    // mPlayerStatusReady, so the ready and connected
                                                    // statuses are raised again on every such reply.
                                                    if (!mPauseUpdatePlaybackStatus)
                                                    {
                                                        mPlaybackStatus = tmpStatus;
                                                    }
                                                    updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PLAYER_STATUS_READY);
                                                    updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_DEVICE_CONNECTED);
                                                }
                                            }
                                            else
                                            {
                                                // The request failed. A cached stopped state for the
                                                // matching app type reports NONE. A cached PLAY
                                                // state is advanced by one second, as an estimate
                                                // until a reply arrives.
                                                if (mPlaybackStatus != null && mPlaybackStatus.getPlayerState().equalsIgnoreCase("STOP") && mPlaybackStatus.getAppType().equalsIgnoreCase("FileStation"))
                                                {
                                                    updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_NONE);
                                                    DebugLog.log("0703 run()  PlaybackStatus: REMOTE_PLAYER_STATUS_STOP && FILE_STATION");
                                                }
                                                else
                                                {
                                                    DebugLog.log("0703 PlaybackStatus: error");
                                                    if (mPlaybackStatus != null && mPlaybackStatus.getPlayerState().equalsIgnoreCase("PLAY"))
                                                    {
                                                        // Example: a cached time "0:01:59" gives 119 + 1 =
                                                        // 120. With a total "0:02:00" (120) it stays 120 and
                                                        // is stored back as "0:2:0". Later failures keep
                                                        // clamping at 120.
                                                        int currentLastPlayedTime = parseTimeToSec(mPlaybackStatus.getCurrTime()) + 1;
                                                        int totalTime = parseTimeToSec(mPlaybackStatus.getTotalTime());
                                                        if (currentLastPlayedTime > totalTime)
                                                        {
                                                            currentLastPlayedTime = totalTime;
                                                        }
                                                        if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO)
                                                        {
                                                            Message msg = Message.obtain();
                                                            msg.what = MediaPlayerDefineValue.PLAYER_STATUS_UPDATE_SEEKBAR;
                                                            msg.arg1 = currentLastPlayedTime;
                                                            videoPlayerStatusChangeHandler.sendMessage(msg);
                                                        }
                                                        mPlaybackStatus.setCurrTime(parseSecToTime(currentLastPlayedTime));
                                                    }
                                                }
                                            }
                                        }
                                        catch (Exception e)
                                        {
                                            DebugLog.log(e);
                                        }
                                        mGetPlaybackStatusFinish = true;
                                    }
                                });
                                syncGetPlayerStatusThread.start();
                            }
                            else
                            {
                                // A request from an earlier pass is still out. The same local
                                // one-second tick as above keeps the cached time and the seek bar
                                // moving.
                                DebugLog.log("0703 [DmcController] get player status not finish");
                                if (mPlaybackStatus != null && mPlaybackStatus.getPlayerState().equalsIgnoreCase("PLAY"))
                                {
                                    int currentLastPlayedTime = parseTimeToSec(mPlaybackStatus.getCurrTime()) + 1;
                                    DebugLog.log("0703 [DmcController] currentLastPlayedTime = " + currentLastPlayedTime + " mPlaybackStatus.getCurrTime() " + mPlaybackStatus.getCurrTime());
                                    int totalTime = parseTimeToSec(mPlaybackStatus.getTotalTime());
                                    if (currentLastPlayedTime > totalTime)
                                    {
                                        currentLastPlayedTime = totalTime;
                                    }
                                    if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO)
                                    {
                                        Message msg = Message.obtain();
                                        msg.what = MediaPlayerDefineValue.PLAYER_STATUS_UPDATE_SEEKBAR;
                                        msg.arg1 = currentLastPlayedTime;
                                        videoPlayerStatusChangeHandler.sendMessage(msg);
                                    }
                                    DebugLog.log("[DmcController] get player status not finish setCurrTime parseSecToTime = "+parseSecToTime(currentLastPlayedTime));
                                    mPlaybackStatus.setCurrTime(parseSecToTime(currentLastPlayedTime));
                                }
                            }
                        }
                        else
                        {
                            DebugLog.log("0703 [DmcController] updatePlaybackStatusRunnable but get now playing list not finish ");
                        }
                    }
                    else
                    {
                        DebugLog.log("0703 [DmcController] Pause UpdatePlaybackStatus");
                        // Marking the cached state STOP makes isPlaying return false and
                        // getCurrentPosition fall back to mLastPlayedTime while a command runs.
                        if(mPlaybackStatus != null) {
                            mPlaybackStatus.setPlayerState("STOP");
                        }
                        if(syncGetPlayerStatusThread != null)
                        {
                            syncGetPlayerStatusThread.interrupt();
                        }
                        mGetPlaybackStatusFinish = true;
                    }
                }
                try
                {
                    // The one-second period of the loop. stopUpdatePlaybackStatus interrupts this
                    // sleep, and the catch sets the stop flag so the loop ends at once.
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    DebugLog.log(e);
                    mStopUpdatePlaybackStatus = true;
                }
            }
            // On exit the outstanding request thread is interrupted. If the exit came from a
            // pause, the cached state is left as STOP.
            if(syncGetPlayerStatusThread != null)
            {
                syncGetPlayerStatusThread.interrupt();
            }
            if(mPauseUpdatePlaybackStatus && mPlaybackStatus != null) {
                mPlaybackStatus.setPlayerState("STOP");
            }
        }
    };

    /**
     * Scheduled on mTimer every 1500 ms. It fetches the playlist named by the latest status reply
     * and hands it to checkPlaylist. An empty playlist title leaves the fetched list empty, and
     * checkPlaylist then clears a non-empty local list because the sizes differ.
     */
    private class UpdataPlaylistTimerTask extends TimerTask {
        @Override
        public void run() {
            DebugLog.log("SystemConfig - UpdataPlaylistTimerTask run() ");
            if (mStopUpdatePlaylist) {
            } else {
                if (mSession == null) {
                } else {
                    // Captured before the network call and compared afterwards, so a list fetched
                    // for one render is never applied after setDeviceInfo has switched to another.
                    String renderID = mRenderID;
                    if(mPlaybackStatus == null)
                    {
                        // Until the poller's first reply there is no playlist title to ask for, so
                        // the task does nothing.
                        return;
                    }
                    String playlistTitle = mPlaybackStatus.getPlaylistTitle();
                    ArrayList<FileItem> playList = new ArrayList<FileItem>();
                    if (playlistTitle.length() != 0) {
                        playList = ListController.getDmcPlayList(mSession, playlistTitle, 0, 50);
                    }

                    // A null result leaves the local list unchanged.
                    if (playList != null) {
                        // skip the update if the render changed while the list was fetched
                        if (!mPauseUpdatePlaylistStatus && !mStopUpdatePlaylist && renderID.equals(mRenderID)) {
                            checkPlaylist(playList);
                        }
                    }
                }
            }

        }

    }

    /**
     * Field initialisers run here too: the Timer is created and updatePlaybackStatusHandler binds
     * to the calling thread's looper. No session is set, so commands and polling do no network
     * work until setSession.
     */
    public DmcController(Context context, String renderID, String deviceType)
    {
        mContext = context;
        mRenderID = renderID;
        mDeviceType = deviceType;
        DebugLog.log("[DmcController] construct DmcController");
    }

    public void setPlayerFragment(QnapPlayListPlayerFragment fragment) {
        mPlayerFragment = fragment;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Switches the target render without stopping the pollers. Later requests go to the new
     * render, and a playlist fetch already running for the old one is dropped.
     */
    public void setDeviceInfo(String renderID, String deviceType)
    {
        mRenderID = renderID;
        mDeviceType = deviceType;
    }

    public String getRenderID()
    {
        return mRenderID;
    }

    public String getDeviceType()
    {
        return mDeviceType;
    }

    /**
     * Rebuilds the embedded player from the local list. With nothing to show it stops the
     * fragment, enables multi-zone mode with zero duration and shows "N/A". Otherwise it selects
     * entry mSelectIndex - 1, builds its quality list and video info, then starts the fragment on
     * the resulting URL and title with the file's duration.
     */
    public void updatePlayerInfo()
    {
        DebugLog.log("updatePlayerInfo");

        if (mPlayerFragment == null) {
            return;
        }
        // Both conditions are needed for the empty view: a list that is empty while a current file
        // is still set goes through the normal branch.
        if(mDmcPlayList.size() == 0 && mCurrentPlaybackFile == null)
        {
            if (mPlayerFragment != null)
            {
                mPlayerFragment.showControlBarLayout(true);
                mPlayerFragment.stop();
                MultiZoneParam params = new MultiZoneParam(0, 0, 0);
                mPlayerFragment.enableMultiZoneMode(params);
                mPlayerFragment.updatePlayerTitle("N/A");
            }
            if(mPlayerStatusListener != null)
            {
                mPlayerStatusListener.updateMediaTitle("N/A");
                mPlayerStatusListener.updateButtonStatus();
                mPlayerStatusListener.updatePlayListStatus();
            }
        }else{
            // Outside 1..size (for example -1 after reset) the current file, title and URL keep
            // their earlier values.
            if(mDmcPlayList.size() > 0 && mSelectIndex > 0 && mSelectIndex <= mDmcPlayList.size()) {
                mCurrentPlaybackFile = mDmcPlayList.get(mSelectIndex-1);
                generateVideoQuality(mCurrentPlaybackFile);
                refreshVideoInfo();
            }
            DebugLog.log("updatePlayerInfo title:" + mMediaTitle);
            DebugLog.log("updatePlayerInfo mMediaUrl:" + mMediaUrl);

            if (mPlayerStatusListener != null)
            {
                mPlayerStatusListener.updateMediaTitle(mMediaTitle);
                mPlayerStatusListener.updateButtonStatus();
                mPlayerStatusListener.updatePlayListStatus();
            }
            if (mPlayerFragment != null)
            {
                // In milliseconds. The current file may be null here, in which case
                // getVideoDuration returns 0 for content type 0.
                long duration = getVideoDuration(mCurrentPlaybackFile);
                MultiZoneParam param = new MultiZoneParam(duration, 0, 0);
                mPlayerFragment.showControlBarLayout(true);
                mPlayerFragment.playLocation(mMediaUrl, mMediaTitle, null, 0, param);
            }

        }
    }

    /**
     * Seconds to milliseconds for the fragment: 75 becomes 75000.
     */
    private void updateSeekTime(int seekTime){
        if (mPlayerFragment == null) {
            return;
        }
        mPlayerFragment.updateMultiZonePlayTime(seekTime*1000);
    }
    
    /**
     * IDLE and NONE both show the fragment as idle. Other status codes leave the fragment's state
     * unchanged.
     */
    protected void setPlaybackStatus(int status) {
        if (mPlayerFragment == null) {
            return;
        }
        DebugLog.log("SystemConfig - setPlaybackStatus() state:" + status);
        switch (status) {
        case MediaPlayerDefineValue.PLAYER_STATUS_IDLE:
            mPlayerFragment.setPlayerState(QnapPlayListPlayerFragment.PLAYER_STATE_IDLE);
            break;
        case MediaPlayerDefineValue.PLAYER_STATUS_PLAYING:
            mPlayerFragment.setPlayerState(QnapPlayListPlayerFragment.PLAYER_STATE_PLAYING);
            break;
        case MediaPlayerDefineValue.PLAYER_STATUS_PAUSED:
            mPlayerFragment.setPlayerState(QnapPlayListPlayerFragment.PLAYER_STATE_PAUSED);
            break;
        case MediaPlayerDefineValue.PLAYER_STATUS_NONE:
            mPlayerFragment.setPlayerState(QnapPlayListPlayerFragment.PLAYER_STATE_IDLE);
            break;
        }
    }
    
    /**
     * Builds the resolution choices for a file and turns them into mQualityList. changeVideoSource
     * is called with the last entry before the index is chosen, so getSelectResolutionIndex reads
     * the video info of that entry. A single entry always selects index 0.
     */
    private void generateVideoQuality(FileItem fileItem)
    {
        DebugLog.log(TAG + "generateVideoQuality");
        // The file's search path must not be null here, since isEmpty is called on it.
        if ((mCurrentFolderPath == null || mCurrentFolderPath.isEmpty()) && !fileItem.getSearchPath().isEmpty())
        {
            mCurrentFolderPath = fileItem.getSearchPath();
        }
        ArrayList arrayChoiceList = VideoPlayBackUtil.getVideoResolutionTable(mActivity, mSession, mIsAdmin, mCurrentFolderPath, fileItem, getVideoInfo());
        DebugLog.log(TAG + "generateVideoQuality arrayChoiceList size:" + arrayChoiceList.size());
        if (arrayChoiceList.size() > 0)
        {
            mQualityList = VideoPlayBackUtil.convertToQualityList(arrayChoiceList);
        } else
        {
            mQualityList = null;
            mQualityListIndex = 0;
        }
        if (mQualityList != null)
        {
            changeVideoSource(mQualityList.length - 1);
            if(mQualityList.length == 1) {
                mQualityListIndex = 0;
            }else {
                mQualityListIndex = VideoPlayBackUtil.getSelectResolutionIndex(getVideoInfo(), mQualityList);
            }
        }
        DebugLog.log(TAG + "generateVideoQuality mQualityListIndex:" + mQualityListIndex);
    }

    /**
     * For content type 0, the file's duration string holds seconds, so "95" becomes 95000 ms. If
     * it is blank, mVideoDuration is used when positive, else the render's total time through
     * getDuration. A non-numeric duration throws NumberFormatException.
     */
    private long getVideoDuration(FileItem fileItem) {
        long duration = 0;
        if (mContentType == 0) {

            if (fileItem != null) {
                if(!fileItem.getDuration().equals("")) {
                    duration = Integer.valueOf(fileItem.getDuration()).intValue() * 1000;
                }else if(mVideoDuration > 0) {
                    duration = mVideoDuration;
                }else {
                    duration = getDuration();
                }
            }
        } else {
            duration = mLocalMediaDuration;
        }
        return duration;
    }

    /**
     * Runs on the main looper from either handler: empties the local list and current file, and
     * updatePlayerInfo then shows the empty "N/A" state.
     */
    private void resetPlayListInfo(){
        DebugLog.log("resetPlayListInfo");
        mDmcPlayList.clear();
        mCurrentPlaybackFile = null;
        updatePlayerInfo();
    }

    /**
     * Reads "h:m:s" with exactly three parts, so "1:02:05" gives 3600 + 120 + 5 = 3725. Two-part
     * input such as "02:05" gives 0. A null or non-numeric value is logged and also gives 0.
     */
    private int parseTimeToSec(String time)
    {
        int sec = 0;
        try
        {
            if(time.contains(":"))
            {
                String[] times = time.split(":");
                if(times.length == 3)
                {
                    int hour = Integer.parseInt(times[0]);
                    int min = Integer.parseInt(times[1]);
                    int sec_tmp = Integer.parseInt(times[2]);
                    DebugLog.log("[DmcController] parseTimeToSec time = " + time + " hour = " + hour + " min = " + min + " sec = " + sec_tmp);
                    sec = hour * 60 * 60 + min * 60 + sec_tmp;
                }
            }
        }
        catch(Exception e)
        {
            DebugLog.log(e);
        }
        return sec;
    }

    /**
     * Produces "h:m:s" without zero padding: 3725 gives "1:2:5", which parseTimeToSec reads back
     * as 3725.
     */
    private String parseSecToTime(int time)
    {
        int tmpMin = time / 60;
        int tmpHour = tmpMin / 60;
        String hms = tmpHour + ":" + tmpMin % 60 + ":" + time % 60;
        DebugLog.log("[DmcController] parseSecToTime time = " + time + " hms = " + hms);
        return hms;
    }

    /**
     * Matches the render's reported track to the local list under the list's lock. An empty list
     * clears the current file. While a command has polling paused, or with no status, it changes
     * nothing.
     */
    private void checkCurrentPlayingFile(QCL_DmcPlayerStatus newStatus)
    {
        synchronized (mDmcPlayList)
        {
            if (mDmcPlayList == null || mDmcPlayList.size() <= 0)
            {
                mCurrentPlaybackFile = null;
                DebugLog.log("[DmcController] checkCurrentPlayingFile() mCurrentPlaybackFile = null");
            }
            else
            {
                if (mPauseUpdatePlaybackStatus || newStatus == null)
                {
                }
                else
                {
                    if (newStatus.getAppType().equalsIgnoreCase("FileStation"))
                    {
                        // the render reports a 1-based track number
                        int index = 1;
                        boolean changeNowPlayingFile = false;
                        // A non-numeric track throws NumberFormatException to the caller. The
                        // poller's request thread catches and logs it.
                        if (newStatus.getCurrTrack() == null || newStatus.getCurrTrack().equals("") || (index = Integer.parseInt(newStatus.getCurrTrack())) <= 0)
                        {
                            index = 1;
                        }
                        if (!(index == mSelectIndex))
                        {
                            changeNowPlayingFile = true;
                        }
                        // A track past the end selects the first item, yet mSelectIndex still
                        // takes the reported value. In a four-item list, track "6" selects item 0
                        // and stores 6.
                        if (index > mDmcPlayList.size())
                        {
                            mCurrentPlaybackFile = mDmcPlayList.get(0);
                        }
                        else if (index > 0)
                        {
                            mCurrentPlaybackFile = mDmcPlayList.get(index - 1);
                        }
                        else
                        {
                            mCurrentPlaybackFile = mDmcPlayList.get(0);
                        }
                        DebugLog.log("[DmcController] checkCurrentPlayingFile() mCurrentPlaybackFile != null, file name = " + mCurrentPlaybackFile.getName());
                        mSelectIndex = index;
                        if (changeNowPlayingFile)
                        {
                            updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_FILE_CHANGE);
                            if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO)
                            {
                                // The seek position comes from mPlaybackStatus, not from the
                                // status passed in, although the poller passes the same object.
                                int currentLastPlayedTime = parseTimeToSec(mPlaybackStatus.getCurrTime());
                                Message msg = Message.obtain();
                                msg.what = MediaPlayerDefineValue.PLAYER_STATUS_UPDATE_SEEKBAR;
                                msg.arg1 = currentLastPlayedTime;
                                videoPlayerStatusChangeHandler.sendMessage(msg);
                            }
                        }
                        DebugLog.log("[DmcController] checkCurrentPlayingFile() mCurrentPlaybackFile != null " + mCurrentPlaybackFile);
                    }
                    else
                    {
                        // For any other app type the first item becomes current and FILE_CHANGE is
                        // raised on every call. For video, each such call therefore makes the
                        // handler rebuild the player through updatePlayerInfo.
                        mCurrentPlaybackFile = mDmcPlayList.get(0);
                        updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_FILE_CHANGE);
                        if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO)
                        {
                            int currentLastPlayedTime = parseTimeToSec(mPlaybackStatus.getCurrTime());
                            Message msg = Message.obtain();
                            msg.what = MediaPlayerDefineValue.PLAYER_STATUS_UPDATE_SEEKBAR;
                            msg.arg1 = currentLastPlayedTime;
                            videoPlayerStatusChangeHandler.sendMessage(msg);
                        }
                    }
                }
            }
        }
    }

    /**
     * Treats the lists as different when their sizes differ, when an entry is null, or when names
     * differ at the same position: old [a, b] against new [a, c] differs at index 1. Entries where
     * either name is null count as equal. The lock order is this and then mDmcPlayList, the same
     * order that clearPlaylist, addPlaylistItems and deletePlaylistItems take through
     * execution_changePlaylist.
     */
    private void checkPlaylist(ArrayList<FileItem> newList)
    {
        synchronized (this)
        {
            ArrayList<FileItem> oldList = mDmcPlayList;
            boolean listChanged = false;
            FileItem newItem = null;
            FileItem oldItem = null;
            String newTitle = "";
            String oldTitle = "";
            if (newList.size() != oldList.size())
            {
                listChanged = true;
            }
            else
            {
                for (int i = 0; i < newList.size(); i++)
                {
                    newItem = newList.get(i);
                    oldItem = null;
                    newTitle = null;
                    oldTitle = null;
                    if (i < oldList.size())
                    {
                        oldItem = oldList.get(i);
                    }
                    if (newItem == null || oldItem == null)
                    {
                        listChanged = true;
                        break;
                    }
                    newTitle = newItem.getName();
                    oldTitle = oldItem.getName();
                    if (newTitle != null && oldTitle != null)
                    {
                        if (newTitle.compareTo(oldTitle) != 0)
                        {
                            listChanged = true;
                            break;
                        }
                    }
                }
            }
            synchronized (mDmcPlayList)
            {
                if (listChanged)
                {
                    // The contents are replaced in place, so anyone holding the list from
                    // getPlaylist sees the new items. The current file is matched again against
                    // them.
                    mDmcPlayList.clear();
                    mDmcPlayList.addAll(newList);
                    notifyChange(MediaPlayerDefineValue.NOTIFY_QUEUE_CHANGED);
                    checkCurrentPlayingFile(mPlaybackStatus);
                }
                // Raised after every fetch while the ready flag is false. updatePlayerStatus
                // passes it on to the listener only when it differs from the previous status.
                if (mNowPlayingListReady == false)
                {
                    updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_NOW_PLAYING_LIST_READY);
                    if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO)
                    {
                        int currentLastPlayedTime = parseTimeToSec(mPlaybackStatus.getCurrTime());
                        Message msg = Message.obtain();
                        msg.what = MediaPlayerDefineValue.PLAYER_STATUS_UPDATE_SEEKBAR;
                        msg.arg1 = currentLastPlayedTime;
                        videoPlayerStatusChangeHandler.sendMessage(msg);
                    }
                }
            }
        }
    }

    private void notifyChange(int what)
    {
        if(mPlayerStatusListener != null) {
            mPlayerStatusListener.notifyChange(what);
        }
    }

    /**
     * The listener hears only real changes. For video, every status, repeated or not, is
     * also posted to videoPlayerStatusChangeHandler.
     */
    private void updatePlayerStatus(int playerStatus)
    {
        boolean updateStatus = false;
        if (mPlayerStatus != playerStatus)
        {
            updateStatus = true;
        }
        mPlayerStatus = playerStatus;
        if(mPlayerStatusListener != null && updateStatus)
        {
            mPlayerStatusListener.onPlayerStatusChanged(mPlayerStatus);
        }
        if(currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO)
        {
            // The status code doubles as the message's what, so videoPlayerStatusChangeHandler's
            // cases must use the same constants as the statuses raised here.
            videoPlayerStatusChangeHandler.sendEmptyMessage(mPlayerStatus);
        }
    }

    private void startUpdateStatus()
    {
        if (mPlayerFragment != null) {
            mPlayerFragment.setSettingBtnStatus(false);
        }
        startUpdatePlaybackStatus();
        startUpdatePlaylistStatus();
    }

    private void stopUpdateStatus()
    {
        stopUpdatePlaybackStatus();
        stopUpdatePlaylistStatus();
    }

    /**
     * Clears the stop flag first, so a poller that is still alive keeps running. A new thread
     * starts only when none exists or the old one has ended, so repeated starts never run two
     * pollers.
     */
    private void startUpdatePlaybackStatus()
    {
        mStopUpdatePlaybackStatus = false;
        if (mUpdatePlaybackStatusThread == null || !mUpdatePlaybackStatusThread.isAlive())
        {
            mUpdatePlaybackStatusThread = new Thread(updatePlaybackStatusRunnable);
            mUpdatePlaybackStatusThread.start();
        }
    }

    /**
     * Interrupting the sleeping poller ends its loop at once instead of after up to one second.
     * The field is then dropped, so the next start creates a fresh thread.
     */
    private void stopUpdatePlaybackStatus()
    {
        mStopUpdatePlaybackStatus = true;
        if (mUpdatePlaybackStatusThread != null)
        {
            mUpdatePlaybackStatusThread.interrupt();
            mUpdatePlaybackStatusThread = null;
        }
    }

    /**
     * A new Timer replaces one cancelled by stopUpdatePlaylistStatus. The task is scheduled only
     * when none exists, first run without delay and then every 1500 ms. Scheduling errors are
     * logged.
     */
    private void startUpdatePlaylistStatus()
    {
        mStopUpdatePlaylist = false;
        if (mTimer == null)
        {
            mTimer = new Timer();
        }
        try
        {
            if (mUpdatePlaylistTimerTask == null)
            {
                mUpdatePlaylistTimerTask = new UpdataPlaylistTimerTask();
                mTimer.scheduleAtFixedRate(mUpdatePlaylistTimerTask, 0, 1500);
            }
        }
        catch (Exception exception)
        {
            DebugLog.log(exception);
        }
    }

    /**
     * Both the task and the Timer are cancelled and dropped, so the next start builds new ones
     * instead of rescheduling on a cancelled Timer.
     */
    private void stopUpdatePlaylistStatus()
    {
        mStopUpdatePlaylist = true;
        if (mUpdatePlaylistTimerTask != null)
        {
            mUpdatePlaylistTimerTask.cancel();
            mUpdatePlaylistTimerTask = null;
        }
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Returns a uniformly chosen index from 0 to size - 1, which may be the current item's. An
     * empty list makes Random.nextInt throw IllegalArgumentException.
     */
    private int getRandomIndex()
    {
        Random rand = new Random();
        int randomIndex = rand.nextInt(mDmcPlayList.size());
        for (int i = 0; i < mDmcPlayList.size(); i++)
        {
            if (mCurrentPlaybackFile == mDmcPlayList.get(i))
            {
            }
        }
        DebugLog.log("Random index: " + randomIndex);
        return randomIndex;
    }

    /**
     * Returns a new list and leaves mDmcPlayList untouched. A negative index inserts at the front;
     * any other index is capped at the current size, so Integer.MAX_VALUE appends. With [a, b, c],
     * adding [x, y] at 1 gives [a, x, y, b, c], at -1 gives [x, y, a, b, c], and at
     * Integer.MAX_VALUE gives [a, b, c, x, y].
     */
    private ArrayList<FileItem> addToPlayList(ArrayList<FileItem> list, int index)
    {
        ArrayList<FileItem> tempList = new ArrayList<FileItem>();
        tempList.addAll(mDmcPlayList);
        int addCount = list.size();
        int startIndex = 0;
        int endIndex = 0;
        if (index < 0)
        {
            index = 0;
            startIndex = 0;
            endIndex = startIndex;
        }
        else
        {
            startIndex = tempList.size();
            endIndex = startIndex;
        }
        int allCount = startIndex + addCount;
        if (allCount > tempList.size())
        {
            tempList.ensureCapacity(allCount);
        }
        if (index > endIndex)
        {
            index = endIndex;
        }
        for (int i = 0; i < addCount; i++)
        {
            tempList.add(index + i, list.get(i));
        }
        return tempList;
    }

    /**
     * Dispatches the MediaPlayerDefineValue.OPERATION_* commands. Numeric arguments go through
     * toString and Integer.valueOf: an empty value takes the default (0, or 50 for volume) and a
     * non-numeric one throws NumberFormatException. A null argument skips the repeat, seek,
     * playlist and volume commands. It always returns 0; results arrive as status updates.
     */
    private int operationCommand(int command, Object arg)
    {
        String value = "";
        switch (command)
        {
            case MediaPlayerDefineValue.OPERATION_PLAY:
                // Set here on the caller thread, before the worker posts
                // UPDATE_PLAYBACKSTATUS_PAUSE_ON, so a poll reply arriving in between is not stored.
                // A resume (UPDATE_PLAYBACKSTATUS_PAUSE_OFF) still queued by an earlier command
                // would clear it again, so it is dropped.
                mPauseUpdatePlaybackStatus = true;
                updatePlaybackStatusHandler.removeMessages(MediaPlayerDefineValue.UPDATE_PLAYBACKSTATUS_PAUSE_OFF);
                FileItem FileItemPlay = (FileItem) arg;
                execution_play(FileItemPlay);
                break;
            case MediaPlayerDefineValue.OPERATION_PAUSE:
                execution_pause();
                break;
            case MediaPlayerDefineValue.OPERATION_STOP:
                execution_stop();
                break;
            case MediaPlayerDefineValue.OPERATION_SEEK:
                if (arg == null)
                {
                    break;
                }
                value = arg.toString();
                if (value == null || value.equals(""))
                {
                    value = "0";
                }
                int time = Integer.valueOf(value);
                execution_seek(time);
                break;
            case MediaPlayerDefineValue.OPERATION_SET_REPEAT_MODE:
                if (arg == null)
                {
                    break;
                }
                value = arg.toString();
                if (value == null || value.equals(""))
                {
                    value = "0";
                }
                int repeatMode = Integer.valueOf(value);
                execution_repeat(repeatMode);
                break;
            case MediaPlayerDefineValue.OPERATION_CHANGE_PLAYLIST:
                if (arg == null)
                {
                    break;
                }
                ArrayList<FileItem> audioList = (ArrayList<FileItem>) arg;
                execution_changePlaylist(audioList);
                break;
            case MediaPlayerDefineValue.OPERATION_SET_VOLUME:
                if (arg == null)
                {
                    break;
                }
                value = arg.toString();
                if (value == null || value.equals(""))
                {
                    value = "50";
                }
                int volume = Integer.valueOf(value);
                execution_setVolume(volume);
                break;
            case MediaPlayerDefineValue.OPERATION_PLAY_SEEK:
                // Takes the pending position set by play(item, pos) and clears it to -1, so a
                // later PLAY_SEEK without a new position passes -1.
                execution_play_seek((FileItem) arg, mPlayThenSeekPos);
                mPlayThenSeekPos = -1;
                break;
            case MediaPlayerDefineValue.OPERATION_PAUSE_PLAY:
                execution_pause_play((FileItem) arg);
                break;
            case MediaPlayerDefineValue.OPERATION_NEXT:
                execution_next((FileItem) arg);
                break;
            case MediaPlayerDefineValue.OPERATION_PREVIOUS:
                execution_previous((FileItem) arg);
                break;
        }
        return 0;
    }

    /**
     * Sends the whole local list and the current file's position to the render. The current file
     * and PREPARING (or OPERATION_PROCESSING when no file is given) are set on the caller thread.
     * The worker then reports PREPARED followed by PLAYING or STOP, and resumes polling 1000 ms
     * later.
     */
    private int execution_play(FileItem item)
    {
        if (mOperationThread != null)
        {
            mOperationThread.interrupt();
            mOperationThread = null;
        }
        final FileItem playFile = item;
        if (playFile != null)
        {
            mCurrentPlaybackFile = playFile;
            updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PREPARING);
        }
        else
        {
            updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_OPERATION_PROCESSING);
        }
        mOperationThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                boolean playSuccess = false;
                if (mPlaybackStatus != null)
                {
                    DebugLog.log("0703 execution_play: currentPosition: " + mPlaybackStatus.getCurrTime() + ", player status: " + mPlaybackStatus.getPlayerState());
                }
                updatePlaybackStatusHandler.sendEmptyMessage(MediaPlayerDefineValue.UPDATE_PLAYBACKSTATUS_PAUSE_ON);
                if (playFile != null)
                {
                    mLastPlayedTime = 0;
                }
                DebugLog.log("0703 execution_play: volume: " + mVolume);
                int statusSuccess = -1;
                // Without a session or with an empty list no request is made. statusSuccess stays
                // -1 and the command ends with STOP.
                if (mSession != null && mDmcPlayList != null && mDmcPlayList.size() > 0)
                {
                    String[] files = new String[mDmcPlayList.size()];
                    for (int i = 0; i < mDmcPlayList.size(); i++)
                    {
                        FileItem playlistItem = mDmcPlayList.get(i);
                        String playableFile = playlistItem.getName();
                        files[i] = playableFile;
                    }
                    DebugLog.log("0409 execution_play: volume: " + mVolume);
                    String playableFilePath = CommonResource.getCurrentFolderPath();

                    // The whole playlist is sent by name, with CommonResource's current folder
                    // path, and the 0-based position of the current file as the track (the first
                    // with no current file). mSelectIndex keeps it 1-based, as the render reports
                    // it; 0 when the current file is not in the list, and nothing is sent then.
                    mSelectIndex = (mCurrentPlaybackFile == null ? 0 : mDmcPlayList.indexOf(mCurrentPlaybackFile)) + 1;
                    if (mSelectIndex > 0 && mSelectIndex <= mDmcPlayList.size())
                    {
                        statusSuccess = ListController.dmcPlay(mContext, mSession, mRenderID, files, playableFilePath, mSelectIndex - 1, mPlaybackStatus);
                        DebugLog.log(TAG + "0409 [DmcController] dmcPlay statusSuccess:" + playSuccess);
                        DebugLog.log(TAG + "0409 [DmcController] dmcPlay currentPlaybackFileType:" + currentPlaybackFileType);
                    }
                }
                updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PREPARED);
                if (statusSuccess == 0)
                {
                    updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PLAYING);
                }
                else
                {
                    updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_STOP);
                }
                // Polling resumes one second later, so the first reply stored after a play comes
                // after the render has had that second to act on the request.
                updatePlaybackStatusHandler.sendEmptyMessageDelayed(MediaPlayerDefineValue.UPDATE_PLAYBACKSTATUS_PAUSE_OFF, 1000);
            }
        });
        mOperationThread.start();
        return 0;
    }

    /**
     * Position pos is in milliseconds and only sets mLastPlayedTime: 30000 gives 30, and the unset
     * value -1 gives 0 through integer division. The request sent is a pause/play toggle, made
     * only when the given file or the current file is set.
     */
    private int execution_play_seek(FileItem item, int pos)
    {
        if (mOperationThread != null)
        {
            mOperationThread.interrupt();
            mOperationThread = null;
        }
        final FileItem playFile = item;
        final int seekPos = pos;
        mOperationThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (mPlaybackStatus != null)
                {
                    DebugLog.log("execution_play: currentPosition: " + mPlaybackStatus.getCurrTime() + ", player status: " + mPlaybackStatus.getPlayerState());
                }
                updatePlaybackStatusHandler.sendEmptyMessage(MediaPlayerDefineValue.UPDATE_PLAYBACKSTATUS_PAUSE_ON);
                if (playFile != null)
                {
                    updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PREPARING);
                    mLastPlayedTime = seekPos / 1000;
                }
                else
                {
                    updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_OPERATION_PROCESSING);
                }
                DebugLog.log("execution_play: volume: " + mVolume);
                int statusSuccess = -1;
                if (mSession != null)
                {
                    switchToDmcRepeatMode(mCurrentLoopStatus);
                    if (playFile != null || mCurrentPlaybackFile != null)
                    {
                        if (playFile != null)
                        {
                            mCurrentPlaybackFile = playFile;
                        }
                        statusSuccess = ListController.dmcPausePlay(mSession, mRenderID);
                    }
                }
                updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PREPARED);
                if (statusSuccess == 0)
                {
                    updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PLAYING);
                }
                else
                {
                    updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_STOP);
                }
                updatePlaybackStatusHandler.sendEmptyMessageDelayed(MediaPlayerDefineValue.UPDATE_PLAYBACKSTATUS_PAUSE_OFF, 1000);
            }
        });
        mOperationThread.start();
        return 0;
    }

    /**
     * Toggles play and pause on the render. A null item keeps the current file. With neither a
     * given nor a current file, nothing is sent and the command ends with STOP.
     */
    private int execution_pause_play(FileItem item)
    {
        if (mOperationThread != null)
        {
            mOperationThread.interrupt();
            mOperationThread = null;
        }
        final FileItem playFile = item;
        mOperationThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (mPlaybackStatus != null)
                {
                    DebugLog.log("execution_play: currentPosition: " + mPlaybackStatus.getCurrTime() + ", player status: " + mPlaybackStatus.getPlayerState());
                }
                updatePlaybackStatusHandler.sendEmptyMessage(MediaPlayerDefineValue.UPDATE_PLAYBACKSTATUS_PAUSE_ON);
                if (playFile != null)
                {
                    updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PREPARING);
                }
                else
                {
                    updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_OPERATION_PROCESSING);
                }
                DebugLog.log("execution_play: volume: " + mVolume);
                int statusSuccess = -1;
                if (mSession != null)
                {
                    switchToDmcRepeatMode(mCurrentLoopStatus);
                    if (playFile != null || mCurrentPlaybackFile != null)
                    {
                        if (playFile != null)
                        {
                            mCurrentPlaybackFile = playFile;
                        }
                        statusSuccess = ListController.dmcPausePlay(mSession, mRenderID);
                    }
                }
                updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PREPARED);
                if (statusSuccess == 0)
                {
                    updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PLAYING);
                }
                else
                {
                    updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_STOP);
                }
                updatePlaybackStatusHandler.sendEmptyMessageDelayed(MediaPlayerDefineValue.UPDATE_PLAYBACKSTATUS_PAUSE_OFF, 1000);
            }
        });
        mOperationThread.start();
        return 0;
    }

    /**
     * The render steps to its own previous track. The item chosen by previous() only becomes
     * mCurrentPlaybackFile locally, until the poller reports the render's actual track.
     */
    private int execution_previous(FileItem item) {
        if (mOperationThread != null)
        {
            mOperationThread.interrupt();
            mOperationThread = null;
        }
        final FileItem playFile = item;
        mOperationThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                boolean statusSuccess = false;
                if (mPlaybackStatus != null)
                {
                    DebugLog.log("execution_play: currentPosition: " + mPlaybackStatus.getCurrTime() + ", player status: " + mPlaybackStatus.getPlayerState());
                }
                updatePlaybackStatusHandler.sendEmptyMessage(MediaPlayerDefineValue.UPDATE_PLAYBACKSTATUS_PAUSE_ON);
                if (playFile != null)
                {
                    updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PREPARING);
                }
                else
                {
                    updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_OPERATION_PROCESSING);
                }
                DebugLog.log("execution_play: volume: " + mVolume);
                if (mSession != null)
                {
                    switchToDmcRepeatMode(mCurrentLoopStatus);
                    if (playFile != null || mCurrentPlaybackFile != null)
                    {
                        if (playFile != null)
                        {
                            mCurrentPlaybackFile = playFile;
                        }
                        // Returns a boolean, unlike dmcPlay and dmcPausePlay, which return 0 on
                        // success.
                        statusSuccess = ListController.dmcPrevious(mSession, mRenderID);
                    }
                }
                updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PREPARED);
                if (statusSuccess)
                {
                    updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PLAYING);
                }
                else
                {
                    updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_STOP);
                }
                updatePlaybackStatusHandler.sendEmptyMessageDelayed(MediaPlayerDefineValue.UPDATE_PLAYBACKSTATUS_PAUSE_OFF, 1000);
            }
        });
        mOperationThread.start();
        return 0;
    }

    /**
     * Mirrors execution_previous but asks the render for its next track. The local current file
     * follows the item chosen in next() until a poll reply moves it.
     */
    private int execution_next(FileItem item) {
        if (mOperationThread != null)
        {
            mOperationThread.interrupt();
            mOperationThread = null;
        }
        final FileItem playFile = item;
        mOperationThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                boolean statusSuccess = false;
                if (mPlaybackStatus != null)
                {
                    DebugLog.log("execution_next: currentPosition: " + mPlaybackStatus.getCurrTime() + ", player status: " + mPlaybackStatus.getPlayerState());
                }
                updatePlaybackStatusHandler.sendEmptyMessage(MediaPlayerDefineValue.UPDATE_PLAYBACKSTATUS_PAUSE_ON);
                if (playFile != null)
                {
                    updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PREPARING);
                }
                else
                {
                    updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_OPERATION_PROCESSING);
                }
                DebugLog.log("execution_next: volume: " + mVolume);
                if (mSession != null)
                {
                    switchToDmcRepeatMode(mCurrentLoopStatus);
                    if (playFile != null || mCurrentPlaybackFile != null)
                    {
                        if (playFile != null)
                        {
                            mCurrentPlaybackFile = playFile;
                        }
                        statusSuccess = ListController.dmcNext(mSession, mRenderID);
                    }
                }
                updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PREPARED);
                if (statusSuccess)
                {
                    updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PLAYING);
                }
                else
                {
                    updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_STOP);
                }
                updatePlaybackStatusHandler.sendEmptyMessageDelayed(MediaPlayerDefineValue.UPDATE_PLAYBACKSTATUS_PAUSE_OFF, 1000);
            }
        });
        mOperationThread.start();
        return 0;
    }

    /**
     * Unlike the play commands, polling resumes without delay, and the result of the pause request
     * does not change the reported status beyond PREPARED.
     */
    private int execution_pause()
    {
        if (mOperationThread != null)
        {
            mOperationThread.interrupt();
            mOperationThread = null;
        }
        mOperationThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                updatePlaybackStatusHandler.sendEmptyMessage(MediaPlayerDefineValue.UPDATE_PLAYBACKSTATUS_PAUSE_ON);
                updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_OPERATION_PROCESSING);
                if (mSession != null)
                {
                    ListController.dmcPause(mSession, mRenderID);
                }
                updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PREPARED);
                updatePlaybackStatusHandler.sendEmptyMessage(MediaPlayerDefineValue.UPDATE_PLAYBACKSTATUS_PAUSE_OFF);
            }
        });
        mOperationThread.start();
        return 0;
    }

    private int execution_stop()
    {
        if (mOperationThread != null)
        {
            mOperationThread.interrupt();
            mOperationThread = null;
        }
        // A stop interrupted by a newer command still sends its request to this captured render.
        final String renderID = mRenderID;   // the renderer playing now: an output switch changes mRenderID before the thread runs
        mOperationThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                updatePlaybackStatusHandler.sendEmptyMessage(MediaPlayerDefineValue.UPDATE_PLAYBACKSTATUS_PAUSE_ON);
                updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_OPERATION_PROCESSING);
                if (mSession != null)
                {
                    ListController.dmcStop(mSession, renderID);
                }
                updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PREPARED);
                // A command that replaced this one (interrupted it) has paused polling for its own
                // request and resumes it when done.
                if (!Thread.currentThread().isInterrupted())
                {
                    updatePlaybackStatusHandler.sendEmptyMessage(MediaPlayerDefineValue.UPDATE_PLAYBACKSTATUS_PAUSE_OFF);
                }
            }
        });
        mOperationThread.start();
        return 0;
    }

    private int execution_seek(int time)
    {
        return 0;
    }

    private int execution_repeat(int mode)
    {
        if (mOperationRepeatThread != null)
        {
            mOperationRepeatThread.interrupt();
            mOperationRepeatThread = null;
        }
        mOperationRepeatThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                mSetRepeatModeProcessing = true;
                mSetRepeatModeProcessing = false;
            }
        });
        mOperationRepeatThread.start();
        return 0;
    }

    /**
     * The local list is replaced at once under mDmcPlayList's lock, before the thread starts, so
     * readers see the new list immediately. The thread only pauses and resumes playlist polling
     * (UPDATE_PLAYLISTSTATUS_PAUSE_ON and UPDATE_PLAYLISTSTATUS_PAUSE_OFF).
     */
    private int execution_changePlaylist(ArrayList<FileItem> list)
    {
        if (mOperationPlaylistChangeThread != null)
        {
            mOperationPlaylistChangeThread.interrupt();
            mOperationPlaylistChangeThread = null;
        }
        DebugLog.log("0409 execution_changePlaylist");
        synchronized (mDmcPlayList)
        {
            mDmcPlayList.clear();
            mDmcPlayList.addAll(list);
        }
        mOperationPlaylistChangeThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // While the playlist poll is paused, a fetch that finishes skips checkPlaylist, so
                // it cannot put the render's old list back during the change.
                updatePlaybackStatusHandler.sendEmptyMessage(MediaPlayerDefineValue.UPDATE_PLAYLISTSTATUS_PAUSE_ON);
                if (mSession != null && mDmcPlayList != null && mDmcPlayList.size() > 0)
                {
                    String[] files = new String[mDmcPlayList.size()];
                    for (int i = 0; i < mDmcPlayList.size(); i++)
                    {
                        FileItem playlistItem = mDmcPlayList.get(i);
                        String playableFile = playlistItem.getName();
                        files[i] = playableFile;
                    }
                    String playableFilePath = CommonResource.getCurrentFolderPath();
                }
                updatePlaybackStatusHandler.sendEmptyMessage(MediaPlayerDefineValue.UPDATE_PLAYLISTSTATUS_PAUSE_OFF);
            }
        });
        mOperationPlaylistChangeThread.start();
        return 0;
    }

    /**
     * Sent without pausing status polling. While this thread is alive, getCurrentVolume returns
     * the requested mVolume instead of the render's older value.
     */
    private int execution_setVolume(int value)
    {
        if (mOperationSeekThread != null)
        {
            mOperationSeekThread.interrupt();
            mOperationSeekThread = null;
        }
        final int volume = value;
        mOperationSeekThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (mSession != null)
                {
                    ListController.dmcSetVolume(mSession, mRenderID, volume);
                }
            }
        });
        mOperationSeekThread.start();
        return 0;
    }
    
    /**
     * Starts both pollers through the handler, raises PLAYER_STATUS_DEVICE_CONNECTING, and sends
     * MULTIZONE_DEVICE_CONNECTED to the callback handler.
     */
    @Override
    public void initStatus(){
        updatePlaybackStatusHandler.sendEmptyMessage(MediaPlayerDefineValue.UPDATE_STATUS_START);
        updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_DEVICE_CONNECTING);
        if(mHandlerCallback != null){
            Message msg = Message.obtain();
            msg.what = HandlerCallbackDefineValue.MULTIZONE_DEVICE_CONNECTED;
            mHandlerCallback.sendMessage(msg);
        }
    }

    /**
     * reset runs at once on the calling thread and already stops both pollers. The STOP message is
     * handled later, and only on the main looper.
     */
    @Override
    public void deinitStatus(){
        updatePlaybackStatusHandler.sendEmptyMessage(MediaPlayerDefineValue.UPDATE_STATUS_STOP);
        reset();
        if(mHandlerCallback != null){
            Message msg = Message.obtain();
            msg.what = HandlerCallbackDefineValue.MULTIZONE_DEVICE_DISCONNECTED;
            mHandlerCallback.sendMessage(msg);
        }
    }

    @Override
    public void play()
    {
        // Without an item this is a pause/play toggle on the render for the current file.
        operationCommand(MediaPlayerDefineValue.OPERATION_PAUSE_PLAY, null);
    }

    @Override
    public void play(FileItem item)
    {
        operationCommand(MediaPlayerDefineValue.OPERATION_PLAY, item);
    }

    @Override
    public void play(FileItem item, int pos)
    {
        mPlayThenSeekPos = pos;
        operationCommand(MediaPlayerDefineValue.OPERATION_PLAY, item);
    }

    @Override
    public void pause()
    {
        operationCommand(MediaPlayerDefineValue.OPERATION_PAUSE, null);
    }

    @Override
    public void stop()
    {
        operationCommand(MediaPlayerDefineValue.OPERATION_STOP, null);
    }

    /**
     * Uses the last entry identical to the current file, or 0 if none matches. LOOP_SINGLE
     * replays the same item, shuffle picks a random one, and otherwise it steps back one. At the
     * start it wraps to the last item only in LOOP_ALL; in other modes nothing is sent.
     * LOOP_SINGLE and shuffle need a non-empty playlist.
     */
    @Override
    public void previous()
    {
        int currentIndex = 0;
        // The loop has no break, so when the same object appears twice the last match wins, unlike
        // next, which takes the first.
        for (int i = 0; i < mDmcPlayList.size(); i++)
        {
            if (mCurrentPlaybackFile == mDmcPlayList.get(i))
            {
                currentIndex = i;
            }
        }
        if (mDmcPlayList.size() > 0 && currentIndex == mDmcPlayList.size())
        {
            DebugLog.log("cannot find correct index");
        }
        DebugLog.log("Current Audio Index: " + currentIndex);
        if (mCurrentPlaybackFile != null && mCurrentPlaybackFile.getTitle() != null)
        {
            DebugLog.log("Current Audio File: " + mCurrentPlaybackFile.getTitle());
            DebugLog.log("Audio List Size: " + mDmcPlayList.size());
        }
        FileItem previousItem = null;
        if (mCurrentLoopStatus == MediaPlayerDefineValue.LOOP_SINGLE)
        {
            previousItem = mDmcPlayList.get(currentIndex);
        }
        else if (mCurrentShuffleStatus == MediaPlayerDefineValue.SHUFFLE_ON)
        {
            previousItem = mDmcPlayList.get(getRandomIndex());
        }
        else
        {
            // From index 0 this gives -1. LOOP_ALL then wraps to the last item, and any other mode
            // returns without sending anything.
            currentIndex--;
            if (currentIndex >= 0)
            {
                previousItem = mDmcPlayList.get(currentIndex);
            }
            else if (mCurrentLoopStatus == MediaPlayerDefineValue.LOOP_ALL)
            {
                previousItem = mDmcPlayList.get(mDmcPlayList.size() - 1);
            }
            else
            {
                return;
            }
        }
        if (previousItem != null)
        {
            DebugLog.log("0401 Previous Audio File: " + previousItem.getName());
        }
        operationCommand(MediaPlayerDefineValue.OPERATION_PREVIOUS, previousItem);
        // For video the embedded player is rebuilt right away from mSelectIndex. The new track
        // appears there once a poll reply moves mSelectIndex.
        if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO)
        {
            updatePlayerInfo();
        }
    }

    /**
     * Uses the first entry identical to the current file, or 0 if none matches. LOOP_SINGLE
     * repeats, shuffle picks at random, and otherwise it steps forward one. At the end it wraps to
     * the first item only in LOOP_ALL; in other modes nothing is sent.
     */
    @Override
    public void next()
    {
        int currentIndex = 0;
        // Matching is by identity, so an equal but different FileItem object is not found and the
        // index stays 0.
        for (int i = 0; i < mDmcPlayList.size(); i++)
        {
            if (mCurrentPlaybackFile == mDmcPlayList.get(i))
            {
                currentIndex = i;
                break;
            }
        }
        if (mDmcPlayList.size() > 0 && currentIndex == mDmcPlayList.size())
        {
            DebugLog.log("cannot find correct index");
        }
        DebugLog.log("Current Audio Index: " + currentIndex);
        if (mCurrentPlaybackFile != null && mCurrentPlaybackFile.getTitle() != null)
        {
            DebugLog.log("Current Audio File: " + mCurrentPlaybackFile.getTitle());
            DebugLog.log("Audio List Size: " + mDmcPlayList.size());
        }
        FileItem nextItem = null;
        if (mCurrentLoopStatus == MediaPlayerDefineValue.LOOP_SINGLE)
        {
            nextItem = mDmcPlayList.get(currentIndex);
        }
        else if (mCurrentShuffleStatus == MediaPlayerDefineValue.SHUFFLE_ON)
        {
            nextItem = mDmcPlayList.get(getRandomIndex());
        }
        else if (currentIndex < mDmcPlayList.size() - 1)
        {
            nextItem = mDmcPlayList.get(currentIndex + 1);
        }
        else if (mCurrentLoopStatus == MediaPlayerDefineValue.LOOP_ALL)
        {
            nextItem = mDmcPlayList.get(0);
        }
        else
        {
            return;
        }
        if (nextItem != null)
        {
            DebugLog.log("0401 Next Audio File: " + nextItem.getName());
        }
        operationCommand(MediaPlayerDefineValue.OPERATION_NEXT, nextItem);
        if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO)
        {
            updatePlayerInfo();
        }
    }
    
    /**
     * Clears the local playback state and list, reports NONE and stops both pollers on the calling
     * thread. The shuffle mode and the cached mPlaybackStatus are left as they are.
     */
    @Override
    public void reset()
    {
        DebugLog.log("[DmcController] reset()");
        mPlayerStatus = MediaPlayerDefineValue.PLAYER_STATUS_NONE;
        mCurrentLoopStatus = MediaPlayerDefineValue.LOOP_NONE;
        mSelectIndex = -1;
        mVolume = 50;
        mNowPlayingListReady = false;
        mPlayerStatusReady = false;
        mCurrentPlaybackFile = null;
        mDmcPlayList.clear();
        updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_NONE);
        stopUpdateStatus();
    }

    @Override
    public void release()
    {
        stopUpdateStatus();
    }

    @Override
    public void setRepeatMode(int mode)
    {
        // Set before the command so that getRepeatMode returns the local mode instead of
        // overwriting it from a stale render reply. The repeat thread clears it again.
        mSetRepeatModeProcessing = true;
        mCurrentLoopStatus = mode;
        operationCommand(MediaPlayerDefineValue.OPERATION_SET_REPEAT_MODE, mCurrentLoopStatus);
    }

    @Override
    public void setShuffleMode(int mode)
    {
        mCurrentShuffleStatus = mode;
    }

    @Override
    public void setPlayerStatusListener(MediaPlayerStatusListener listener)
    {
        mPlayerStatusListener = listener;
    }

    @Override
    public void setErrorListener(AudioErrorListener listener)
    {
        mPlayerErrorListener = listener;
    }

    @Override
    public void setVolume(int value)
    {
        // Out-of-range values become 0 rather than being clamped: 150 and -5 both set volume 0.
        if (value > 100 || value < 0)
        {
            value = 0;
        }
        DebugLog.log("setVolume: " + value);
        mVolume = value;
        operationCommand(MediaPlayerDefineValue.OPERATION_SET_VOLUME, mVolume);
    }

    /**
     * The now-empty mDmcPlayList itself is passed as the new list, so OPERATION_CHANGE_PLAYLIST
     * clears it and adds nothing back.
     */
    @Override
    public void clearPlaylist()
    {
        synchronized (this)
        {
            DebugLog.log("[DmcController] clearPlaylist() mCurrentPlaybackFile = null");
            mDmcPlayList.clear();
            mCurrentPlaybackFile = null;
            mLastPlayedTime = 0;
            operationCommand(MediaPlayerDefineValue.OPERATION_CHANGE_PLAYLIST, mDmcPlayList);
        }
    }

    /**
     * Milliseconds become whole seconds, and non-positive values become 0: 90500 gives 90. The
     * long is cast to int first, so values above Integer.MAX_VALUE wrap before the division. It
     * posts UPDATE_PLAYBACKSTATUS_PAUSE_ON, pausing status polling, and
     * UPDATE_PLAYBACKSTATUS_PAUSE_OFF after 1000 ms to resume it.
     */
    @Override
    public long seek(long whereto)
    {
        int value = (int) whereto;
        if (value > 0)
        {
            value /= 1000;
        }
        else
        {
            value = 0;
        }
        updatePlaybackStatusHandler.sendEmptyMessage(MediaPlayerDefineValue.UPDATE_PLAYBACKSTATUS_PAUSE_ON);
        mLastPlayedTime = value;
        operationCommand(MediaPlayerDefineValue.OPERATION_SEEK, value);
        updatePlaybackStatusHandler.sendEmptyMessageDelayed(MediaPlayerDefineValue.UPDATE_PLAYBACKSTATUS_PAUSE_OFF, 1000);
        return 0L;
    }

    @Override
    public boolean canSeek()
    {
        // Always false, so callers of the interface are told this controller does not support
        // seeking.
        return false;
    }

    @Override
    public int getPlayerStatus()
    {
        return mPlayerStatus;
    }

    @Override
    public int getRepeatMode()
    {
        // Outside a repeat-mode change, the render's reported mode replaces the local one: "2"
        // gives 2, "3" gives 3, and any other number gives 1. A non-numeric value throws
        // NumberFormatException.
        if (!mSetRepeatModeProcessing && mPlaybackStatus != null)
        {
            if (mPlaybackStatus.getRepeatMode() != null && !mPlaybackStatus.getRepeatMode().equals(""))
            {
                mCurrentLoopStatus = switchToPlayerRepeatMode(Integer.parseInt(mPlaybackStatus.getRepeatMode()));
            }
        }
        return mCurrentLoopStatus;
    }

    @Override
    public int getShuffleMode()
    {
        return mCurrentShuffleStatus;
    }

    @Override
    public int getDuration()
    {
        // The render's total time in milliseconds: "0:03:20" gives 200000. With no status or an
        // empty local list it is 0.
        int duration = 0;
        if (mPlaybackStatus != null && mDmcPlayList.size() > 0)
        {
            duration = parseTimeToSec(mPlaybackStatus.getTotalTime());
        }
        return duration * 1000;
    }

    @Override
    public int getCurrentPosition()
    {
        // While the render reports PLAY or PAUSE, its time is parsed and remembered in
        // mLastPlayedTime: "0:00:42" gives 42000 ms. Otherwise the remembered value is returned.
        int currentPosition = 0;
        if (mPlaybackStatus != null)
        {
            if (mPlaybackStatus.getPlayerState().equalsIgnoreCase("PLAY") || mPlaybackStatus.getPlayerState().equalsIgnoreCase("PAUSE"))
            {
                DebugLog.log("[DmcController] getCurrentPosition() mPlaybackStatus.getCurrTime() = " + mPlaybackStatus.getCurrTime());
                currentPosition = parseTimeToSec(mPlaybackStatus.getCurrTime());
                mLastPlayedTime = currentPosition;
            }
            else
            {
                currentPosition = mLastPlayedTime;
            }
        }
        else
        {
            currentPosition = mLastPlayedTime;
        }
        DebugLog.log("[DmcController] getCurrentPosition() currentPosition = " + currentPosition);
        return currentPosition * 1000;
    }

    @Override
    public int getCurrentVolume()
    {
        int value = 0;
        // While a volume request runs, the locally set mVolume is returned. Otherwise the render's
        // reported volume is adopted into mVolume. A status with a blank volume returns 0 and
        // leaves mVolume alone; a non-numeric one throws NumberFormatException.
        if ((mOperationSeekThread != null && !mOperationSeekThread.isAlive()) || mOperationSeekThread == null)
        {
            if (mPlaybackStatus != null)
            {
                if (mPlaybackStatus.getVolume() != null && !mPlaybackStatus.getVolume().equals(""))
                {
                    value = Integer.parseInt(mPlaybackStatus.getVolume());
                    mVolume = value;
                }
            }
            else
            {
                value = mVolume;
            }
        }
        else
        {
            value = mVolume;
        }
        DebugLog.log("getCurrentVolume: " + value + " mVolume: " + mVolume);
        return value;
    }

    @Override
    public FileItem getCurrentPlaybackFile()
    {
        if(mCurrentPlaybackFile != null)
        {
            return mCurrentPlaybackFile;
        }
        else
        {
            return mCurrentPlaybackFile;
        }
    }

    @Override
    public ArrayList<FileItem> getPlaylist()
    {
        // The live list itself is returned, so callers see later replacements made under its lock.
        return mDmcPlayList;
    }

    @Override
    public void changeAudioListData(int position, FileItem item)
    {
        // Replaces the entry only locally, without sending a playlist change to the render. A
        // position outside the list throws IndexOutOfBoundsException.
        if(mDmcPlayList != null) {
            mDmcPlayList.set(position, item);
        }
    }

    /**
     * Flag 1 inserts after the playing file, 0 at the front, and any other value appends. The
     * result goes out as OPERATION_CHANGE_PLAYLIST, which replaces the local list. The playing
     * file is matched by identity, not equals.
     */
    @Override
    public void addPlaylistItems(ArrayList<FileItem> list, int flag)
    {
        synchronized (this)
        {
            ArrayList<FileItem> targetList = null;
            if (flag == 1)
            {
                // insert right after the file that is playing now
                int playIndex = -1;
                if(mDmcPlayList != null)
                {
                    if (mCurrentPlaybackFile != null)
                    {
                        for (int i = 0; i < mDmcPlayList.size(); i++)
                        {
                            if (mCurrentPlaybackFile == mDmcPlayList.get(i))
                            {
                                playIndex = i;
                                break;
                            }
                        }
                    }
                    // With no match playIndex goes from -1 to 0, so the items go to the front.
                    // With [a, b, c] and b playing, index 2 gives [a, b, x, c]. When the last item
                    // is playing, playIndex equals the size and the new items are appended.
                    playIndex++;
                    if (playIndex < mDmcPlayList.size())
                    {
                        targetList = addToPlayList(list, playIndex);
                    }
                    else
                    {
                        if (mDmcPlayList.size() == 0)
                        {
                            targetList = addToPlayList(list, 0);
                        }
                        else
                        {
                            targetList = addToPlayList(list, Integer.MAX_VALUE);
                        }
                    }
                }
            }
            else if(flag == 0)
            {
                targetList = addToPlayList(list, 0);
            }
            else
            {
                targetList = addToPlayList(list, Integer.MAX_VALUE);
            }
            operationCommand(MediaPlayerDefineValue.OPERATION_CHANGE_PLAYLIST, targetList);
            if (currentPlaybackFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO)
            {
                updatePlayerInfo();
            }
        }
    }

    @Override
    public void deletePlaylistItems(ArrayList<FileItem> list)
    {
        synchronized (this)
        {
            // Works on a copy and removes every identical object, scanning from the end so the
            // indices still to visit stay valid. If the current file is removed, the item that
            // moved into its slot is played. If it was last, the first item is played. If nothing
            // remains, playback stops. With [a, b, c], deleting a playing c leaves index 2 with
            // size 2, so a is played.
            ArrayList<FileItem> targetList = new ArrayList<FileItem>();
            targetList.addAll(mDmcPlayList);
            if (list != null && list.size() > 0)
            {
                FileItem filteredItem = null;
                FileItem currentItem = null;
                int deleteIndex = -1;
                for (int j = 0; j < list.size(); j++)
                {
                    filteredItem = list.get(j);
                    for (int i = targetList.size() - 1; i >= 0; i--)
                    {
                        currentItem = targetList.get(i);
                        if (filteredItem == currentItem)
                        {
                            targetList.remove(i);
                            if (filteredItem == mCurrentPlaybackFile)
                            {
                                deleteIndex = i;
                            }
                        }
                    }
                }
                if (deleteIndex >= 0)
                {
                    FileItem newSelectedItem = null;
                    if (deleteIndex < targetList.size())
                    {
                        newSelectedItem = targetList.get(deleteIndex);
                    }
                    else if (deleteIndex >= targetList.size() && targetList.size() > 0)
                    {
                        newSelectedItem = targetList.get(0);
                    }
                    if (newSelectedItem != null)
                    {
                        execution_play(newSelectedItem);
                    }
                    else
                    {
                        execution_stop();
                    }
                }
                operationCommand(MediaPlayerDefineValue.OPERATION_CHANGE_PLAYLIST, targetList);
            }
        }
    }

    @Override
    public boolean isPlaying()
    {
        // Based only on the cached reply, so it turns false while a command has marked the state
        // STOP.
        if (mPlaybackStatus != null && mPlaybackStatus.getPlayerState().equalsIgnoreCase("PLAY"))
        {
            return true;
        }
        return false;
    }
    
    @Override
    public boolean isNowPlayinglistReady(){
        return mNowPlayingListReady;
    }

    @Override
    public boolean isPlayerStatusReady()
    {
        return mPlayerStatusReady;
    }
    
    @Override
    public void setHandlerCallback(Handler handler){
        mHandlerCallback = handler;
    }

    public QCL_Session getSession() {
        return mSession;
    }

    /**
     * Polling and every command skip their network calls while this is null.
     */
    public void setSession(QCL_Session session) {
        this.mSession = session;
    }

    public int getCurrentPlaybackFileType() {
        return currentPlaybackFileType;
    }

    public void setCurrentPlaybackFileType(int fileType) {
        // Static, so it switches the video handling for every DmcController instance.
        DmcController.currentPlaybackFileType = fileType;
    }
    
    @Override
    public void switchMultiZone() {
    }

    /**
     * Switches to quality entry 0 and takes the title from the current file's name and the URL
     * from the resulting video info. Run after generateVideoQuality, it replaces the last entry's
     * video info that generateVideoQuality selected.
     */
    private void refreshVideoInfo() {
        changeVideoSource(0);
        if (mCurrentPlaybackFile != null) {
            mMediaTitle = mCurrentPlaybackFile.getName();
        }
        if (getVideoInfo() != null) {
            mMediaUrl = getVideoInfo().getMediaURL();
        }
        DebugLog.log("mMediaTitle:" + mMediaTitle);
        DebugLog.log("mMediaUrl:" + mMediaUrl);
    }

    @Override
    public void onSelectQualityItem(int selectIndex, long viewIndex) {
    }

    /**
     * Looks the index up in the shared process map. A found process runs with stream processing
     * disabled, and its video info becomes mVideoInfo. A missing index leaves mVideoInfo
     * unchanged.
     */
    private void changeVideoSource(int selectIndex) {
        DebugLog.log(TAG + "changeVideoSource index:" + selectIndex);
        VideoPlaybackProcess videoProcess = VideoPlayBackUtil.getVideoPlaybackProcessMap().get(selectIndex);
        if (videoProcess != null) {
            DebugLog.log(TAG + "videoProcess is not null");
            videoProcess.enableStreamProcess(false);
            videoProcess.process();
            mVideoInfo = videoProcess.getVideoInfo();
        } else {
            DebugLog.log(TAG + "videoProcess is null");
        }
    }

    public static VideoInfo getVideoInfo() {
        return mVideoInfo;
    }

    /**
     * A null argument clears the video info but keeps the previous mime type.
     */
    public static void setVideoInfo(VideoInfo mVideoInfo) {
        DmcController.mVideoInfo = mVideoInfo;
        if(mVideoInfo != null) {
            mMediaMime = mVideoInfo.getMimeType();
        }
    }

    public static String getIsAdmin() {
        return mIsAdmin;
    }

    public static void setIsAdmin(String mIsAdmin) {
        DmcController.mIsAdmin = mIsAdmin;
    }

    public static String getCurrentFolderPath() {
        return mCurrentFolderPath;
    }

    public static void setCurrentFolderPath(String mCurrentFolderPath) {
        DmcController.mCurrentFolderPath = mCurrentFolderPath;
    }

    public int getContentType() {
        return mContentType;
    }

    public void setContentType(int mContentType) {
        this.mContentType = mContentType;
    }

    /**
     * The session argument is ignored in favour of mSession. Without a session it returns the
     * local file URL for the given item. Otherwise the item's name and the current file's search
     * path, or its target path when the search path is blank, are encoded as UTF-8 and passed
     * through replaceBlank. Any error, including a null current file, is logged and returns "".
     */
    @Override
    public String generatePhotoOriginalSizeDownloadUrl(QCL_Session session, FileItem fileItem) {

        String urlString = "";

        if (mSession == null) {
            return CommonResource.getLocalFileUrl(fileItem, true);
        }

        try {

            String targetPathEnCode;

            String targetNameEnCode = URLEncoder.encode(fileItem.getName(), "UTF-8");
            targetNameEnCode = QCL_EncodeStringHelper.replaceBlank(targetNameEnCode);
            if (mCurrentPlaybackFile.getSearchPath() != null && !mCurrentPlaybackFile.getSearchPath().equals("")) {
                targetPathEnCode = URLEncoder.encode(mCurrentPlaybackFile.getSearchPath(), "UTF-8");
                targetPathEnCode = QCL_EncodeStringHelper.replaceBlank(targetPathEnCode);
            } else {
                targetPathEnCode = URLEncoder.encode(mCurrentPlaybackFile.getTargetPath(), "UTF-8");
                targetPathEnCode = QCL_EncodeStringHelper.replaceBlank(targetPathEnCode);
            }

            urlString = CgiResult.genUrlDownloadOneFile(mSession, targetPathEnCode, targetNameEnCode);
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return urlString;
    }

    @Override
    public String generatePhotoThumbnailDownloadUrl(QCL_Session session, FileItem fileItem, int thumbSize) {
        // The session and file arguments are ignored: the thumbnail is always for the current
        // file, using mSession.
        return CommonResource.generateThumbUrl(mSession, mCurrentPlaybackFile, thumbSize);
    }

    @Override
    public String generateDownloadUrlByPreference(QCL_Session session, FileItem fileItem) {

        String urlString = "";

        try {
            // Rule 1 gives the original-size URL and rule 0 the medium thumbnail. Any other value,
            // or an error, returns "".
            if (SystemConfig.VIEW_PHOTO_RULE == 1) {
                urlString = generatePhotoOriginalSizeDownloadUrl(mSession, mCurrentPlaybackFile);
            } else if (SystemConfig.VIEW_PHOTO_RULE == 0) {
                urlString = generatePhotoThumbnailDownloadUrl(mSession, mCurrentPlaybackFile, THUMBNAIL_SIZE_MEDIUM);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return urlString;

    }

    @Override
    public String generateThumbUrlByPreference(QCL_Session session, FileItem fileItem) {
        String urlString = "";
        try {
            urlString = generatePhotoThumbnailDownloadUrl(mSession, mCurrentPlaybackFile, THUMBNAIL_SIZE_MEDIUM);
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return urlString;
    }

    @Override
    public String generateOriginalSizeDownloadUrl(QCL_Session session, FileItem fileItem) {
        String strurl = "";

        try {
            strurl = generatePhotoOriginalSizeDownloadUrl(mSession, mCurrentPlaybackFile);
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return strurl;
    }

    private int switchToDmcRepeatMode(int mode)
    {
        // Keeps 2 and 3, and maps every other mode to 1: 0 gives 1. switchToPlayerRepeatMode
        // applies the same mapping in the other direction.
        int returnMode = 1;
        switch (mode)
        {
            case 2:
                returnMode = 2;
                break;
            case 3:
                returnMode = 3;
                break;
            default:
                returnMode = 1;
                break;
        }
        return returnMode;
    }

    private int switchToPlayerRepeatMode(int mode)
    {
        int returnMode = 1;
        switch (mode)
        {
            case 2:
                returnMode = 2;
                break;
            case 3:
                returnMode = 3;
                break;
            default:
                returnMode = 1;
                break;
        }
        return returnMode;
    }
    
    @Override
    public void initController() {
    }

    @Override
    public void connectDevice(String renderId, String sessionId) {
    }

    @Override
    public void disconnectDevice(String renderId, String sessionId) {
    }

    @Override
    public int getMaxVolume() {
        // Matches the 0..100 range that setVolume accepts.
        return 100;
    }

    @Override
    public int getPlayBackStatus() {
        return 0;
    }

    @Override
    public long getDurationWithAppendOffset() {
        return 0;
    }

    @Override
    public long getPositionWithAppendOffset() {
        return 0;
    }

    @Override
    public String getCurrentPlaybackPath() {
        return null;
    }

    @Override
    public String getCurrentPlaybackTitle() {
        return null;
    }

    @Override
    public int getSlideDirection() {
        return 0;
    }

    @Override
    public int getUrlCurrentOffset() {
        return -1;
    }
}
