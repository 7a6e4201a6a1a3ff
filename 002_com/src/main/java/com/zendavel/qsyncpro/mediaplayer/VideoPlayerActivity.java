/*
 * Plays a video through a MediaPlayerManager and lets the user move playback to Chromecast or
 * multi-zone renderers. The video can be a NAS file reached through a session, a local file, a
 * content URI or a share link. Callers first fill the static fields through setVideoInfo,
 * setVideoFile or setShareLink. initMainFrameControl then resolves the session, builds the
 * managers and works out the media URL in setUpUrlContent, and it runs initVLC at once or, when
 * the playback service is not ready yet, from the service-connection callback. initVLC hands the
 * list to the manager and starts projection detection, whose result reaches mPlayerInitialHandler
 * to start playback and, for 360 files, the 360 view. Player status, cast and multi-zone events
 * come back through Handlers that act only on the main looper, toggling the loading dialogs,
 * buttons and menu, and onDestroy resets the shared static state.
 */
package com.zendavel.qsyncpro.mediaplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.zendavel.media.DefaultPlayListPlayerPanel;
import com.zendavel.media.IPlayerCallback;
import com.zendavel.media.QnapPlayListPlayerFragment;
import com.zendavel.media.component.SubtitleInfoItem;
import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CayinVideoTransCodeThread;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.ConfigDebugToast;
import com.zendavel.qsyncpro.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qsyncpro.common.videoplaybackprocess.VideoPlaybackProcess;
import com.zendavel.qsyncpro.controller.AuthController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.mediaplayer.component.AudioPlayerService;
import com.zendavel.qsyncpro.mediaplayer.component.HandlerCallbackDefineValue;
import com.zendavel.qsyncpro.mediaplayer.component.MediaPlayerDefineValue;
import com.zendavel.qsyncpro.mediaplayer.component.MediaPlayerStatusListener;
import com.zendavel.qsyncpro.mediaplayer.component.VideoPlayBackUtil;
import com.zendavel.qsyncpro.multizone.MultiZoneManager;
import com.zendavel.qsyncpro.multizone.MultiZoneUtil;
import com.zendavel.qsyncpro.postevent.MultiZoneSwitchEvent;
import com.lanmetro.common.library.util.QCL_MessageEvent;
import com.zendavel.qsyncpro.nasfilelist.IThreadCallback;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Full-screen player screen; the IPlayerCallback methods are the controls of the player fragment,
 * and most of them simply forward to mPlayerManager.
 */
public class VideoPlayerActivity extends Video360Abstract implements IPlayerCallback
{
    public static final String TAG = "VideoPlayer - ";
    /**
     * Set in initMainFrameControl and cleared in onDestroy only if it still points at the instance
     * being destroyed, so an older player finishing late cannot wipe the registration of a newer
     * one.
     */
    static VideoPlayerActivity activityVideo             = null;
    /**
     * Rebuilt in initVLC to hold only the current file (one item, or none when no file is set),
     * then replaced by the manager's now-playing list whenever updateData runs.
     */
    private static ArrayList<FileItem> videoList                    = new ArrayList<FileItem>();
    /**
     * Static, so it must be set through setVideoInfo or setUpUrlContent before initVLC reads it;
     * onDestroy sets it back to null.
     */
    private static FileItem mCurrentVideoFile                = null;
    /**
     * Set directly by setVideoFile, or built in setUpUrlContent for ACTION_VIEW intents not coming
     * from Qsync; its HTTP path is the URL fallback for NAS content.
     */
    private static FileItem originalVideoFile                = null;
    private static String mCurrentFolderPath                = "";
    /**
     * May be replaced in initMainFrameControl by the intent's "session" extra or by a session
     * acquired for a stored server id.
     */
    private static QCL_Session mSession                      = null;
    private static VideoInfo mVideoInfo                      = null;
    private static String mIsAdmin                           = "1";
    /**
     * Becomes true only in setVideoInfo; ACTION_VIEW intents overwrite it from the "fromQsync"
     * extra and onDestroy clears it. It gates the Chromecast route item, the output-device item
     * and setUpChromecastContent.
     */
    private static boolean mIsFromQsync                      = false;
    /**
     * Uses the same 0/1 coding as the local contentType in initVLC; setVideoInfo picks 0 when a
     * session is given and 1 otherwise, and setUpUrlContent may change it again.
     */
    private static int mContentType                      = 0;
    /**
     * When true, setUpUrlContent disconnects the cast manager before the media URL is chosen.
     */
    private static boolean mDisconnectChromecast = false;
    private static File downloadSubtitleFile = null;
    static ArrayList<SubtitleInfoItem> mSubtitleInfoList     = new ArrayList<>();
    private static String subtitleName = "";
    /**
     * A non-empty value takes precedence over every session or local URL when the intent carries
     * no action; onDestroy does not reset it.
     */
    private static String shareLink = null;
    /**
     * Updated only when setVideoInfo receives a session; an empty string stands for a session
     * without a server.
     */
    private static String mServerId = "";
    
    public static final int PLAYER_STATE_NONE = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;
    public static final int PLAYER_STATE_STOP = 5;
    
    private boolean   webDavTurnOn = false;
    private PowerManager mPowerManager = null;
    
    private ProgressDialog  mProgressDialog;
    public Dialog loadingProgressDialog;
    private HashMap<Integer, VideoPlaybackProcess> mVideoPlaybackResolutionMap = new HashMap<Integer, VideoPlaybackProcess>();
    private boolean                  mChromecastConnected       = false;
    private String                   mMediaUrl                  = "";
    private String                   mMediaPreviousUrl          = "";
    private String                   mMediaMime                 = "";
    private String                   mMediaImageUrl             = "";
    /**
     * Index into mQualityList; handed to each new player fragment and updated only after
     * onSelectQualityItem accepts a quality.
     */
    private int                      mQualityIndex = 0;
    private QnapPlayListPlayerFragment  mPlayerFragment = null;
    private String                   mMediaTitle                = "";
    private TextView                 mDeviceNameTextView        = null;
    private Context                  mContext                   = null;
    private ActionBar 			     mActionBar;
    private boolean                  mEndReached                = false;
    private boolean                  mLastTimeIsRTT             = false;
    private MediaPlayerManager                mPlayerManager = null;
    private String[]                 mQualityList               = null;
    private MyPlayerPanel              mVLCPlayerPanel            = null;
    /**
     * Holds the menu last passed to onPrepareOptionsMenu; outputModeIconChange does nothing until
     * that has happened.
     */
    private Menu                     mMenu                      = null;
    /**
     * Read from the "dmcviewmode" intent extra. When true the activity skips URL setup and the 360
     * start and only attaches to the manager through setVideoPlayerInfo instead of giving it a new
     * list.
     */
    private boolean                  isDmcViewMode              = false;
    /**
     * Chosen in initVLC from the manager's output mode. CHROMOCAST blocks touch seek and volume in
     * MyPlayerPanel and shows the waiting dialog on seek, while STREAMING lets play and pause
     * close the dialogs.
     */
    private PlaybackMode             mPlaybackMode = PlaybackMode.STREAMING;
    private String                   mRemotedeviceName = "";
    private long mLocalMediaDuration = 0;
    private long mVideoDuration = 0;
    private boolean canPlayVideo = false;
    private int mVolumeValue = 0;
    private boolean mClickBackKey = false;
    private int multiZoneStatus = MultiZoneIdle;
    private int mChromecastSeekBarPos = 0;
    private Activity mActivity = this;
    /**
     * Set when the playback service was not ready during initMainFrameControl; onServiceConnected
     * then runs initVLC once and clears it, so the list is handed over exactly once.
     */
    private boolean                  mFlagDoPlayList = false;
    
    // chromecast playback modes
    public enum PlaybackMode {
        /**
         * Only STREAMING, CHROMOCAST and MULTIROOM_AIRPLAY are assigned in this class, and
         * MULTIROOM_AIRPLAY is used for every network media device output, not only AirPlay.
         */
        STREAMING, CHROMOCAST,
        MULTIROOM_AIRPLAY, MULTIROOM_DLNA
    }
    
    // multizone //
    static public final int MultiZoneIdle = 0;
    /**
     * Status values for multiZoneStatus, which starts as MultiZoneIdle.
     */
    static public final int MultiZonePlay = 1;
    static public final int MultiZonePause = 2;
    static public final int MultiZonePlayEnd = 3;
    static public final int MultiZoneStop = 4;
    
    /**
     * Returns the most recently initialised player while it is alive, or null otherwise.
     */
    public static VideoPlayerActivity getInstance() {
        return activityVideo;
    }
    
    /**
     * Must be called before the activity starts, since everything is stored in static fields. Each
     * non-null file, session or info is wrapped in a new object through its copy constructor,
     * while a null argument leaves the earlier value in place. Folder path, admin flag and the
     * disconnect flag are always overwritten and mIsFromQsync is forced true. Example: a null
     * session sets mContentType to 1 and leaves mServerId as it was; a session whose server has id
     * "abc" sets mServerId to "abc" and mContentType to 0.
     */
    public static void setVideoInfo(FileItem fileVideo, QCL_Session session,
                                    VideoInfo videoInfo, String currentFolderPath, String isAdmin, boolean disconnectChromecast) {
        if (fileVideo != null) {
            mCurrentVideoFile = new FileItem(fileVideo);
        }
        
        if (session != null){
            mSession = new QCL_Session(session);
        }
        
        if (videoInfo != null){
            mVideoInfo = new VideoInfo(videoInfo);
        }
        
        mCurrentFolderPath = currentFolderPath;
        mIsAdmin = isAdmin;
        mIsFromQsync = true;
        mDisconnectChromecast = disconnectChromecast;
        
        if (session != null){
            mServerId = session.getServer() != null ? session.getServer().getUniqueID() : "";
            mContentType = 0;
        }else{
            mContentType = 1;
        }
    }
    
    /**
     * Unlike setVideoInfo this stores the given references as they are and leaves mIsFromQsync,
     * mContentType and mServerId untouched; a null session replaces the stored one.
     */
    public static void setVideoFile(FileItem file, QCL_Session session){
        originalVideoFile = file;
        mSession = session;
    }
    
    /**
     * Read only by setUpUrlContent when the launching intent has no action.
     */
    public static void setShareLink(String url){
        shareLink = url;
    }
    
    /**
     * Receives the result of getProjectionTypeByThread started at the end of initVLC. Non-360
     * files have the 360 start cleared before the inherited two-argument startPlayContent runs, so
     * they always start in flat mode. The finally block still runs after an exception, so the 360
     * hand-off and the menu refresh happen even if starting playback failed.
     */
    private Handler mPlayerInitialHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    if (mCurrentVideoFile != null && !mCurrentVideoFile.is360File()) {
                        set360BeginPlay(false);
                    }
                    // This is the inherited overload taking the 360 flag and the manager, not the
                    // private no-argument method of this class.
                    startPlayContent(get360BeginPlay(), mPlayerManager);
                    // Run after playback starts so the previous and next buttons reflect the file
                    // and list the manager now reports.
                    setChangeVideoButtons();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    // Still true only for a 360 file, because every other case cleared the flag
                    // earlier; the 360 switch is then left to mPlayer360InitialHandler.
                    if (get360BeginPlay()) {
                        mPlayer360InitialHandler.sendEmptyMessage(0);
                    }
                    invalidateOptionsMenu();
                }
            }
        }
    };
    
    /**
     * Clears the begin-play flag before acting, so the automatic 360 switch happens at most once
     * per start. Passing true to actionMenu360view marks this automatic start, whereas the menu
     * item passes false.
     */
    private Handler mPlayer360InitialHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    if (get360BeginPlay()) {
                        set360BeginPlay(false);
                        if (mCurrentVideoFile != null && mCurrentVideoFile.is360File()) {
                            set360Mode(false);
                            actionMenu360view(true, mSession, mCurrentVideoFile, mPlayerManager, mPlayerFragment);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    /**
     * Returns null whenever no loading dialog is up, because progressDialogDismiss clears the
     * reference.
     */
    public Dialog getprogressDialog() {
        return loadingProgressDialog;
    }
    
    /**
     * The loading dialog is cancelable by the back key but not by an outside touch, so cancelling
     * it while media is loading also stops the player.
     */
    private DialogInterface.OnCancelListener dialogOnCancelListener =  new Dialog.OnCancelListener() {
        public void onCancel(DialogInterface dialog)
        {
            if(mPlayerManager != null){
                mPlayerManager.stop();
            }
            DebugLog.log("dialogOnCancelListener");
            if(dialog != null){
                dialog.dismiss();
            }
        }
    };

    /**
     * Shows the loading dialog.
     */
    public void progressDialogShow() {
        // Returns at once when a loading dialog is already showing, so repeated PREPARING statuses
        // do not stack dialogs. Otherwise any stale dialog is dropped and a new cancelable one is
        // built, but it is shown only while the activity is not finishing; any failure is logged
        // instead of thrown.
        try {
            if (null != loadingProgressDialog && loadingProgressDialog.isShowing()) return;
            progressDialogDismiss();
            loadingProgressDialog = QBU_DialogManagerV2.showTransparentDialog(this, false, true, "");
            loadingProgressDialog.setCancelable(true);
            loadingProgressDialog.setCanceledOnTouchOutside(false);
            loadingProgressDialog.setOnCancelListener(dialogOnCancelListener);
            if(!isFinishing()) {
                loadingProgressDialog.show();
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

    }

    /**
     * Safe to call repeatedly: it acts only when a dialog reference exists and clears it
     * afterwards.
     */
    public void progressDialogDismiss(){
        try {
            // The dialog is dismissed and the reference cleared, also while the activity is finishing.
            if (loadingProgressDialog != null) {
                loadingProgressDialog.dismiss();
                loadingProgressDialog = null;
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }
    
    private DialogInterface.OnClickListener cancelLoadingAudiolistener =  new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            if(dialog != null){
                dialog.dismiss();
            }
        }
    };
    
    /**
     * Finishes the registered player if there is one and does nothing otherwise.
     */
    public static void closePlayer() {
        if (null != getInstance())
            getInstance().finish();
    }
    
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used later as the Context for the server controller, the session manager configuration
        // and the transcoding thread.
        mContext = this;
    }
    
    @Override
    protected boolean processBackPressed() {
        // Back navigation is handled in onKeyDown and by the home item instead; both call finish.
        return false;
    }
    
    @Override
    public boolean initMainFrameControl(Bundle savedInstanceState) {
        // The steps run in order: register as the current instance, stop audio, go full screen,
        // resolve the session, load views, build the cast and video managers, set up the URL,
        // configure the manager, then start or defer initVLC. initVLC depends on the session,
        // mCastManager and the configured manager being ready, which is why it comes last.
        super.initMainFrameControl(savedInstanceState);
        activityVideo = this;
        QCL_Server server = null;
        // An audio-type manager is obtained here only to stop any audio playback before the video
        // starts.
        mAudioPlayerManager = MediaPlayerManager.initialize(mActivity, mSession == null ? null : mSession.getServer(), mSession, "audio");
        if (mAudioPlayerManager != null){
            mAudioPlayerManager.stopMediaPlay();
        }       
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // 360 playback is assumed by default and cleared later for non-360 files, DMC view mode,
        // Chromecast, network outputs and a connected cast session.
        set360BeginPlay(true);
        Intent intent = getIntent();
        if (intent != null) {
            // getParcelableExtra returns null when the extra is absent, so a missing extra leaves
            // mSession null and the server-id fallback below is tried.
            mSession = intent.getParcelableExtra("session");
            if(mSession == null){
                // The fallback looks up a stored server by its unique id, initialises the session
                // manager singleton only if it has not been initialised yet, and then acquires a
                // session for that server.
                String serverId = intent.getStringExtra("intent_qsync_serverunique_id");
                if(SyncUtils.isStringNotEmpty(serverId)){
                    QCL_Server selectedServer = new QBW_ServerController(mContext).getServer(serverId);
                    if(!QBW_SessionManager.getSingletonObject().isInited()){
                        QBW_SessionManager.getSingletonObject().init(new QBW_SessionManagerConfiguration.Builder(mContext).setAuthenticationAPI(new AuthController(mContext)).seLoginStatusListener(null).setSupportRedirect(true).build());
                    }

                    QBW_CommandResultController cmdResultController = new QBW_CommandResultController();
                    mSession = QBW_SessionManager.acquireSingletonObject().acquireSession(selectedServer, true, cmdResultController);
                }
            }
            isDmcViewMode = intent.getBooleanExtra("dmcviewmode",
                    false);
        }
        
        mActionBar = getSupportActionBar();
        if(mActionBar!=null){
        	mActionBar.setDisplayHomeAsUpEnabled(true);
        	mActionBar.setHomeButtonEnabled(true);
        }
        
        //loading mobile view
        loadViews();
        mCastManager = QsyncApplication.getCastManager(this);
        // The local server variable is still null here, so the manager gets a null server whenever
        // there is no session.
        mPlayerManager = MediaPlayerManager.initialize(mActivity, mSession != null ? mSession.getServer() : server, mSession, "video", mServiceConnCallback);
        // Status changes reach playbackStatusHandler through this listener.
        mPlayerManager.setOnPlayerStatusChangeListener(mVideoPlayerCtrlStatusListener);
        // In DMC view mode nothing is resolved or queued; playback that is already running on the
        // remote device is only attached to.
        if (!isDmcViewMode) {
            setUpUrlContent();
        } else {
            set360BeginPlay(false);
        }
        
        if (mCurrentVideoFile != null){
            DebugLog.log(String.format("VideoPlater, path: %s", mCurrentVideoFile.getPath()));
        }else{
            DebugLog.log("VideoPlater, mCurrentVideoFile == null");
        }
        
        if (mPlayerManager != null){
            // The same FILE_TYPE_VIDEO is passed to playbackSongList and setVideoPlayerInfo in
            // initVLC.
            mPlayerManager.setCurrentPlaybackFileType(MediaPlayerDefineValue.FILE_TYPE_VIDEO);
            mPlayerManager.setContext(this);     
            mPlayerManager.setSession(mSession);
            mPlayerManager.setActivity(this);
            // Attached again in onResume, so cast and multi-zone events keep coming to this
            // activity after it returns to the foreground.
            mPlayerManager.setHandlerCallback(handlerCallback);
        }
        
        // Multi-zone results arrive at multiZoneResultHandler; the server comes from the inherited
        // getServer.
        mMultiZoneManager = MultiZoneManager.getInstance(this, multiZoneResultHandler, getServer());
        // Needed for onEvent to receive multi-zone switch events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        
        if (mIsFromQsync) {
            setUpChromecastContent();
        }

        // If the service is not ready yet, mFlagDoPlayList makes onServiceConnected run initVLC
        // instead.
        boolean tmpFlag = mPlayerManager.isServiceReady();
        DebugLog.log("VideoPlayer, isServiceReady:"+tmpFlag);
        if(tmpFlag){
            initVLC();
        }else{
            mFlagDoPlayList = true;
        }

        return true;
    }
    
    @Override
    protected void initVLC() {
        DebugLog.log("VideoPlayer, initVLC");
        // A fresh panel and player fragment are created on every call, before the list is rebuilt.
        initEmptyMediaPlayer();
        String title = "";
        // The list is reset to hold just the current file; the manager supplies its own list
        // afterwards, which updateData copies back.
        if (null == videoList) {
            videoList = new ArrayList<FileItem>();
        } else {
            videoList.clear();
        }
        if (mCurrentVideoFile != null) {
            title = mCurrentVideoFile.getName();
            videoList.add(mCurrentVideoFile);
        }

        if (mPlayerFragment != null) {
            mPlayerFragment.setTitle(title);
        }
        if (mPlayerManager != null) {
            mPlayerManager.setPlayerFragment(mPlayerFragment);
        }

        switchContent(mPlayerFragment);

        QCL_Server server = null;
        if (mSession != null) {
            server = mSession.getServer();
        }

        String serverID = "";
        if (server != null) {
            serverID = server.getUniqueID();
        }
        // 0: NAS content, 1: local content
        int contentType = 1;
        if(mSession != null){
            contentType = 0;
        }
        // Outside DMC view mode the manager gets the one-item list, start file, VideoInfo and
        // server id and builds playback from them; in DMC view mode it only receives the player
        // settings, so remote playback goes on untouched.
        if(mPlayerManager != null){
            if (!isDmcViewMode) {
                mPlayerManager.playbackSongList(videoList, mCurrentVideoFile, mVideoInfo, contentType, mIsAdmin, mCurrentFolderPath, mCastManager.isApplicationConnected(), serverID, MediaPlayerDefineValue.FILE_TYPE_VIDEO);
            }else{
                mPlayerManager.setVideoPlayerInfo(contentType, mIsAdmin, mCastManager.isApplicationConnected(), serverID, MediaPlayerDefineValue.FILE_TYPE_VIDEO);
            }
        }
        // For DLNA or AirPlay renderer output the seek controls are disabled and the loading
        // dialog stays up until playbackStatusHandler sees PLAYING, PREPARED, STOP or a ready
        // list.
        if (mPlayerManager.getOutputMode() == AudioPlayerService.OUTPUTMODE_DMC_DEVICE_DLNA ||
        		mPlayerManager.getOutputMode() == AudioPlayerService.OUTPUTMODE_DMC_DEVICE_AIRPLAY){
            if (null != mPlayerFragment)
                mPlayerFragment.updateSeekControl(false, false);
			progressDialogShow();			
		}
		// Any network media device output switches to MULTIROOM_AIRPLAY mode with seek disabled;
		// Chromecast output only changes the mode and turns off 360.
		if(CommonResource.isNetworkMediaDevice(mPlayerManager.getOutputMode())){
			set360BeginPlay(false);
			mPlaybackMode = PlaybackMode.MULTIROOM_AIRPLAY;
		    if (null != mPlayerFragment)
                mPlayerFragment.updateSeekControl(false, false);
            progressDialogShow();           
		}else if(mPlayerManager.getOutputMode() == AudioPlayerService.OUTPUTMODE_CHROMECAST){
            set360BeginPlay(false);
            mPlaybackMode = PlaybackMode.CHROMOCAST;
        }
        // Shows the cast label only for Qsync launches while a cast application session is already
        // connected.
        if(mCastManager.isApplicationConnected() && mIsFromQsync){
            set360BeginPlay(false);
            mChromecastConnected = true;
            showChromecastDeviceName(mChromecastConnected);
        }
        // Playback does not start before this detection finishes and reports to
        // mPlayerInitialHandler.
        getProjectionTypeByThread(mCurrentVideoFile, mSession, mContentType, mPlayerInitialHandler);
        enableSystemBarDimmedMode(true);
    }

    /**
     * Refreshes the file and list from the manager and then sets the buttons from the file's
     * position in the list. Example: in a list of 3, index 1 enables both buttons and index 2
     * enables only previous. A file missing from the list gives index -1, which disables previous
     * and enables next whenever the list is not empty.
     */
    private void setChangeVideoButtons() {
        updateData();

        if (videoList != null && mCurrentVideoFile != null) {
            int index = videoList.indexOf(mCurrentVideoFile);
            if (mPlayerFragment != null) {
                if (index - 1 < 0) {
                    mPlayerFragment.setPreviousBtnStatus(false);
                } else {
                    mPlayerFragment.setPreviousBtnStatus(true);
                }
                
                DebugLog.log("videoList.size(): " + videoList.size() + ", mCurrentVideoFile: " + index);
                if ((index + 1) < videoList.size()) {
                    mPlayerFragment.setNextBtnStatus(true);
                } else {
                    mPlayerFragment.setNextBtnStatus(false);
                }
            }
        }
    }
    
    /**
     * Overwrites the static file and list with whatever the manager reports, null included;
     * setChangeVideoButtons checks for null afterwards.
     */
    private void updateData(){
        if (mPlayerManager != null){
            mCurrentVideoFile = mPlayerManager.getCurrentPlaybackFile();
            videoList = mPlayerManager.getNowPlayingList();
        }
    }
    
    private void startPlayContent(){
        DebugLog.log(TAG+"startPlayContent title:"+mMediaTitle);
        DebugLog.log(TAG+"startPlayContent mMediaUrl:"+mMediaUrl);     
        if(mPlayerManager != null){
            mPlayerManager.startPlayContent();
        }
    }
    
    /**
     * Only acts on connection when initVLC was deferred, and clears the flag so a later
     * reconnection does not hand the list over again.
     */
    private ServiceConnection mServiceConnCallback = new ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder service) {
            DebugLog.log("VideoPlayer, onServiceConnected, name:"+name);
            if(mFlagDoPlayList) {
                initVLC();
                mFlagDoPlayList = false;
            }

        }

        public void onServiceDisconnected(ComponentName name) {

        }
    };
    
    
    /**
     * Uses the connected device name, or "Chromecast" when that name is empty, inside the
     * remote_device_name string. The label is shown and brought above the video only when
     * connected and hidden otherwise, and the menu is refreshed either way.
     */
    private void showChromecastDeviceName(boolean connected) {
        String device = mCastManager.getConnectDeviceName().length() > 0 ?
                        mCastManager.getConnectDeviceName() : "Chromecast";
        mRemotedeviceName = getResources().getString(R.string.remote_device_name, device);
        
        mDeviceNameTextView.setText(mRemotedeviceName);
        if (connected) {
            mDeviceNameTextView.setVisibility(View.VISIBLE);
            mDeviceNameTextView.bringToFront();
        } else {
            mDeviceNameTextView.setVisibility(View.GONE);
        }
        invalidateOptionsMenu();
    }
    

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The label's top margin depends on the bar heights, which can change with orientation, so
        // it is recomputed before the stored orientation is updated.
        updateDeviceNameHeight();
        
        if(mPrevOrientation != newConfig.orientation){
            mPrevOrientation = newConfig.orientation;
        }
    }
    
    public void updateDeviceNameHeight() {
        int actionBarHeight = QCL_ScreenUtil.getActionBarHeight(this);
        int statusBarHeight = QCL_ScreenUtil.getStatusBarHeight(this);
        
        final ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mDeviceNameTextView.getLayoutParams();
        // The label sits just below the status bar and action bar; for example heights of 56 and
        // 24 give a top margin of 80.
        mlp.topMargin = actionBarHeight + statusBarHeight;
        
        mDeviceNameTextView.setLayoutParams(mlp);
        mDeviceNameTextView.requestLayout();
    }
    
    /**
     * The fragment is built with empty title and URL strings plus the current quality list and
     * index, then shown at once through switchContent.
     */
    public void initEmptyMediaPlayer() {
        DebugLog.log(TAG+"initEmptyMediaPlayer()");
        mVLCPlayerPanel = new MyPlayerPanel();
        QnapPlayListPlayerFragment.changePrefOrientationType(this, -1);
        mPlayerFragment = QnapPlayListPlayerFragment.newInstance(this,
                (DefaultPlayListPlayerPanel)mVLCPlayerPanel, "", "", mQualityList, mQualityIndex, null);
        switchContent(mPlayerFragment);
    }
    
    /**
     * Adjusts the default gesture handling: seek and volume gestures are dropped while casting,
     * and small or out-of-range seek drags are ignored.
     */
    public class MyPlayerPanel extends DefaultPlayListPlayerPanel{

        private static final long serialVersionUID = 1L;

        @Override
        public void doSeekTouch(float ratio, float step, boolean setVisibleStatus) {
            // A drag is passed on only when ratio is at most 0.5, the step has a magnitude of at
            // least 1 and no Chromecast playback is active; for example a step of -0.6 is dropped.
            if(ratio > 0.5 || Math.abs(step) < 1F || mPlaybackMode == PlaybackMode.CHROMOCAST){
                return;
            }
            super.doSeekTouch(ratio, step, setVisibleStatus);
        }

        @Override
        public void doVolumeTouch(float y) {
            // Volume gestures do nothing during Chromecast playback.
            if(mPlaybackMode == PlaybackMode.CHROMOCAST){
                return;
            }
            super.doVolumeTouch(y);
        }

        @Override
        public void pause() {
            DebugLog.log(TAG+"VideoPlayerPanel() pause");
            super.pause();
        }
    }
    
    /**
     * Does nothing before onPrepareOptionsMenu has stored a menu or when the output-device item is
     * not in it.
     */
    private void outputModeIconChange(int mode){
        if(mMenu != null){
            MenuItem item = mMenu.findItem(R.id.action_select_output_device);
            if(item != null){
                MultiZoneUtil.menuItemIconChange(item, mode, true);
            }
        }
    }
    

    
    private void updateSeekTime(int sec){
        mPlayerFragment.updateMultiZonePlayTime(sec * 1000);
    }
    
    /**
     * Status codes are posted as message codes to playbackStatusHandler, so the UI reactions run
     * through its main-looper check rather than on the caller's thread; the title update only
     * stores the text, which is used in logging.
     */
    private MediaPlayerStatusListener mVideoPlayerCtrlStatusListener = new MediaPlayerStatusListener() {

        public void onPlayerStatusChanged(int status) {
            playbackStatusHandler.sendEmptyMessage(status);
        }
       
        public void updateButtonStatus() {
            VideoPlayerActivity.this.updateButtonStatus();
        }

        public void updateMiniPlayerStatus(int status) {

        }

        public void updatePlayListStatus() {
           
        }

        public void updateMediaTitle(String title) {
           mMediaTitle = title;     
        }
        
        public void updatePlayListAndIndex(ArrayList<FileItem> songList, int currentIndex){           
        }

        public void onProgressBarShow(boolean isShow)
        {

        }

        @Override
        public void notifyChange(int status) {

        }
    };
    
    private void updateButtonStatus(){
        checkPlayerButtonStatus();
        updateActionBarTitle();
    }

    private void updateActionBarTitle() {
        int index = 0;
        ArrayList<FileItem> videoList = null;
        if (mPlayerManager != null){
            index = mPlayerManager.getCurrentAudioIndex();
            videoList = mPlayerManager.getNowPlayingList();
        }
    }
    
    /**
     * The branch order matters: a single-item list is tested before the last-item case, so it
     * never enables previous. Example with 3 items: index 2 enables only previous, index 0 enables
     * only next and index 1 enables both. An empty list disables every control and sets player
     * state 24.
     */
    private void checkPlayerButtonStatus(){
        int index = 0;
        ArrayList<FileItem> videoList = null;
        if (mPlayerManager != null){
            index = mPlayerManager.getCurrentAudioIndex();
            videoList = mPlayerManager.getNowPlayingList();
        }
        int countVideosize = videoList != null ? videoList.size() : 0;

        if(countVideosize == 1){
            mPlayerFragment.setPreviousBtnStatus(false);
            mPlayerFragment.setNextBtnStatus(false);
            mPlayerFragment.setPlayPauseBtnStatus(true);
            mPlayerFragment.setSettingBtnStatus(true);
            mPlayerFragment.setSeekBarStatus(true);
        }else if(index == (countVideosize-1)){
            mPlayerFragment.setPreviousBtnStatus(true);
            mPlayerFragment.setNextBtnStatus(false);
            mPlayerFragment.setPlayPauseBtnStatus(true);
            mPlayerFragment.setSettingBtnStatus(true);
            mPlayerFragment.setSeekBarStatus(true);
        }else if(index == 0 && countVideosize > 0){
            mPlayerFragment.setPreviousBtnStatus(false);
            mPlayerFragment.setNextBtnStatus(true);
            mPlayerFragment.setPlayPauseBtnStatus(true);
            mPlayerFragment.setSettingBtnStatus(true);
            mPlayerFragment.setSeekBarStatus(true);
        }else if(countVideosize == 0){
            mPlayerFragment.setPreviousBtnStatus(false);
            mPlayerFragment.setNextBtnStatus(false);
            mPlayerFragment.setPlayPauseBtnStatus(false);
            mPlayerFragment.setSettingBtnStatus(false);
            mPlayerFragment.setPlayerState(24);
        }else{
            mPlayerFragment.setPreviousBtnStatus(true);
            mPlayerFragment.setNextBtnStatus(true);
            mPlayerFragment.setPlayPauseBtnStatus(true);
            mPlayerFragment.setSettingBtnStatus(true);
            mPlayerFragment.setSeekBarStatus(true);
        }
    }
    
    /**
     * Turns player statuses into loading-dialog changes: PREPARING and SSL cache preparation show
     * it, while PLAYING, PREPARED and STOP dismiss it. A file change refreshes the menu and
     * navigation buttons, and in DMC view mode a ready status shows the remote device name.
     */
    private Handler playbackStatusHandler = new Handler(){
        
        @Override
        public void handleMessage(Message msg) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                switch (msg.what) {
                case MediaPlayerDefineValue.PLAYER_STATUS_PLAYING: // playing
                    DebugLog.log(" PLAYER_STATUS_PLAYING !!!  111  ");
                    progressDialogDismiss();
                    break;
                case MediaPlayerDefineValue.PLAYER_STATUS_PREPARED: // prepared
                    DebugLog.log(" PLAYER_STATUS_PREPARED !!!  222  ");
                    progressDialogDismiss();
                    break;
                case MediaPlayerDefineValue.PLAYER_STATUS_PREPARING: // preparing
                case MediaPlayerDefineValue.PLAYER_STATUS_PREPARING_SSL_CACHE_FILE: // buffering
                    DebugLog.log(" PLAYER_STATUS_PREPARING !!!  333  ");
                    progressDialogShow();
                    break;
                case MediaPlayerDefineValue.PLAYER_STATUS_STOP: // stop
                    DebugLog.log(" PLAYER_STATUS_STOP !!!  444  ");
                    progressDialogDismiss();
                    break;
                case MediaPlayerDefineValue.PLAYER_STATUS_NOW_PLAYING_LIST_READY: // play list changed
                    // An empty or missing now-playing list dismisses the dialog at once; otherwise
                    // it is dismissed only when the manager reports the player ready, so it stays
                    // up during preparation.
                    if (mPlayerManager.getNowPlayingList() == null ||
                        (mPlayerManager.getNowPlayingList() != null && 
                         mPlayerManager.getNowPlayingList().size() == 0)) {
                        progressDialogDismiss();
                        break;
                    }
                    if(mPlayerManager.isPlayerStatusReady()){
                        progressDialogDismiss();
                    }
                    break;
                case MediaPlayerDefineValue.PLAYER_STATUS_FILE_CHANGE: // button state
                    invalidateOptionsMenu();
                    setChangeVideoButtons();
                    break;
                case MediaPlayerDefineValue.PLAYER_STATUS_PLAYER_STATUS_READY: // cast device updated
                    if(isDmcViewMode){
                        showRemoteDeviceName(true);
                    }
                    break;
                }
            }
        }
    };
    
    /**
     * Skipped while a cast application is connected, because the cast label is then managed by
     * showChromecastDeviceName; the name comes from the multi-zone output device, or is empty when
     * there is none.
     */
    protected void showRemoteDeviceName(boolean show){
        if(!mCastManager.isApplicationConnected()){
            showMultizoneDeviceName(show, getString(R.string.remote_device_name, mMultiZoneManager != null && mMultiZoneManager.getOutputDeviceInfo() != null ? mMultiZoneManager.getOutputDeviceInfo().getRenderDeviceName() : ""));
        }
    }
    
    /**
     * Looks the label view up lazily; an empty or null name keeps the previous text while
     * visibility is still toggled.
     */
    private void showMultizoneDeviceName(boolean show, String deviceName) {
        if(mDeviceNameTextView == null){
            mDeviceNameTextView = (TextView) findViewById(R.id.textView_remoteDeviceName);
        }
        if (mDeviceNameTextView != null) {
            if(deviceName != null && !deviceName.equals("")){
                mDeviceNameTextView.setText(deviceName);
            }
            
            if (show) {
                mDeviceNameTextView.setVisibility(View.VISIBLE);
            } else {
                mDeviceNameTextView.setVisibility(View.GONE);
            }
            invalidateOptionsMenu();
        }
    }
    
    private boolean needSeekCallback(VideoInfo videoInfo) {
        if (videoInfo == null){
            return false;
        }
        boolean isRealTimeTrans = videoInfo.isRealTimeTranscode();
     
        boolean tmpFlag=(QCL_FirmwareParserUtil.compareNASFWversion("4.1.2", mSession.getFirmwareVersion()) >= 0) ? true:false;      
        boolean isNeedSeekCallback = (isRealTimeTrans && tmpFlag) ? true : false;
        DebugLog.log(TAG+"needSeekCallback() seekCallback:" + isNeedSeekCallback);
        
        return isNeedSeekCallback;
    }
    
    @Override
    public void switchContent(Fragment fragment) {
        // Replaces whatever fragment is in content_frame; commit schedules the transaction and
        // does not run it at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).setTransition(4096).commit();
    }
    
    private void loadViews(){       
        mDeviceNameTextView = (TextView)findViewById(R.id.textView_remoteDeviceName);
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
    }
    
    @Override
    protected void onResume() {
        // Rendering resumes before super.onResume, and the manager is pointed back at this
        // activity's handlerCallback each time it returns to the foreground.
        onResumeRendering();
        
        if(mPlayerManager != null){
            mPlayerManager.setHandlerCallback(handlerCallback);
        }
        
        invalidateOptionsMenu();
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        // Tears down in order: event bus, cast state and refresh timer, video widget, dialogs,
        // then the manager reset. A DLNA or AirPlay renderer output is switched back to streaming
        // so the next player starts locally. The static file, session, VideoInfo and Qsync flag
        // are cleared so a later launch does not reuse them.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if(mCastManager != null){
            mCastManager.clearMediaState();
            mCastManager.cancelRefreshTimer();
        }
        setVideoWidgetViewShutdown();
        if(progressDialogHandler != null){
        	progressDialogHandler.sendEmptyMessage(2);
        }
        progressDialogDismiss();
        if (mPlayerManager != null){
            mPlayerManager.reset();
        }
        if (mPlayerManager.getOutputMode() == AudioPlayerService.OUTPUTMODE_DMC_DEVICE_DLNA ||
        		mPlayerManager.getOutputMode() == AudioPlayerService.OUTPUTMODE_DMC_DEVICE_AIRPLAY){
			mPlayerManager.switchOutputMode(AudioPlayerService.OUTPUTMODE_STREAMING, null, MediaPlayerDefineValue.FILE_TYPE_NONE);
		}
        if(progressDialogHandler != null){
            progressDialogHandler.removeCallbacksAndMessages(null);
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
        mIsFromQsync = false;
        mMediaUrl = "";
        mVideoInfo = null;
        mSession = null;
        mCurrentVideoFile = null;
        subtitleName = "";
        if (activityVideo == this) {
            activityVideo = null;
        }
    }
    
    /**
     * Cast and multi-zone events from the manager. A cast invoke shows loading and moves playback
     * to Chromecast with the current info. Connect hides the multi-zone output menu, and
     * disconnect moves playback back to local streaming, re-enables that menu and hides the cast
     * label.
     */
    private Handler handlerCallback = new Handler(){
        public void handleMessage(Message msg) {
            if(Looper.myLooper() == Looper.getMainLooper()){
                switch(msg.what){
                    case HandlerCallbackDefineValue.CHROMECAST_REMOTE_MEDIA_INVOKE:
                        DebugLog.log("0331 video handleMessage: CHROMECAST_REMOTE_MEDIA_INVOKE !!!!!!!!");
                        progressDialogShow();
                        if(mPlayerManager != null){
                            mPlayerManager.localStreamingPlaybackAndChromecastSwitch(true, MediaPlayerDefineValue.FILE_TYPE_VIDEO, mVideoInfo, mContentType, mIsAdmin, mCurrentFolderPath);
                        }
                        showChromecastDeviceName(mChromecastConnected);
                        break;
                    case HandlerCallbackDefineValue.CHROMECAST_DEVICE_CONNECTED:
                        mChromecastConnected = true;
                        if(mMultiZoneManager != null){
                            mMultiZoneManager.setCanShowDeviceOutputMenu(false);
                        }
                        updateActionbarIcon();
                        break;
                    case HandlerCallbackDefineValue.CHROMECAST_DEVICE_DISCONNECTED:
                        mChromecastConnected = false;
                        if(mPlayerManager != null){
                            mPlayerManager.localStreamingPlaybackAndChromecastSwitch(false, MediaPlayerDefineValue.FILE_TYPE_VIDEO, mVideoInfo, mContentType, mIsAdmin, mCurrentFolderPath);
                        }
                        if(mMultiZoneManager != null){
                            mMultiZoneManager.setCanShowDeviceOutputMenu(true);
                        }
                        updateActionbarIcon();
                        showChromecastDeviceName(mChromecastConnected);
                        break;
                    case HandlerCallbackDefineValue.MULTIZONE_DEVICE_CONNECTED:
                        showRemoteDeviceName(true);
                        break;
                    case HandlerCallbackDefineValue.MULTIZONE_DEVICE_DISCONNECTED:
                        showRemoteDeviceName(false);
                        break;
                    default:
                        break;
                }
            }
        };
    };
    
    /**
     * Controls the separate "waiting" ProgressDialog, which is distinct from
     * loadingProgressDialog. Message 1 replaces any showing one with a new
     * non-dismissable-by-touch dialog unless the activity is finishing; message 2 dismisses it and
     * always clears the reference.
     */
    private Handler progressDialogHandler = new Handler(){        
        @Override
        public void handleMessage(Message msg) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                switch (msg.what) {
                case 1: // start progress
                    if (!isFinishing()) {
	                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
	                        mProgressDialog.dismiss();
	                        mProgressDialog = null;
	                    }
	                    String text = getString(R.string.wating);
	                    mProgressDialog = new ProgressDialog(VideoPlayerActivity.this);
	                    if (mProgressDialog != null) {
	                        mProgressDialog.setMessage(text);
	                        mProgressDialog.setCanceledOnTouchOutside(false);
	                        mProgressDialog.show();
	                    }
                    }
                    break;
                case 2: // stop progress
                    if (null != mProgressDialog && mProgressDialog.isShowing() && !isFinishing()) {
                        mProgressDialog.dismiss();
                    }
                    mProgressDialog = null;
                    break;
                }
            }
        }
    };
    
    @Override
    protected void onPause() {
        // Rendering pauses before super.onPause, mirroring the order used in onResume.
        onPauseRendering();
        super.onPause();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        DebugLog.log(TAG+"VideoPlayer onStop()");
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back button  
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Back finishes the activity, but the key is still passed to super afterwards.
            mClickBackKey = true;
            finish();
        }
        
        // Enter only brings up the player overlay and does not change playback.
        if(keyCode == KeyEvent.KEYCODE_ENTER){
            if(mPlayerFragment != null){
                mPlayerFragment.showOverlay();
            }
        }
        
        DebugLog.log("0316  onKeyDown keyCode ==: "+keyCode);
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Refreshes the menu through the framework call on Honeycomb or later and through the
     * support-library call on older releases.
     */
    private void updateActionbarIcon(){
        if (QCL_AndroidVersion.isHoneycombOrLater()){
            mActivity.invalidateOptionsMenu();
        }
        else {
            supportInvalidateOptionsMenu();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        if(CommonResource.canEnableChromecastFunction(mSession)){
            inflater.inflate(R.menu.video_player_action_menu, menu);
            mCastManager.addMediaRouterButton(menu, R.id.action_media_route);
        }
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mMenu = menu;
        if(mIsFromQsync){
            // The route item is visible only for Qsync launches where Chromecast is allowed,
            // outside DMC view mode and while output is not sent to a DLNA or AirPlay renderer.
            if(CommonResource.canEnableChromecastFunction(mSession) && !isDmcViewMode && mPlayerManager.getOutputMode() != AudioPlayerService.OUTPUTMODE_DMC_DEVICE_DLNA && mPlayerManager.getOutputMode() != AudioPlayerService.OUTPUTMODE_DMC_DEVICE_AIRPLAY){
                mMenu.findItem(R.id.action_media_route).setVisible(true);
            }else{
                mMenu.findItem(R.id.action_media_route).setVisible(false);
            }
        }else{
            mMenu.findItem(R.id.action_media_route).setVisible(false);
        }
            // The output-device item keeps its visibility and only gets the icon for the current
            // render mode when the multi-zone manager allows the menu, the launch came from Qsync
            // and a session exists; in every other case it is hidden.
            if(mMultiZoneManager.isCanShowDeviceOutputMenu() && mIsFromQsync && mSession != null){
                // output device mode icon
                outputModeIconChange(mMultiZoneManager.getRenderDeviceOutputMode());
                menu.findItem(R.id.action_streamingto);
            }else{
                if(menu.findItem(R.id.action_select_output_device) != null){
                    menu.findItem(R.id.action_select_output_device).setVisible(false);
                }
                
            }
        // The base class prepares its own items from the same state before the streaming-to item
        // is hidden, so that item stays hidden whatever the base class set.
        super.onPrepareOptionsMenu(menu, isDmcViewMode, mPlayerManager, mContentType, mCurrentVideoFile, mSession);
        menu.findItem(R.id.action_streamingto).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {        
        // Home finishes like the back key, the 360 item toggles the 360 view, the output-device
        // item opens the device dropdown and streaming-to opens the renderer list; other items go
        // to the base class.
        switch (item.getItemId()) {
        // respond to action bar home icon click
        case android.R.id.home:
            mClickBackKey = true;
            finish();
            return true;
        case  R.id.action_select_360 :
            actionMenu360view(false, mSession, mCurrentVideoFile, mPlayerManager, mPlayerFragment);     
            return true;
        case R.id.action_select_output_device:
            deviceOutputDeviceOnClickListener.onClick(findViewById(R.id.action_select_output_device));
            return true;
        case R.id.action_streamingto:
            actionMenuStreamingTo();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
    // multizone //
    private View.OnClickListener deviceOutputDeviceOnClickListener = new View.OnClickListener(){
        
        @Override
        public void onClick(View view) {
            // The dropdown is anchored to the menu item's view and shifted 30 pixels to the left.
            mMultiZoneManager.deviceOutputPopupWindowsShowAsDropDown(view, -30, 0);
        }
    };
    
    
    /**
     * Without a session nothing is shown. The start position is the current file's index in the
     * list, or 0 when the list is empty or no file is set.
     */
    private void actionMenuStreamingTo(){
        QCL_Session session = mSession;
        if(session == null){
            return;
        }
        int position = 0;
        if(videoList != null && videoList.size() > 0 && mCurrentVideoFile != null){
            position = videoList.indexOf(mCurrentVideoFile);
        }
        
        QCL_Server server = session == null ? null :  session.getServer();
        MultiZoneUtil.showDMCListDlg(this, session, server, "video", false, videoList, position);
    }
    
    /**
     * Only message code 6 has an effect, refreshing the action bar menu; every other code is
     * logged and ignored.
     */
    private Handler multiZoneResultHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                DebugLog.log("multiZoneResultHandler() msg.what:" + msg.what);
                switch (msg.what) {
                case 6: // update title
                	updateActionbarIcon();
                    break;
                }
            }
        }
    };
    
    private long getVideoDuration(){
        long duration = 0;
        if (mContentType == 0) {
            if (mCurrentVideoFile != null) {
                if (!mCurrentVideoFile.getDuration().equals("")) {
                    duration = Integer.valueOf(mCurrentVideoFile.getDuration()) * 1000;
                } else if (mVideoDuration > 0) {
                    duration = mVideoDuration;
                }
            }
        }else{
            duration = mLocalMediaDuration;
        }     
        return duration;
    }
    
    /**
     * Chooses mMediaUrl, title, folder and content type from one of three sources. An ACTION_VIEW
     * intent supplies its data, a share link is used next, and otherwise the session or local
     * VideoInfo and file are used. The cast session is dropped first when requested or when the
     * launch is not from Qsync, and this uses mIsFromQsync before an ACTION_VIEW intent can change
     * it.
     */
    private void setUpUrlContent() {
        Intent intent = getIntent();
        if (null == intent) return;

        String folderPath="";
        String action = intent.getAction();

        if(mDisconnectChromecast || !mIsFromQsync){
            mCastManager.disconnect();
        }

        if (action != null) {
            if (action.equals(Intent.ACTION_VIEW)) {
                mMediaUrl = getIntent().getDataString();
                mIsFromQsync = getIntent().getBooleanExtra("fromQsync", false);

                // A content: URI is resolved through the content resolver to a file path and
                // display name; a file:/ URL takes its title and folder from the current file, if
                // one is set.
                if (mMediaUrl.contains("content:")) {
                    Uri uriPath = Uri.parse(mMediaUrl);
                    mMediaUrl = CommonResource.getFilePathFromContentUri(uriPath, getContentResolver());
                    mMediaTitle = CommonResource.getFileNameByUri(uriPath, getContentResolver());
                    mContentType= 1;
                    folderPath = CommonResource.getFolderPath(mMediaUrl);
                } else if (mMediaUrl.contains("file:/")) {
                    mContentType= 1;
                    if(mCurrentVideoFile != null) {
                        mMediaTitle = mCurrentVideoFile.getName();
                        folderPath = mCurrentVideoFile.getOriginalPath();
                    }
                }
				// For external launches a new FileItem is built from the URL, title and folder and
				// copied into mCurrentVideoFile, so initVLC has a file to queue.
				if (!mIsFromQsync) {
					originalVideoFile = new FileItem();
					originalVideoFile.setPath(mMediaUrl);
					originalVideoFile.setName(mMediaTitle);
					originalVideoFile.setOriginalPath(folderPath);

					mCurrentVideoFile = new FileItem(originalVideoFile);
					mCurrentFolderPath =  folderPath;
				}

            }
        } else{
            // A non-empty share link wins over every other URL source.
            if(shareLink != null && !shareLink.equals("")){
                mMediaUrl = shareLink;
            } else if (webDavTurnOn) {
                if(mSession != null) {
                    String[] rawWebDAVpath = originalVideoFile.getWebDavPath().split("://");
                    String usUrl = "";
                    String logurl = "";
                    try {
                        usUrl = rawWebDAVpath[0] + "://" + URLEncoder.encode(mSession.getUsername(), "UTF-8")
                                + ":" + URLEncoder.encode(mSession.getPassword(), "UTF-8") + "@" + rawWebDAVpath[1];
                        logurl = rawWebDAVpath[0] + "://" + mSession.getUsername() + ":*****@" + rawWebDAVpath[1];

                        ConfigDebugToast.show(this, "WebDav Link: " + logurl, Toast.LENGTH_LONG);
                    } catch (UnsupportedEncodingException e) {
                        DebugLog.log(e);
                    }

                    mMediaUrl = usUrl;
                    // the real link carries the password, so only the masked one is logged
                    DebugLog.log("WebDav Link: "+logurl);
                } else {
                    mMediaUrl = originalVideoFile.getWebDavPath();
                    ConfigDebugToast.show(this, "WebDav Link: " + mMediaUrl, Toast.LENGTH_LONG);
                    DebugLog.log("WebDav Link: "+mMediaUrl);
                }
            } else {
                // Without a session the content is local. The duration string is read as seconds
                // and stored in milliseconds, so "90" gives 90000. The title is the text after the
                // last slash, so "/sdcard/Movies/a.mp4" gives "a.mp4", while a slash only at index
                // 0 leaves the title unchanged.
                if(mSession == null){
                    mContentType= 1;
                    if(mVideoInfo != null){
                        mMediaUrl = mVideoInfo.getMediaURL();
                    }else {
                        mMediaUrl = CommonResource.getLocalFileUrl(mCurrentVideoFile, false);
                    }
                    if(mCurrentVideoFile != null && !mCurrentVideoFile.getDuration().isEmpty()) {
                        mLocalMediaDuration = Integer.valueOf(mCurrentVideoFile.getDuration()) * 1000;
                    }
                    
                    int lastSlashIndex = mMediaUrl.lastIndexOf("/");
                    if (lastSlashIndex > 0) {
                        mMediaTitle = mMediaUrl.substring(lastSlashIndex + 1, mMediaUrl.length());
                    }
                    folderPath = CommonResource.getFolderPath(mMediaUrl);
                }else{
                    mContentType= 0;
                    if(mVideoInfo != null){
                        mMediaUrl = mVideoInfo.getMediaURL();
                    } else if (originalVideoFile != null) {
                        mMediaUrl = originalVideoFile.getHttpPath();
                    }
                }
            }
        }
    }
    
    private void setUpController(){
        DebugLog.log(TAG+"setUpController()");
    }
    /**
     * play, pause, stop and changeVolumn only log and forward to the manager, doing nothing when
     * there is no manager.
     */
    @Override
    public void play() {
        DebugLog.log(TAG+"VideoPlayer play()");
        if(mPlayerManager != null){
            mPlayerManager.play();
        }
    }
    @Override
    public void pause() {
        DebugLog.log(TAG+"VideoPlayer pause()");
        if(mPlayerManager != null){
            mPlayerManager.pause();
        }
    }
    @Override
    public void stop() {
        DebugLog.log(TAG+"VideoPlayer stop()");
        
        if(mPlayerManager != null){
            mPlayerManager.stop();
        }
    }
    /**
     * next and previous only refresh the button states here; this class makes no track-change
     * request of its own.
     */
    @Override
    public void next() {
        setChangeVideoButtons();
    }
    /**
     * forward and backward only log.
     */
    @Override
    public void forward() {
        DebugLog.log(TAG+"VideoPlayer forward() play time:" + mPlayerFragment.getPlayTime());
    }
    @Override
    public void backward() {
        DebugLog.log(TAG+"VideoPlayer backward()");
    }
    @Override
    public void previous() {
        setChangeVideoButtons();
    }
    @Override
    public void changeVolumn(int value) {
        DebugLog.log(TAG+"VideoPlayer changeVolumn() volumn:" + value);
        if(mPlayerManager != null){
            mPlayerManager.setVolume(value);
        }
    }

    /**
     * Closes the waiting ProgressDialog through message 2; loadingProgressDialog is not touched
     * here.
     */
    @Override
    public void encounterError() {
        if (null != progressDialogHandler)
            progressDialogHandler.sendEmptyMessage(2);
    }

    /**
     * finish only schedules closing the activity, so the manager is still told about the video
     * ending.
     */
    @Override
    public void handlePlayError() {
        DebugLog.log(TAG+"VideoPlayer handlePlayError()");
        finish();
        if(mPlayerManager != null){
            mPlayerManager.onVideoOut();
        }
    }    
    /**
     * In Chromecast mode the end of the video is also recorded in mEndReached before the manager
     * is told.
     */
    @Override
    public void onVideoOut() {
        DebugLog.log(TAG+"VideoPlayer videoOut()");
        if (mPlaybackMode == PlaybackMode.CHROMOCAST){
            DebugLog.log(TAG+"videoOut() CHROMOCAST mode");
            mEndReached = true;
        }
        if(mPlayerManager != null){
            mPlayerManager.onVideoOut();
        }
    }
    
    /**
     * In streaming mode the waiting dialog closes first. A pending resume position (the inherited
     * currentPlayPos) triggers one seek with the loading dialog shown and is then reset to 0, so
     * the seek happens only once; without it, streaming mode also dismisses the loading dialog.
     */
    @Override
    public void onPlayerPlay() {
        if (mPlaybackMode == PlaybackMode.STREAMING) {
            progressDialogHandler.sendEmptyMessage(2);
        }
        
        if(mPlayerManager != null){
            mPlayerManager.onPlayerPlay();
        }
        
        if (currentPlayPos > 0) {
            progressDialogShow();
            DebugLog.log("onPlayerPlay  currentPlayPos:" + currentPlayPos);
            if (null != mPlayerFragment)
                mPlayerFragment.seekFromOutside(currentPlayPos);
            currentPlayPos = 0;
        }else {
            if (mPlaybackMode == PlaybackMode.STREAMING) {
                progressDialogDismiss();
            }
        }
    }
    
    @Override
    public void onPlayerPause() {
        // Only streaming mode closes the waiting dialog on pause; the pause itself is always
        // forwarded.
        if (mPlaybackMode == PlaybackMode.STREAMING) {
            progressDialogHandler.sendEmptyMessage(2);
        }
        
        if(mPlayerManager != null){
            mPlayerManager.onPlayerPause();
        }
    }
    @Override
    public void onPlayerStop() {
        if(mPlayerManager != null){
            mPlayerManager.onPlayerStop();
        }
    }
    
    @Override
    public void onPlayerEnd() {
        // The end flag is set before the manager handles the end.
        mEndReached = true;
        if(mPlayerManager != null){
            mPlayerManager.onPlayerEnd();
        }
    }

    @Override
    public void seek(long time) {
        DebugLog.log(TAG+"VideoPlayer seek() time:" + time);
        // While casting, a seek puts up the waiting dialog before it is forwarded.
        if (mPlaybackMode == PlaybackMode.CHROMOCAST) {
            progressDialogHandler.sendEmptyMessage(1);
        }
        
        if(mPlayerManager != null){
            mPlayerManager.seek(time);
        }
    }
    
    /**
     * str must be non-null. Every "+" becomes "%20", so "my+video.mp4" gives "my%20video.mp4"; a
     * string without "+" is returned as is.
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (str.contains("+")) {
            dest = str.replace("+", "%20");
        } else {
            dest = str;
        }
        
        return dest;
    }
    /**
     * The chosen quality's process comes from the shared map in VideoPlayBackUtil. Real-time
     * transcoded qualities first start a transcode thread, and the quality is switched only when
     * the result is TRANSCODE_READY or FW_NOT_SUPPORT; any other result stops playback and closes
     * the player. Other qualities switch at once at playPos.
     */
    @Override
    public void onSelectQualityItem(int position, final long playPos) {
        VideoPlaybackProcess process = VideoPlayBackUtil.getVideoPlaybackProcessMap().get(position);
        process.getVideoInfo().getResolution();
        boolean isRealTimeTranscode = process.getVideoInfo().isRealTimeTranscode();
        
        if (isRealTimeTranscode) {
            new CayinVideoTransCodeThread(mContext, mSession.getServer(), new IThreadCallback(){

                @Override
                public void onThreadStart() {
                }

                @Override
                public void onThreadCompleted(Object result, int resultType, int actionType) {
                    if (resultType == CayinVideoTransCodeThread.ResponseStatus.TRANSCODE_READY.ordinal() || resultType == CayinVideoTransCodeThread.ResponseStatus.FW_NOT_SUPPORT.ordinal()) {
                        mQualityIndex = position;
                        if(mPlayerManager != null){
                            mPlayerManager.onSelectQualityItem(position, playPos);
                        }
                        
                    } else {
                        // The failure path is posted with runOnUiThread so that stopping and
                        // finishing run on the main thread.
                        mActivity.runOnUiThread(new Runnable(){

                            @Override
                            public void run() {
                                onPlayerStop();
                                finish();
                            }});
                        
                    }
                }

                @Override
                public void onThreadCompletedUI() {
                }

                @Override
                public void onCancelled() {
                    
                }}).start();
        } else {
            mQualityIndex = position;
            if(mPlayerManager != null){
                mPlayerManager.onSelectQualityItem(position, playPos);
            }
        }
    }

    private void changeVideoSource(int position) {
        VideoPlaybackProcess process = mVideoPlaybackResolutionMap.get(position);
        if (process != null) {
            process.enableStreamProcess(false);
            process.process();
            mVideoInfo = process.getVideoInfo();
        }
    }
    @SuppressLint("NewApi")
    @Override
    public void hideActionBar(boolean hide) {
        // Hiding happens only when the bar is showing, while showing is always requested.
        if (hide) {
        	if (mActionBar.isShowing())
        		mActionBar.hide();
		}else {
			mActionBar.show();
		}
    }

    private void setUpChromecastContent() {
    }

    @Override
    public boolean showCustomError() {
        return false;
    }
    
    @Override
    protected int getIdMainContentLayout() {
        // Layout used by the base class for the main content; it has to contain content_frame and
        // the remote device name label.
        return R.layout.hd_layout_videoplayer;
    }

    /** Message 4 is the output device picked in the multi-zone menu: the video moves to it. */
    public void onEvent(QCL_MessageEvent event) {
        // Events without a message or with another code are ignored; for code 4 the object is cast
        // to MultiZoneSwitchEvent and the now-playing list moves to its output mode and device as
        // video.
        if (event.message == null || event.message.what != 4)
            return;
        MultiZoneSwitchEvent zone = (MultiZoneSwitchEvent) event.message.obj;
        mPlayerManager.moveNowPlayingList(zone.getOutputMode(), zone.getOutputDeviceInfo(), MediaPlayerDefineValue.FILE_TYPE_VIDEO);
    }
}
