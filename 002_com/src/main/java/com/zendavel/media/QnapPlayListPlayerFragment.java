/*
 * Hosts a LibVLC video player inside a Fragment, with overlay controls, touch gestures, track and
 * quality dialogs, and a multi-zone mode in which playback is driven through the host's
 * IPlayerCallback instead of the local player. onCreateView wires the views and creates the
 * MediaPlayer through initializePlayer, and onStart calls load(). load() reads the arguments
 * Bundle (itemLocation, itemTitle, quality list, multiZoneParam), which every playLocation,
 * changeLocation and setLocation call rewrites first. Player events pass from onEvent through
 * waiting flags to eventHandler, while mHandler drives overlay fading, progress ticks and surface
 * resizing. Resume time and chosen subtitle files persist in the "VlcSharedPreferences" file.
 */
package com.zendavel.media;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zendavel.media.util.MediaFormatUtil;
import com.zendavel.playerlibrary.EventHandler;
import com.zendavel.playerlibrary.VlcMediaPlayerImpl;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.debugtools.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaList;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.AndroidUtil;
import org.videolan.medialibrary.Tools;
import org.videolan.medialibrary.media.MediaWrapper;
import org.videolan.vlc.gui.helpers.UiTools;
import org.videolan.vlc.media.MediaDatabase;
import org.videolan.vlc.media.MediaWrapperList;
import org.videolan.vlc.util.AndroidDevices;
import org.videolan.vlc.util.VLCInstance;
import org.videolan.vlc.util.WeakHandler;

/**
 * Four roles meet here: View.OnTouchListener receives gestures on the container passed to
 * onCreateView, IPlayerFunc takes commands from the host, the two IVLCVout interfaces report video
 * layout, and MediaPlayer.EventListener receives LibVLC events on onEvent.
 */
public class QnapPlayListPlayerFragment extends Fragment implements View.OnTouchListener, IPlayerFunc, IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener, MediaPlayer.EventListener {
    public static final String TAG = "QNAP";
    /**
     * Delay before FADE_OUT hides the overlay. OVERLAY_INFINITE (one hour) is used while a seek or
     * volume bar is being dragged, so the overlay stays up for the whole drag.
     */
    private static final int OVERLAY_TIMEOUT = 4000;
    private static final int OVERLAY_INFINITE = 3600000;
    /**
     * The what codes handled by VideoPlayerHandler. Posting SHOW_PROGRESS starts a once-per-second
     * refresh loop that keeps going only while canShowProgress() is true.
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private static final int SURFACE_SIZE = 3;
    private static final int FADE_OUT_INFO = 4;
    /**
     * Display modes in the order mSizeListener cycles them: each click adds one and wraps from
     * SURFACE_ORIGINAL back to SURFACE_BEST_FIT, so inserting a mode changes that cycle and the
     * switches in changeSurfaceSize and changeMediaPlayerLayout.
     */
    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_FIT_SCREEN = 1;
    private static final int SURFACE_FILL = 2;
    private static final int SURFACE_16_9 = 3;
    private static final int SURFACE_4_3 = 4;
    private static final int SURFACE_ORIGINAL = 5;
    /**
     * TOUCH_* values serve two fields: mTouchStartZone is picked from the finger's x position on
     * ACTION_DOWN, and mTouchAction records which gesture a move has committed to.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_VOLUME = 1;
    private static final int TOUCH_BRIGHTNESS = 2;
    private static final int TOUCH_SEEK = 3;
    /**
     * Arguments key holding VALUE_LAST_STATUS_*. load() starts playback at once only when it reads
     * NO_ERROR, then resets it to NO_ERROR, so one failed open only holds back the next load.
     */
    public static final String KEY_LAST_STATUS_IS_ERROR = "LastStatusIsError";
    public static final int VALUE_LAST_STATUS_NO_ERROR = 0;
    public static final int VALUE_LAST_STATUS_HAS_ERROR = 1;
    /**
     * Compared with MediaPlayer.getPlayerState() in the waiting logic, pause(), stopPlayer() and
     * the keyguard check in onStart.
     */
    @Deprecated
    private static final int VLC_STATE_BUFFERING = 2;
    private static final int VLC_STATE_NOTHING_SPECIAL = 0;
    private static final int VLC_STATE_OPENING = 1;
    private static final int VLC_STATE_PLAYING = 3;
    private static final int VLC_STATE_PAUSED = 4;
    private static final int VLC_STATE_STOPPED = 5;
    private static final int VLC_STATE_ENDED = 6;
    private static final int VLC_STATE_ERROR = 7;

    // Media database columns
    private static final int MEDIA_COLUMN_TIME = 2;
    /**
     * Column ids passed to MediaDatabase.updateMedia when the resume time, audio track or subtitle
     * track of mLocation is stored.
     */
    private static final int MEDIA_COLUMN_AUDIOTRACK = 14;
    private static final int MEDIA_COLUMN_SPUTRACK = 15;

    // Media player event types
    private static final int EVENT_PLAYING = 260;
    /**
     * Compared with MediaPlayer.Event.type in onEvent and with the "event" int in eventHandler
     * messages; EVENT_END_REACHED is also posted by videoOut and updateMultiZonePlayTime without
     * any LibVLC event.
     */
    private static final int EVENT_PAUSED = 261;
    private static final int EVENT_STOPPED = 262;
    private static final int EVENT_END_REACHED = 265;
    private static final int EVENT_ENCOUNTERED_ERROR = 266;
    private static final int EVENT_TIME_CHANGED = 267;
    private static final int EVENT_POSITION_CHANGED = 268;
    private static final int EVENT_SEEKABLE_CHANGED = 269;
    private static final int EVENT_VOUT = 274;

    /**
     * The shorter and longer screen sides in pixels, read once in onCreateView. The shorter side
     * is the divisor that turns vertical finger travel into volume and brightness steps.
     */
    private int mSurfaceYDisplayRange;
    private int mSurfaceXDisplayRange;
    private LibVLC mLibVLC = null;
    private MediaPlayer mVLCMediaPlayer = null;
    /**
     * Volatile because the progress loop on mHandler reads it after onDestroy has set it, to stop
     * touching a released player.
     */
    private volatile boolean mPlayerFragmentDestroyed = false;
    /**
     * The playlist that VlcMediaPlayerImpl.playIndex plays from; savedIndexPosition points into it
     * and expand() may replace that entry with sub-items.
     */
    private MediaWrapperList mVLCMediaList = null;
    private View mVolumeCtrl;
    private SurfaceView mSurface;
    private SurfaceView mSubtitleSurface;
    private FrameLayout mSurfaceFrame;
    private View mOverlayHeader;
    private View mOverlayHeaderLand;
    private View mOverlayOption;
    private View mOverlayOptionLand;
    private View mOverlayProgress;
    private View mOverlayProgressLand;
    private TextView mTitle;
    private TextView mTitleLand;
    private TextView mSysTime;
    private TextView mSysTimeLand;
    private TextView mBattery;
    private TextView mBatteryLand;
    private TextView mTime;
    private TextView mLength;
    private TextView mInfo;
    private TextView mTimeLand;
    private TextView mLengthLand;
    private TextView mInfoLand;
    private ImageView mVolumeImg;
    private SeekBar mVolumnSeekbar;
    private SeekBar mVolumnSeekbarLand;
    private ViewGroup mVolumnSeekBarOverlay;
    private ViewGroup mVolumnSeekBarOverlayLand;
    private ImageButton mVolumnPlusBtn;
    private ImageButton mVolumnPlusBtnLand;
    private AlertDialog volumeDialog;
    private ImageButton mVolume;
    private ImageButton mSize;
    private ImageButton mLock;
    private ImageButton mPrevious;
    private ImageButton mPlayPause;
    private ImageButton mNext;
    private SeekBar mSeekbar;
    private SeekBar mSeekbarLand;
    private View expandFs;
    /**
     * Values of multiZoneStatus. They track the remote player's state from play, pause, stop,
     * setPlayerState and the end checks, and pick the play or pause icon in multi-zone mode.
     */
    private static final int MultiZonePlay = 1;
    private static final int MultiZonePause = 2;
    private static final int MultiZonePlayEnd = 3;
    private static final int MultiZoneStop = 0;
    private AudioManager mAudioManager;
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener;

    /**
     * Preference file name and keys. VIDEO_RESUME_TIME holds a position in ms with -1 for none;
     * VIDEO_SUBTITLE_FILES holds a Base64 Java-serialized ArrayList of subtitle paths written in
     * onStop and read in load().
     */
    public static final String NAME = "VlcSharedPreferences";
    public static final String SLEEP_INTENT = "org.videolan.vlc.SleepIntent";
    public static final String VIDEO_RESUME_TIME = "VideoResumeTime";
    public static final String VIDEO_SUBTITLE_FILES = "VideoSubtitleFiles";
    /**
     * Maximum STREAM_MUSIC volume; scales the volume gesture and is the max of the local volume
     * seek bars.
     */
    private int mAudioMax;
    private boolean mEnableBrightnessGesture;
    private int mScreenOrientation;
    private int mSarNum;
    private int mSarDen;
    private boolean mEnableJumpButtons;
    // Quality selection menu
    private ImageButton mMenu;
    private ImageButton mMenuLand;
    private View mPopQuality;
    private TextView mPopQualityText;
    private View mPopSubtitle;
    private TextView mPopSubtitleText;
    private View mPopAudioLang;
    private TextView mPopAudioLangText;
    private View mPopCharacterSet;
    private TextView mPopCharacterSetText;
    private PopupWindow mPopupWindow;
    private int popWidth;
    private int popHeight;
    private View popupView;
    private View view;
    /**
     * Width of the options PopupWindow in dp, turned into pixels in onViewCreated.
     */
    private static final int mPopWindowWidth = 150; // 150dp
    private AlertDialog advDialog;
    private ImageButton mBackwardLand;
    private ImageButton mForwardLand;
    private ImageButton mPlayPauseLand;
    private ImageButton mStop;
    private ImageButton mStopLand;
    private int mVideoHeight;
    private int mVideoWidth;
    private int mVideoVisibleHeight;
    private int mVideoVisibleWidth;
    /** Overlay */
    private boolean mShowing;
    private boolean isShowPanel;
    private ViewGroup mPanelLayout;
    private ViewGroup mPanelLayoutLand;
    private boolean mDragging;
    private boolean mDisplayRemainingTime = false;
    private boolean mIsLocked = false;
    private boolean mCanSeek;
    /**
     * A pending audio track id restored from the media database and applied once by setESTracks;
     * -1 means nothing pending.
     */
    private int mLastAudioTrack = -1;
    /**
     * Pending subtitle track id; -2 means nothing pending, because -1 is a valid id that
     * setSpuTrack receives.
     */
    private int mLastSpuTrack = -2;

    /**
     * Static, so shared by every instance: setRealTimeLocalSubtitleDelayTime arms them and the
     * next EVENT_PLAYING consumes and clears them.
     */
    private static boolean isRealTimeLocalSubtitleDelay = false;
    private static long realTimeLocalSubtitleDelayTime = 0;
    /**
     * mLockSeek detaches the seek bar listener on the next load. mSeekCallback sends seeks to
     * playerCb instead of the local player. resetPlayback is set when a stream with a seek offset
     * ends, so play() asks the host to restart it.
     */
    private boolean mLockSeek = false;
    private boolean mSeekCallback = false;
    private boolean resetPlayback = false;

    private ImageButton mAudioTrack;
    private ImageButton mSubtitle;
    private boolean showNextPervious = true;
    private boolean mSurfaceAttached = false;
    private View.OnLayoutChangeListener mOnLayoutChangeListener;
    private boolean mResumePlayTime = false;

    /**
     * Index of the current item in mVLCMediaList, or -1 when load() must build a new single-entry
     * list from mLocation.
     */
    protected int savedIndexPosition = -1;
    private int mTouchAction;
    private int mTouchStartZone = TOUCH_NONE;
    private boolean mIsFirstBrightnessGesture = true;
    /**
     * Raw touch coordinates and STREAM_MUSIC volume captured on ACTION_DOWN; every later move is
     * measured from these, not from the previous move.
     */
    private float mTouchY, mTouchX, mVol;
    /**
     * TreeMaps keyed by track id, so the dialogs list tracks in ascending id order. Filled by
     * setESTrackLists.
     */
    private Map<Integer, String> mSubtitleTracksList;
    private Map<Integer, String> mAudioTracksList;
    private int mAudioTrackSeletedItem;
    private int mSubtitleSeletedItem;
    private ArrayList<String> mSubtitleSelectedFiles = new ArrayList<String>();
    private boolean fullscreen = false;
    /**
     * The current SURFACE_* display mode, starting at best fit.
     */
    private int mCurrentSize = 0;
    private int mUiVisibility = -1;

    private MultiZoneParam mMultiZoneParam;
    private boolean isMultiZoneMode = false;
    private int multiZoneStatus = MultiZoneStop;

    /**
     * Start offset in ms for streams whose seeking is handled by the host (mSeekCallback). The
     * local player's time is relative to that point, so displays and the host add this value;
     * totalLength is the full length then shown on the seek bar.
     */
    private long seekOffsetPos = 0;
    private int totalLength = 0;
    private boolean isMiniMode = false;
    /**
     * Volume for the multi-zone volume dialog, set by setVolumeSeekBarValue; -1 until the host
     * supplies one.
     */
    private int remoteVolume = -1;
    private boolean isControlBarKeep = false;
    private boolean isListMode = false;
    private ImageView mMultiZoneImage = null;
    private AlertDialog qualityDialog = null;
    /**
     * Quality labels and the selected index from the arguments. mQualitySelectedItem follows the
     * dialog's current choice and mLastQualitySelectedItem keeps the previous one for
     * resetQualityToLastSelectValue.
     */
    private String mQualityItem[];
    private int mQualityIndex;
    private int mQualitySelectedItem;
    private int mLastQualitySelectedItem;
    private String subtitlePath = "";
    private String subtitleDisplayName = "";
    private boolean enableSubtitle = true;
    private boolean enterOnPause = false;

    // Custom MediaPlayer Fragment
    private IPlayerCallback playerCb;
    private PlayerPanel panel;

    /**
     * Player states the host passes to setPlayerState; PLAYER_STATE_PLAYING, PAUSED and STOP are
     * also written to streamingPlayStatus by play, pause and stop.
     */
    public static final int PLAYER_STATE_NONE = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;
    public static final int PLAYER_STATE_STOP = 5;
    public static final int PLAYER_STATE_AIRPLAY_IDLE = 6;
    private int streamingPlayStatus = PLAYER_STATE_IDLE;
    private boolean isStreamingFile = false;
    private boolean isContentUrl = false;
    private boolean isMultiZoneImgFullScreen = true;

    /**
     * When false, the overlay is not shown automatically after a seek gesture, the playing event
     * or setMiniMode.
     */
    private boolean AutoShowOverlayAfterOperation = true;

    private String mLocation;
    // file descriptor of a content Uri
    private FileDescriptor mFd;
    private String mDelayFdUrl;
    /**
     * A resume position in ms held until the media reports it can seek; EVENT_SEEKABLE_CHANGED
     * applies it and sets it back to -1.
     */
    private long mReadyForSeekPos = -1;
    /**
     * Delay in ms between opening a content Uri's file descriptor and the load() call that plays
     * it.
     */
    private static final int FD_DELAY = 500;
    /**
     * Main-looper handler used only for the delayed content-Uri reload; each load() and onStop
     * clear its pending callbacks so a stale reload cannot run.
     */
    private Handler mFdDelayWaitingHandler = new Handler(Looper.getMainLooper());

    /**
     * Flags that make load() wait for the previous media. Background: stopPlayer ran while the
     * player was opening. Previous opening: load found the player opening. Previous stopped: load
     * called stop and waits for EVENT_STOPPED. onEvent reruns load() when they clear.
     */
    private volatile boolean mWaitingForBackgroundMediaOpening = false;
    private volatile boolean mWaitingForPreviousMediaOpening = false;
    private volatile boolean mWaitingForPreviousMediaStopped = false;

    /**
     * Colours the battery text by level: 50 and up green, 30 to 49 yellow, below 30 red. For
     * example level 42 shows "42%" in yellow on both layouts. The sleep intent finishes the
     * hosting activity.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
                int level = intent.getIntExtra("level", 0);
                if (level >= 50) {
                    mBattery.setTextColor(Color.GREEN);
                    mBatteryLand.setTextColor(Color.GREEN);
                } else if (level >= 30) {
                    mBattery.setTextColor(Color.YELLOW);
                    mBatteryLand.setTextColor(Color.YELLOW);
                } else {
                    mBattery.setTextColor(Color.RED);
                    mBatteryLand.setTextColor(Color.RED);
                }
                mBattery.setText(String.format("%d%%", level));
                mBatteryLand.setText(String.format("%d%%", level));
            } else if (action.equalsIgnoreCase(SLEEP_INTENT)) {
                if (getActivity() == null)
                    return;
                getActivity().finish();
            }
        }
    };

    /**
     * Returns true for every action, so touches on the progress bar area are consumed there while
     * any press still re-shows the overlay.
     */
    private View.OnTouchListener controlPanelTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                showOverlay();
            }
            return true;
        }
    };

    /**
     * Same as the variant below, plus storing the callback directly; onAttach may later replace it
     * when the activity or parent fragment implements IPlayerCallback.
     */
    public static QnapPlayListPlayerFragment newInstance(IPlayerCallback cb, PlayerPanel panel, String location, String title,
            String[] qualityItem, int qualityIndex, MultiZoneParam multiZoneParam) {

        QnapPlayListPlayerFragment playerFragment = newInstance(panel, location, title, qualityItem, qualityIndex,
                multiZoneParam);
        playerFragment.playerCb = cb;
        return playerFragment;
    }

    /**
     * Links the panel and fragment both ways and fills the arguments load() reads. fromStart true
     * means a position saved in the media database is not applied, and dontParse false means
     * load() builds a fresh list from itemLocation.
     */
    public static QnapPlayListPlayerFragment newInstance(PlayerPanel panel, String location, String title,
            String[] qualityItem, int qualityIndex, MultiZoneParam multiZoneParam) {
        QnapPlayListPlayerFragment frag = new QnapPlayListPlayerFragment();
        panel.setPlayListContainer(frag);
        frag.panel = panel;
        Bundle args = new Bundle();
        args.putString("itemLocation", location);
        args.putString("itemTitle", title);
        args.putBoolean("dontParse", false);
        args.putBoolean("fromStart", true);
        args.putInt("itemPosition", 0);
        args.putSerializable("multiZoneParam", multiZoneParam);
        args.putStringArray("qualityItem", qualityItem);
        args.putInt("qualityIndex", qualityIndex);

        frag.setArguments(args);
        return frag;
    }

    /**
     * Uses a DefaultPlayListPlayerPanel and no multi-zone parameters, so load() plays locally.
     */
    public static QnapPlayListPlayerFragment newInstance(String location, String title,String[] qualityItem,
            int qualityIndex) {
        return newInstance(new DefaultPlayListPlayerPanel(), location, title, qualityItem, qualityIndex, null);
    }

    public static QnapPlayListPlayerFragment newInstance(String location, String title) {
        return newInstance(location, title, null, 0);
    }

    /**
     * Changes only the arguments; the visible title updates on the next load().
     */
    public void setTitle(String title) {
        Bundle args = getArguments();
        if (args != null) {
            args.putString("itemTitle", title);
        }
    }

    /**
     * Inflates the layout, binds both portrait and land variants of every control, reads gesture
     * and orientation preferences, creates LibVLC and the player, registers the broadcast receiver
     * and event handler, and installs the container touch listener. If LibVLC cannot be obtained
     * it returns the view early, skipping the event handler, orientation and touch setup.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.i(TAG, "onCreateView");

        view = inflater.inflate(R.layout.playlist_player, container, false);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mPanelLayout = (ViewGroup) findViewById(R.id.panelLayout);
        // isMiniMode must be set (setStartWithMiniMode) before the view is created for the panel
        // to start hidden.
        if (isMiniMode) {
            mPanelLayout.setVisibility(View.GONE);
        }
        mPanelLayoutLand = (ViewGroup) findViewById(R.id.panelLayout_land);
        mOverlayHeader = findViewById(R.id.player_overlay_header);
        mOverlayOption = findViewById(R.id.option_overlay);
        mOverlayProgress = findViewById(R.id.progress_overlay);
        mOverlayProgress.setOnTouchListener(controlPanelTouch);
        mOverlayProgress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });

        mOverlayHeaderLand = findViewById(R.id.player_overlay_header_land);
        mOverlayOptionLand = findViewById(R.id.option_overlay_land);
        mOverlayProgressLand = findViewById(R.id.progress_overlay_land);
        mOverlayProgressLand.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });

        mTitle = (TextView) findViewById(R.id.player_overlay_title);
        mSysTime = (TextView) findViewById(R.id.player_overlay_systime);
        mBattery = (TextView) findViewById(R.id.player_overlay_battery);

        mTitleLand = (TextView) findViewById(R.id.player_overlay_title_land);
        mSysTimeLand = (TextView) findViewById(R.id.player_overlay_systime_land);
        mBatteryLand = (TextView) findViewById(R.id.player_overlay_battery_land);

        mTime = (TextView) findViewById(R.id.player_overlay_time);
        mTime.setOnClickListener(mRemainingTimeListener);
        mLength = (TextView) findViewById(R.id.player_overlay_length);
        mLength.setOnClickListener(mRemainingTimeListener);
        mInfo = (TextView) findViewById(R.id.player_overlay_info);

        mTimeLand = (TextView) findViewById(R.id.player_overlay_time_land);
        mTimeLand.setOnClickListener(mRemainingTimeListener);
        mLengthLand = (TextView) findViewById(R.id.player_overlay_length_land);
        mLengthLand.setOnClickListener(mRemainingTimeListener);
        mInfoLand = (TextView) findViewById(R.id.player_overlay_info_land);

        // Default true; when false, no touch zone gets volume or brightness, so vertical drags do
        // nothing.
        mEnableBrightnessGesture = preferences.getBoolean("enable_brightness_gesture", true);
        // The orientation preference is stored as a string and parsed here;
        // changePrefOrientationType writes it in that form.
        mScreenOrientation = Integer.valueOf(preferences.getString("screen_orientation_value", "4"));

        mEnableJumpButtons = preferences.getBoolean("enable_jump_buttons", true);

        mPlayPause = (ImageButton) findViewById(R.id.player_overlay_play);
        mPlayPause.setOnClickListener(mPlayPauseListener);
        mPlayPause.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });

        mNext = (ImageButton) findViewById(R.id.player_overlay_next);
        mNext.setOnClickListener(mNextListener);
        mNext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });

        mPrevious = (ImageButton) findViewById(R.id.player_overlay_previous);
        mPrevious.setOnClickListener(mPreviousListener);
        mPrevious.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });

        mStop = (ImageButton) findViewById(R.id.player_overlay_stop);
        mStop.setOnClickListener(mStopListener);
        mStop.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });

        mVolume = (ImageButton) findViewById(R.id.player_volume_setting);
        mVolume.setOnClickListener(mVolumeSettingListener);
        mVolume.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });
        // The audio and subtitle buttons start hidden; setESTrackLists shows them once the playing
        // media reports tracks.
        mAudioTrack = (ImageButton) findViewById(R.id.player_overlay_audio);
        mAudioTrack.setVisibility(View.GONE);
        mSubtitle = (ImageButton) findViewById(R.id.player_overlay_subtitle);
        mSubtitle.setVisibility(View.GONE);

        mLock = (ImageButton) findViewById(R.id.lock_overlay_button);
        mLock.setOnClickListener(mLockListener);

        mSize = (ImageButton) findViewById(R.id.player_overlay_size);
        mSize.setOnClickListener(mSizeListener);
        
        // Set up quality list button
        initAdvSetting();
        // initAdvSetting builds advDialog and the option rows, and initVolumeCtrl builds
        // volumeDialog and mVolumnSeekbar; lockScreen, unlockScreen, setOverlayProgress and
        // hideOverlay use these objects.
        initVolumeCtrl();
        mMenu = (ImageButton) findViewById(R.id.player_overlay_adv_function);
        mMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdvancedOptions(v);
            }
        });
        mMenu.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });

        mMenuLand = (ImageButton) findViewById(R.id.player_overlay_adv_function_land);
        
        mMenuLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdvancedOptions(v);
            }
        });
        mMenuLand.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });

        mPlayPauseLand = (ImageButton) findViewById(R.id.player_overlay_play_land);
        mPlayPauseLand.setOnClickListener(mPlayPauseListener);
        mPlayPauseLand.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });
        mBackwardLand = (ImageButton) findViewById(R.id.player_overlay_backward_land);
        mBackwardLand.setOnClickListener(mBackwardListener);
        mBackwardLand.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });
        mForwardLand = (ImageButton) findViewById(R.id.player_overlay_forward_land);
        mForwardLand.setOnClickListener(mForwardListener);
        mForwardLand.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });
        mStopLand = (ImageButton) findViewById(R.id.player_overlay_stop_land);
        mStopLand.setOnClickListener(mStopListener);
        mStopLand.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });

        // The subtitle surface is placed as a media overlay with a translucent format so subtitles
        // draw over the video surface.
        mSurface = (SurfaceView) findViewById(R.id.player_surface);
        mSubtitleSurface = (SurfaceView) findViewById(R.id.subtitles_surface);
        mSubtitleSurface.setZOrderMediaOverlay(true);
        mSubtitleSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mSurfaceFrame = (FrameLayout) findViewById(R.id.player_surface_frame);
        mMultiZoneImage = (ImageView) findViewById(R.id.player_overlay_multizone);

        mSeekbar = (SeekBar) findViewById(R.id.player_overlay_seekbar);
        mSeekbar.setOnSeekBarChangeListener(mSeekListener);
        mSeekbar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });
        mVolumnSeekBarOverlay = (ViewGroup) findViewById(R.id.volumn_seekbar_overlay);
        mVolumnPlusBtn = (ImageButton) findViewById(R.id.volumn_plus);
        mVolumnPlusBtn.setOnClickListener(mVolumnPlusListener);
        mVolumnPlusBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });


        mSeekbarLand = (SeekBar) findViewById(R.id.player_overlay_seekbar_land);
        mSeekbarLand.setOnSeekBarChangeListener(mSeekListener);
        mSeekbarLand.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });

        mVolumnSeekBarOverlayLand = (ViewGroup) findViewById(R.id.volumn_seekbar_overlay_land);
        mVolumnSeekbarLand = (SeekBar) findViewById(R.id.volumn_seekBar_land);
        mVolumnSeekbarLand.setOnSeekBarChangeListener(mVolumnSeekListener);
        mVolumnSeekbarLand.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });

        mVolumnPlusBtnLand = (ImageButton) findViewById(R.id.volumn_plus_land);
        mVolumnPlusBtnLand.setOnClickListener(mVolumnPlusListener);
        mVolumnPlusBtnLand.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });

        // Kept so gestures and the volume seek bar act on STREAM_MUSIC; cleared in onDestroy.
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        mAudioMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // A new view starts with no end state, no saved resume time and no saved subtitle list, so
        // a previous file's position or subtitles are not applied to this one.
        mEndReached = false;
        // Clear last play position
        SharedPreferences.Editor editor = getActivity().getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(VIDEO_RESUME_TIME, -1L);

        // New file can have new subtitle files
        editor.putString(VIDEO_SUBTITLE_FILES, null);
        editor.commit();

        // Unregistered in onDestroy; the battery broadcast is sticky, so the current level arrives
        // as soon as registration happens.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(SLEEP_INTENT);
        getActivity().registerReceiver(mReceiver, filter);

        // Get presentation range
        // Used for gestures
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Measured once here; onTouch refills mSurfaceYDisplayRange if it is still zero.
        mSurfaceYDisplayRange = Math.min(metrics.widthPixels, metrics.heightPixels);
        mSurfaceXDisplayRange = Math.max(metrics.widthPixels, metrics.heightPixels);

        // The LibVLC instance is shared through VLCInstance; initializePlayer needs it to create
        // the MediaPlayer and attach the surfaces.
        try {
            // Instantiate the LibVLC
            mLibVLC = VLCInstance.INSTANCE.get(getContext());
            initializePlayer();
            mVLCMediaList = new MediaWrapperList();
        } catch (IllegalStateException e) {
            Log.d(TAG, "LibVLC initialisation failed");
            return view;
        }
        // eventHandler is registered with the library's EventHandler singleton and removed again
        // in onDestroy.
        EventHandler.getInstance().addHandler(eventHandler);

        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // A stored value of 100 makes the fragment request the orientation the screen currently
        // has; any other value is passed to setRequestedOrientation as it is.
        getActivity().setRequestedOrientation(mScreenOrientation != 100 ? mScreenOrientation : getScreenOrientation());

        expandFs = findViewById(R.id.expandFs);

        // Gestures are read on the parent container, so the whole player area, not only the
        // surface, reports touches to onTouch.
        container.setOnTouchListener(this);
        return view;
    }

    /**
     * Searches the inflated layout; only valid after onCreateView has set view.
     */
    private View findViewById(int id) {
        return view.findViewById(id);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    /**
     * Saves a resume point, detaches the player and persists the chosen subtitles. enterOnPause
     * makes getPlayTime read the stored resume time while stopped.
     */
    @Override
    public void onStop() {
        super.onStop();

        Log.i(TAG, "onStop");

        enterOnPause = true;

        // Cancels a content-Uri reload still waiting, so it cannot start playback after the
        // fragment stopped.
        mFdDelayWaitingHandler.removeCallbacksAndMessages(null);

        // Save position
        long time = mVLCMediaPlayer.getTime();
        long length = mVLCMediaPlayer.getLength();
        // The saved point is rewound 5 s so playback resumes with some context. Example: time
        // 65000 of length 120000 saves 60000; time 118000 of 120000 is within 5 s of the end and
        // saves 0.
        if (length - time < 5000)
            time = 0;
        else
            time -= 5000;
        // stopPlayer detaches the views and, unless the player is still opening, releases the
        // media; it runs before the activity check so it happens even while finishing.
        stopPlayer();

        mSurface.setKeepScreenOn(false);

        // When the activity is going away nothing is persisted.
        if (getActivity() == null || getActivity().isFinishing())
            return;

        SharedPreferences preferences = getActivity().getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        long volatileResumeTime = preferences.getLong(VIDEO_RESUME_TIME, -1);
        // A 0 result keeps a resume time already stored (for example one set by setResumeTime)
        // rather than overwriting it.
        if (time == 0 && volatileResumeTime > 0) {
            time = volatileResumeTime;
        }

        // Positions are stored only after the media proved seekable (mCanSeek), both in the media
        // database when the item exists there and in preferences.
        if (time >= 0 && mCanSeek) {
            if (MediaDatabase.getInstance(getContext()).mediaItemExists(Uri.parse(mLocation)))
                MediaDatabase.getInstance(getContext()).updateMedia(Uri.parse(mLocation), MEDIA_COLUMN_TIME, time);
            editor.putLong(VIDEO_RESUME_TIME, time);
        }

        // Save selected subtitles
        String susbtitleList = null;
        // The list is Java-serialized and Base64 encoded into one string; load() decodes it the
        // same way. On an IOException, or an empty list, null is stored and nothing is restored.
        if (mSubtitleSelectedFiles.size() > 0) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                ObjectOutputStream out = new ObjectOutputStream(bos);
                out.writeObject(mSubtitleSelectedFiles);
                out.flush();
                susbtitleList = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
            } catch (IOException e) {
            }
        }

        editor.putString(VIDEO_SUBTITLE_FILES, susbtitleList);
        editor.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView");
    }

    /**
     * Unregisters the receiver (errors are printed, not thrown), drops the event handler and the
     * panel link, then marks the fragment destroyed before releasing LibVLC objects.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        if (getActivity() != null) {
            try {
                getActivity().unregisterReceiver(mReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            EventHandler.getInstance().removeHandler(eventHandler);
            mAudioManager = null;
            if(panel!=null){
            	panel.setContainer(null);
            }
        } catch (Exception e) {
            DebugLog.log("Exception: " + e.toString());
        }
        // Set before destroyVLC so a SHOW_PROGRESS message still queued returns false from
        // canShowProgress instead of querying the released player.
        this.mPlayerFragmentDestroyed = true;
        destroyVLC();
    }

    /**
     * Decides whether load() must wait. Already waiting: once the player reports stopped the stop
     * flag clears and loading proceeds, otherwise it keeps waiting. Not waiting: an opening player
     * sets the opening flag; a buffering, playing or paused player is stopped and the stop flag
     * set. In both waiting cases onEvent calls load() again later.
     */
    private boolean waitingForPreviousMediaStopped() {
		if (mWaitingForPreviousMediaOpening || mWaitingForPreviousMediaStopped) {
			// Make sure the previous stopped event is received before continuing with a new media
			Log.i(TAG, "!!!!! current playerState is stop, reset mWaitingForPreviousMediaStopped !!!!!");
			if(mVLCMediaPlayer.getPlayerState()==VLC_STATE_STOPPED){
				mWaitingForPreviousMediaStopped = false;
				return false;
			}
			return true;
		} else if(mVLCMediaPlayer != null){
			
			int playerState =  mVLCMediaPlayer.getPlayerState();

				if(mWaitingForBackgroundMediaOpening){
					Log.i(TAG, "!!!!! waiting ==> Background Opening !!!!!");
					mWaitingForBackgroundMediaOpening = false;
				}
				if(playerState == VLC_STATE_OPENING){
					Log.i(TAG, "!!!!! waiting ==> Opening !!!!!");
					mWaitingForPreviousMediaOpening = true;
					return true;	
				}else if(playerState == VLC_STATE_BUFFERING || playerState == VLC_STATE_PLAYING || playerState == VLC_STATE_PAUSED){
					Log.i("TAG", "!!!!! waiting ==> Stop !!!!!");
					mWaitingForPreviousMediaStopped = true;
			        mVLCMediaPlayer.stop();
					return true;
				}
				return false;
		}
		return false;
	}

    /**
     * Releases the current player, restarts the shared LibVLC instance and creates a new
     * MediaPlayer; no event listener, views or media are set on the new player here.
     */
    public void restart(Context context) {
        if (mVLCMediaPlayer != null)
            mVLCMediaPlayer.release();
        VLCInstance.INSTANCE.restart(context);
        if (mLibVLC == null)
            mLibVLC = VLCInstance.INSTANCE.get(getContext());
        mVLCMediaPlayer = new MediaPlayer(mLibVLC);
    }

    /**
     * Releases the current media, then the player, and empties the playlist; called from onDestroy
     * after the destroyed flag is set.
     */
    public void destroyVLC() {
        if (mVLCMediaPlayer != null) {
            Log.i(TAG, "destroyVLC() PlayerState:" + mVLCMediaPlayer.getPlayerState() + " !");
            if (mVLCMediaPlayer.getMedia() != null)
                mVLCMediaPlayer.getMedia().release();
            mVLCMediaPlayer.release();
        }
        if (mVLCMediaList != null)
            mVLCMediaList.clear();
    }

    /**
     * Re-attaches the surfaces when onStop detached them, loads the arguments' media, and 500 ms
     * later pauses playback if the device is on the lock screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");

        enterOnPause = false;

        // Prepare media
        if (!mSurfaceAttached)
            initializePlayer();
        // load() may return without starting anything when a previous media still has to stop or
        // open; onEvent repeats the load later.
        load();

        // Runs after 500 ms so the player has had time to start; it checks the state first because
        // pausing an already paused player is avoided here.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) return;
                if (mVLCMediaPlayer != null && isPlaying()) {
                    KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
                    if (km.inKeyguardRestrictedInputMode()) {
                        int mVLCPlayState = mVLCMediaPlayer.getPlayerState();
                        if (mVLCPlayState != VLC_STATE_PAUSED) {
                            mVLCMediaPlayer.pause();
                        }
                    }
                }
            }
        }, 500);

        // Adds the chosen subtitle files after load() has set the media.
        addSubtitleToVLC();

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    /**
     * Adds every path in mSubtitleSelectedFiles to the current player as a slave and selects it;
     * errors are logged, not thrown.
     */
    private void addSubtitleToVLC() {
    	DebugLog.log("QNAP 1223 addSubtitleTrack");
    	try {
            // Add any selected subtitle tracks.
            if (mVLCMediaPlayer != null && mSubtitleSelectedFiles != null && mSubtitleSelectedFiles.size() > 0) {
                for (String file : mSubtitleSelectedFiles) {
                	DebugLog.log("QNAP 1223 Adding user-selected subtitle: " + file);
                    mVLCMediaPlayer.addSlave(0, file, true);
                }
            }
    	}catch (Exception e) {
			DebugLog.log(e);
		}
    }

    /**
     * Appends the chosen file's path to mSubtitleSelectedFiles. A null result or null data does
     * nothing; the path takes effect the next time addSubtitleToVLC runs, such as on onStart.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {

        if(result==null) {
        	return;
        }
        
        if (result.getDataString() == null) {
            Log.d(TAG, "Subtitle selection dialog was cancelled");
        }

        if (result.getData() == null) {
            return;
        }

        mSubtitleSelectedFiles.add(result.getData().getPath());

    }

    /**
     * Recomputes the 16:9 multi-zone size, then reposts the last known video geometry so the
     * surface is refitted to the new screen shape.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        computeSurfaceSize();

        setSurfaceSize(mVideoWidth, mVideoHeight, mVideoVisibleWidth, mVideoVisibleHeight, mSarNum, mSarDen);

        super.onConfigurationChanged(newConfig);
    }

    /**
     * A zero width or height is ignored, keeping the previous geometry. The values are stored and
     * a SURFACE_SIZE message is sent, so changeSurfaceSize runs on mHandler's thread.
     */
    public void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den) {
        if (width * height == 0)
            return;

        // store video size
        mVideoHeight = height;
        mVideoWidth = width;
        mVideoVisibleHeight = visible_height;
        mVideoVisibleWidth = visible_width;
        mSarNum = sar_num;
        mSarDen = sar_den;
        Message msg = mHandler.obtainMessage(SURFACE_SIZE);
        mHandler.sendMessage(msg);
    }

    /**
     * When the orientation preference equals 4, rotation is fixed: on API 18 and up with
     * SCREEN_ORIENTATION_LOCKED, earlier with the orientation computed now. Then seek, volume,
     * time and menu controls on both layouts are disabled and the overlay is hidden.
     */
    private void lockScreen() {
        // Screen rotation
        if (getActivity() != null && mScreenOrientation == 4) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            else
                getActivity().setRequestedOrientation(getScreenOrientation());
        }

        // Show "Locked" hint
        showInfo(R.string.locked, 1000);

        mLock.setBackgroundResource(R.drawable.locked);
        mTime.setEnabled(false);
        mSeekbar.setEnabled(false);
        mVolumnSeekbar.setEnabled(false);
        mLength.setEnabled(false);
        mMenu.setEnabled(false);

        mTimeLand.setEnabled(false);
        mSeekbarLand.setEnabled(false);
        mVolumnSeekbarLand.setEnabled(false);
        mLengthLand.setEnabled(false);
        mMenuLand.setEnabled(false);

        hideOverlay(true);
    }

    /**
     * Reverses lockScreen; mShowing is cleared first so showOverlay does a full show, making the
     * play buttons visible again.
     */
    private void unlockScreen() {
        // Screen orientation
        if (getActivity() != null && mScreenOrientation == 4) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        // Show "Unlocked" hint
        showInfo(R.string.unlocked, 1000);

        mLock.setBackgroundResource(R.drawable.lock);
        mTime.setEnabled(true);
        mSeekbar.setEnabled(true);
        mVolumnSeekbar.setEnabled(true);
        mLength.setEnabled(true);
        mMenu.setEnabled(true);

        mTimeLand.setEnabled(true);
        mSeekbarLand.setEnabled(true);
        mVolumnSeekbarLand.setEnabled(true);
        mLengthLand.setEnabled(true);
        mMenuLand.setEnabled(true);

        mShowing = false;
        showOverlay();
    }

    /**
     * Shows the text on both layouts and replaces any pending fade with one after duration ms.
     */
    private void showInfo(String text, int duration) {
        mInfo.setVisibility(View.VISIBLE);
        mInfo.setText(text);
        mInfoLand.setVisibility(View.VISIBLE);
        mInfoLand.setText(text);
        mHandler.removeMessages(FADE_OUT_INFO);
        mHandler.sendEmptyMessageDelayed(FADE_OUT_INFO, duration);
    }

    private void showInfo(int textid, int duration) {
        mInfo.setVisibility(View.VISIBLE);
        mInfo.setText(textid);
        mInfoLand.setVisibility(View.VISIBLE);
        mInfoLand.setText(textid);
        mHandler.removeMessages(FADE_OUT_INFO);
        mHandler.sendEmptyMessageDelayed(FADE_OUT_INFO, duration);
    }

    /**
     * Without a duration the info stays visible until hideInfo or another timed showInfo; used
     * while the seek bar is dragged.
     */
    private void showInfo(String text) {
        mInfo.setVisibility(View.VISIBLE);
        mInfo.setText(text);
        mInfoLand.setVisibility(View.VISIBLE);
        mInfoLand.setText(text);
        mHandler.removeMessages(FADE_OUT_INFO);
    }

    /**
     * Only queues FADE_OUT_INFO; a fade already pending stays queued too.
     */
    private void hideInfo(int duration) {
        mHandler.sendEmptyMessageDelayed(FADE_OUT_INFO, duration);
    }

    private void hideInfo() {
        hideInfo(0);
    }

    /**
     * Animates only views that are visible, then hides both; returns when the fragment is
     * detached.
     */
    private void fadeOutInfo() {
        if (getActivity() == null)
            return;
        if (mInfo.getVisibility() == View.VISIBLE)
            mInfo.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
        mInfo.setVisibility(View.INVISIBLE);
        if (mInfoLand.getVisibility() == View.VISIBLE)
            mInfoLand.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
        mInfoLand.setVisibility(View.INVISIBLE);
    }

    /**
     * Same storing as setSurfaceSize but zero sizes are kept; with zero size changeSurfaceSize
     * lets the player place the video through changeMediaPlayerLayout.
     */
    @Override
    public void onNewVideoLayout(org.videolan.libvlc.IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        this.mVideoWidth = width;
        this.mVideoHeight = height;
        this.mVideoVisibleWidth = visibleWidth;
        this.mVideoVisibleHeight = visibleHeight;
        this.mSarNum = sarNum;
        this.mSarDen = sarDen;
        Message msg = mHandler.obtainMessage(SURFACE_SIZE);
        mHandler.sendMessage(msg);
    }

    /**
     * Surface creation and destruction need no action here; surfaceDestroyed in mSurfaceCallback
     * handles detaching.
     */
    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {

    }

    /**
     * Receives LibVLC events and forwards each one to eventHandler. While any waiting flag is set,
     * events only move the deferred load forward and are not forwarded.
     */
    @Override
    public void onEvent(MediaPlayer.Event event) {
        
    	// Video output events are dropped here, before any waiting checks.
    	if(event.type == EVENT_VOUT){
    		return;
    	}
            
        // stopPlayer ran while the media was still opening; once the player leaves the opening
        // state it is stopped. The flag itself is cleared by the next load through
        // waitingForPreviousMediaStopped.
        if (mWaitingForBackgroundMediaOpening) {
            if (mVLCMediaPlayer.getPlayerState() != VLC_STATE_OPENING) {
                Log.d(TAG, "!!!!! wait to Background Opening !!!!!");
                mVLCMediaPlayer.stop();
            }
            return;
        }
        // Once the previous media is no longer opening, the deferred load runs, followed by the
        // subtitle files.
        if (mWaitingForPreviousMediaOpening) {
        	if(mVLCMediaPlayer.getPlayerState() != VLC_STATE_OPENING){
        		
                Log.d(TAG, "!!!!! wait to Opening !!!!!");
                mWaitingForPreviousMediaOpening = false;
                load();
                addSubtitleToVLC();
        	}
            return;
        }
        // Only EVENT_STOPPED ends this wait; other events are swallowed until then.
        if (mWaitingForPreviousMediaStopped) {
        	Log.d(TAG, "!!!!! wait to Stop !!!!!");
            if (event.type == EVENT_STOPPED){
            	mWaitingForPreviousMediaStopped = false;
                load();
                addSubtitleToVLC();
            }
            return;
        }

        // Audio focus is requested for music on each playing event, with no focus listener.
        if (event.type == EVENT_PLAYING) {
            Log.d("FocusTest", "audioManager.requestAudioFocus !!!!!");
            AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        // The event type travels in the Bundle under "event", and eventHandler switches on that
        // value, not on msg.what.
        Bundle b = new Bundle();
        b.putInt("event", event.type);
        Message msg = Message.obtain();
        msg.what = NO_STREAM_NEED_TO_CLOSE_BEFORE_INIT_NEW_ONE;
        msg.setData(b);
        eventHandler.sendMessage(msg);
    }

    /**
     * Keeps the once-per-second refresh running only while the overlay is shown, the user is not
     * dragging and the player is playing; an exception or a destroyed fragment stops it.
     */
    private boolean canShowProgress() {
        try {
            // This method may be called by the Handler after the fragment got
            // destroyed. Check the destroy status to prevent a crash.
            if (this.mPlayerFragmentDestroyed)
                return false;
            return !mDragging && mShowing && mVLCMediaPlayer.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Set when playback ended with nothing left to expand; play() then restarts from the list
     * instead of resuming.
     */
    private boolean mEndReached;

    /**
     * If the finished media was a container such as a playlist, expand() replaces its entry with
     * the children and load() runs 1 s later to play them; otherwise playback is marked ended.
     */
    private void endReached() {
        Log.i(TAG, "endReached");

        if (mVLCMediaList.size() > 0 && expand() == 0) {
            Log.d(TAG, "Found a video playlist, expanding it");
            eventHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    load();
                    addSubtitleToVLC();
                }
            }, 1000);
        } else {
            mEndReached = true;
        }
    }

    /**
     * Replaces the entry at savedIndexPosition with the media's sub-items. Returns 0 when items
     * were inserted, -1 when there is no media or no sub-items.
     */
    public int expand() {
        Media media = mVLCMediaPlayer.getMedia();
        if (media == null)
            return -1;
        int ret = -1;
        MediaList ml = media.subItems();
        // Only the MediaList is used after this, and it is released at the end.
        media.release();

        if (ml.getCount() > 0) {
            mVLCMediaList.remove(savedIndexPosition);
            // Inserting from last to first at the same index keeps the original order: children A,
            // B, C at index 2 give C at 2, then B at 2, then A at 2, leaving A, B, C.
            for (int i = ml.getCount() - 1; i >= 0; --i) {
                Media child = ml.getMediaAt(i);
                child.parse();
                mVLCMediaList.insert(savedIndexPosition, new MediaWrapper(child));
                child.release();
            }
            ret = 0;
        }
        ml.release();
        return ret;
    }

    /**
     * When the host shows its own error, the arguments are marked with an error so the next load
     * does not start at once. Otherwise a toast appears and the host's handlePlayError is called.
     */
    private void encounteredError() {
        if(getActivity() == null) return;

        if ( playerCb != null && playerCb.showCustomError()) {
            // Update last open file status.
            updaetLastErrorStatusValse(VALUE_LAST_STATUS_HAS_ERROR);
            return;
        }

        String errorMsg = this.getString(R.string.this_video_doesnt_support_playback_or_not_exist);
        errorMsg += "\n"+ this.getString(R.string.transcoding_and_playing_video_on_the_fly_requires_video_station);
        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
        if (playerCb != null)
            playerCb.handlePlayError();
    }

    /**
     * Only logs when the vout count reported in the message's "data" is 0 and playback has not
     * ended.
     */
    private void handleVout(Message msg) {
        if (msg.getData().getInt("data") == 0 && !mEndReached) {
            Log.i(TAG, "Video track lost, switching to audio");
        }
    }

    /**
     * Fits the video surface and subtitle surface inside the fragment's view for the current
     * display mode. Unknown video size hands placement to the player; otherwise the frame gets the
     * displayed size and the surface is enlarged so cropped margins fall outside the frame.
     */
    private void changeSurfaceSize() {
    	DebugLog.log("0710 changeSurfaceSize");
        if (getView() == null)
            return;
        // get screen dimensions
        int sw = getView().getWidth();
        int sh = getView().getHeight();

        // A view that has not been laid out yet has zero size; sizing waits for the next layout or
        // SURFACE_SIZE message.
        if (sw * sh == 0) {
            Log.e(TAG, "Invalid surface size");
            return;
        }

        // LibVLC needs the window size for its own placement, used when the video size is unknown.
        if (mVLCMediaPlayer != null) {
            mVLCMediaPlayer.getVLCVout().setWindowSize(sw, sh);
        }

        SurfaceView surface;
        SurfaceView subtitlesSurface;
        FrameLayout surfaceFrame;

        ViewGroup.LayoutParams lp;
        surface = mSurface;
        subtitlesSurface = mSubtitleSurface;
        surfaceFrame = mSurfaceFrame;
        lp = surface.getLayoutParams();

        // Video size unknown: both surfaces fill the frame, which takes the whole view, and the
        // player scales the picture itself.
        if (mVideoWidth * mVideoHeight == 0) {
            /* Case of OpenGL vouts: handles the placement of the video using MediaPlayer API */
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            surface.setLayoutParams(lp);
            subtitlesSurface.setLayoutParams(lp);
            lp = surfaceFrame.getLayoutParams();
            lp.width = sw;
            lp.height = sh;
            surfaceFrame.setLayoutParams(lp);
            surfaceFrame.requestLayout();
            changeMediaPlayerLayout(sw, sh);
            if (mEndReached) {
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        // Clears any aspect or scale set earlier through changeMediaPlayerLayout, so only the view
        // sizes below decide the placement.
        if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            // We handle the placement of the video using Android View LayoutParams
            mVLCMediaPlayer.setAspectRatio(null);
            mVLCMediaPlayer.setScale(0);
        }
        double dw = sw, dh = sh;
        boolean isPortrait;

        // getWindow().getDecorView() doesn't always take orientation into
        // account, we have to correct the values
        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // When the reported width and height disagree with the configured orientation they are
        // swapped so dw and dh match it.
        if (sw > sh && isPortrait || sw < sh && !isPortrait) {
            dw = sh;
            dh = sw;
        }

        // compute the aspect ratio
        double ar, vw;
        // Equal SAR numerator and denominator are taken as square pixels. Otherwise the visible
        // width is scaled: 720 pixels with SAR 16:15 gives vw 768.
        if (mSarDen == mSarNum) {
            /* No indication about the density, assuming 1:1 */
            vw = mVideoVisibleWidth;
            ar = (double) mVideoVisibleWidth / (double) mVideoVisibleHeight;
        } else {
            /* Use the specified aspect ratio */
            vw = mVideoVisibleWidth * (double) mSarNum / mSarDen;
            ar = vw / mVideoVisibleHeight;
        }

        // compute the display aspect ratio
        double dar = dw / dh;

        // Example for a 1920x1080 view and a 640x480 video with square pixels: ar 1.333, dar
        // 1.778. Best fit keeps dh 1080 and sets dw 1080 x 1.333 = 1440. Fit screen instead keeps
        // dw 1920 and sets dh 1920 / 1.333 = 1440, overflowing vertically. Fill leaves 1920x1080.
        switch (mCurrentSize) {
        case SURFACE_BEST_FIT:
            if (dar < ar)
                dh = dw / ar;
            else
                dw = dh * ar;
            break;
        case SURFACE_FIT_SCREEN:
            if (dar >= ar)
                dh = dw / ar; /* horizontal */
            else
                dw = dh * ar; /* vertical */
            break;
        case SURFACE_FILL:
            break;
        case SURFACE_16_9:
            ar = 16.0 / 9.0;
            if (dar < ar)
                dh = dw / ar;
            else
                dw = dh * ar;
            break;
        case SURFACE_4_3:
            ar = 4.0 / 3.0;
            if (dar < ar)
                dh = dw / ar;
            else
                dw = dh * ar;
            break;
        case SURFACE_ORIGINAL:
            dh = mVideoVisibleHeight;
            dw = vw;
            break;
        }

        // set display size
        lp.width = (int) Math.ceil(dw * mVideoWidth / mVideoVisibleWidth);
        // The surface is sized from the full coded size so visible area maps onto dw x dh; for
        // 1920x1088 coded and 1920x1080 visible at dh 1080 the height becomes 1088.
        lp.height = (int) Math.ceil(dh * mVideoHeight / mVideoVisibleHeight);
        surface.setLayoutParams(lp);
        subtitlesSurface.setLayoutParams(lp);

        // set frame size (crop if necessary)
        lp = surfaceFrame.getLayoutParams();
        // The frame takes the rounded-down visible size and crops any extra surface area.
        lp.width = (int) Math.floor(dw);
        lp.height = (int) Math.floor(dh);
        surfaceFrame.setLayoutParams(lp);

        surface.invalidate();
        subtitlesSurface.invalidate();
    }

    /**
     * Places the video through LibVLC's aspect ratio and scale when the view sizes cannot, using
     * the display size given.
     */
    private void changeMediaPlayerLayout(int displayW, int displayH) {
    	DebugLog.log("0710 changeMediaPlayerLayout");
        /* Change the video placement using MediaPlayer API */
        switch (mCurrentSize) {
        case SURFACE_BEST_FIT:
            mVLCMediaPlayer.setAspectRatio(null);
            mVLCMediaPlayer.setScale(0);
            break;
        case SURFACE_FIT_SCREEN:
        case SURFACE_FILL: {
            Media.VideoTrack vtrack = mVLCMediaPlayer.getCurrentVideoTrack();
            if (vtrack == null)
                return;
            // A track rotated by 90 degrees (LeftBottom or RightTop) has width and height swapped
            // for these ratios.
            final boolean videoSwapped = vtrack.orientation == Media.VideoTrack.Orientation.LeftBottom
                    || vtrack.orientation == Media.VideoTrack.Orientation.RightTop;
            // Fit screen sets a scale factor. Example: a 1280x720 track on a 1080x1920 display
            // gives ar 1.778 and dar 0.5625; since dar < ar, scale = 1920 / 720 = 2.67, filling
            // the height and cropping the sides.
            if (mCurrentSize == SURFACE_FIT_SCREEN) {
                int videoW = vtrack.width;
                int videoH = vtrack.height;

                if (videoSwapped) {
                    int swap = videoW;
                    videoW = videoH;
                    videoH = swap;
                }
                if (vtrack.sarNum != vtrack.sarDen)
                    videoW = videoW * vtrack.sarNum / vtrack.sarDen;

                float ar = videoW / (float) videoH;
                float dar = displayW / (float) displayH;

                float scale;
                if (dar >= ar)
                    scale = displayW / (float) videoW; /* horizontal */
                else
                    scale = displayH / (float) videoH; /* vertical */
                mVLCMediaPlayer.setScale(scale);
                mVLCMediaPlayer.setAspectRatio(null);
            } else {
                // Fill forces the display's own ratio, such as "1080:1920", on the video, swapped
                // when the track is rotated.
                mVLCMediaPlayer.setScale(0);
                mVLCMediaPlayer.setAspectRatio(!videoSwapped ? "" + displayW + ":" + displayH
                        : "" + displayH + ":" + displayW);
            }
            break;
        }
        case SURFACE_16_9:
            mVLCMediaPlayer.setAspectRatio("16:9");
            mVLCMediaPlayer.setScale(0);
            break;
        case SURFACE_4_3:
            mVLCMediaPlayer.setAspectRatio("4:3");
            mVLCMediaPlayer.setScale(0);
            break;
        case SURFACE_ORIGINAL:
            mVLCMediaPlayer.setAspectRatio(null);
            mVLCMediaPlayer.setScale(1);
            break;
        }
    }

    /**
     * Turns container touches into gestures: vertical drags on the right or left side become
     * volume or brightness, horizontal drags become seeks, and a tap with no gesture toggles the
     * overlay. The panel performs the actions; any exception is logged and the touch is always
     * consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
        DisplayMetrics screen = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(screen);
        // Falls back to measuring here when onCreateView did not set the range.
        if (mSurfaceYDisplayRange == 0){
            mSurfaceYDisplayRange = Math.min(screen.widthPixels, screen.heightPixels);
        }

        // Differences from the ACTION_DOWN point; on ACTION_DOWN itself they use the previous
        // touch and are not used.
        float y_changed = event.getRawY() - mTouchY;
        float x_changed = event.getRawX() - mTouchX;
        // coef is the steepness of the drag: above 2 counts as vertical, below 0.5 as horizontal.
        // Zero horizontal travel makes it infinite, which counts as vertical.
        float coef = Math.abs (y_changed / x_changed);
        // Horizontal travel in centimetres (pixels over dots per inch times 2.54), so seek
        // strength does not depend on screen density.
        float xgesturesize = ((x_changed / screen.xdpi) * 2.54f);

        switch (event.getAction()) {
        // Zones use integer pixel math: on a 1080-pixel-wide screen x above 600 picks volume and x
        // below 480 picks brightness; the middle strip, or a disabled brightness preference, picks
        // no zone.
        case MotionEvent.ACTION_DOWN:
            // Audio
            mTouchY = event.getRawY();
            mTouchX = event.getRawX();
            mVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            mTouchAction = TOUCH_NONE;
            if (mEnableBrightnessGesture && mTouchX > (screen.widthPixels * 5/9)) {
                // Right side
                mTouchStartZone = TOUCH_VOLUME;
            } else if (mEnableBrightnessGesture && mTouchX < (screen.widthPixels * 4/9)){
                // Left side
                mTouchStartZone = TOUCH_BRIGHTNESS;
            } else{
                mTouchStartZone = TOUCH_NONE;
            }
            break;
        // A steep move commits the drag to its start zone once. Only a drag not committed to
        // volume or brightness, shallower than 0.5 and wider than 1 cm, previews a seek, and only
        // on seekable media.
        case MotionEvent.ACTION_MOVE:
            // No volume/brightness action if coef < 2
            if (coef > 2 && mTouchAction == TOUCH_NONE) {
                mTouchAction = mTouchStartZone;
            }
            // Volume (Up or Down - Right side)
            if (mTouchAction == TOUCH_VOLUME) {
                panel.doVolumeTouch(y_changed);
                break;
            }
            // Brightness (Up or Down - Left side)
            if (mTouchAction == TOUCH_BRIGHTNESS) {
                panel.doBrightnessTouch(y_changed);
                break;
            }
            // Seek (Right or Left move)
            if (coef < 0.5 && Math.abs(xgesturesize) > 1.00 && mCanSeek) {
                panel.doSeekTouch(coef, xgesturesize, false);
                mTouchAction = TOUCH_SEEK;
            }
            break;
        // With no gesture the tap toggles the overlay; after a seek gesture the seek is committed
        // with the final values.
        case MotionEvent.ACTION_UP:
            if (mTouchAction == TOUCH_NONE) {
                // show info = no seek
                if (!mShowing) {
                    showOverlay();
                }
                else{
                    hideOverlay(true);
                }
            }
            // Seek
            if (mTouchAction == TOUCH_SEEK) {
                panel.doSeekTouch(coef, xgesturesize, true);
            }

            mTouchStartZone = TOUCH_NONE;
            break;
        }
        }catch (Exception e) {
			DebugLog.log("Exception: " + e.toString());
		}
        return true;
    }

    /**
     * Seeks to an absolute position in ms from outside the fragment; zero or negative values are
     * ignored. Multi-zone stores the time only, seek-callback mode forwards it to the host,
     * otherwise the local player jumps.
     */
    public void seekFromOutside(long seekToMS) {
        if (seekToMS > 0) {
            long length = 0;
            long time = 0;
            length = mVLCMediaPlayer.getLength();
            time = mVLCMediaPlayer.getTime();
            long currentTime = seekOffsetPos;

            if (isMultiZoneMode)
                mMultiZoneParam.itemTime = seekToMS;
            else if (mSeekCallback) {
                currentTime = seekToMS / 1000;
                playerCb.seek(seekToMS);
            } else {
                mVLCMediaPlayer.setTime(seekToMS);
            }

            // Update progress
            setOverlayProgress();
            mTime.setText(Tools.millisToString(seekToMS));
            mTimeLand.setText(Tools.millisToString(seekToMS));
        }
    }

    /**
     * Computes a jump from the horizontal drag and shows it; the seek is applied only when seek is
     * true and the length is known. Example: 4 cm gives (4/8)^4 x 600000 + 3000 = 40500 ms
     * forward.
     */
    protected void doSeekTouch(float coef, float gesturesize, boolean seek) {
        if (!mShowing && AutoShowOverlayAfterOperation) {
            showOverlay();
        }
        long length = mVLCMediaPlayer.getLength();
        long time = mVLCMediaPlayer.getTime() + seekOffsetPos;
        int jump = (int) (Math.signum(gesturesize) * ((600000 * Math.pow((gesturesize / 8), 4)) + 3000));
        // Adjust the jump.
        if (jump > 0) {
            // The jump is clamped so the target stays within 0 and the media length: at time
            // 100000 of length 120000, a +40500 jump becomes +20000.
            if (jump + time > length) {
                jump = (int) (length - time);
            }
        }
        if (jump < 0) {
            if (jump + time < 0) {
                jump = (int) -time;
            }
        }
        // Jump !
        if (seek && length > 0) {
            // In seek-callback mode the target is rounded down to whole seconds, stored as the new
            // offset and sent to the host: 50500 ms becomes 50000.
            if (mSeekCallback) {
                int currentTime = (int) ((jump + time) / 1000);
                seekOffsetPos = currentTime * 1000;
                playerCb.seek(seekOffsetPos);
            } else {
                mVLCMediaPlayer.setTime(jump + time);
            }
        }
        // Show the jump's size
        if (length > 0) {
            // Shows the signed jump and the target time; unknown length shows the unseekable
            // message instead.
            showInfo(String.format("%s%s (%s)", jump >= 0 ? "+" : "", Tools.millisToString(jump), Tools.millisToString(time + jump)), 1000);
        } else { // No seek!
            showInfo(R.string.unseekable_stream, 1000);
        }
    }

    /**
     * Sets volume from the drag relative to the volume at touch-down. Example: range 1080, max 15,
     * finger up 360 pixels gives y_changed -360 and delta 5, so volume 7 becomes 12, clamped to 0
     * through max.
     */
    protected void doVolumeTouch(float y_changed) {
        if (mTouchAction != TOUCH_NONE && mTouchAction != TOUCH_VOLUME)
            return;
        int delta = -(int) ((y_changed / mSurfaceYDisplayRange) * mAudioMax);
        // Calculate the new volume
        int vol = (int) Math.min(Math.max(mVol + delta, 0), mAudioMax);

        // Change the volume (if there was a real change)
        if (delta != 0) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
            mTouchAction = TOUCH_VOLUME;
            showInfo(getString(R.string.volume) + "\u00A0" + Integer.toString(vol), 1000);
        }
    }

    /**
     * Copies the system brightness (0 to 255) into the window as 0.0 to 1.0, for example 128
     * becomes about 0.50, so the first gesture starts from the current level; 0.01 is used when
     * the setting cannot be read.
     */
    private void initBrightnessTouch() {
        float brightnesstemp = 0.01f;
        try {
            brightnesstemp = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        if (getActivity() != null) {
            // Initialize the layoutParams screen brightness
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.screenBrightness = brightnesstemp;
            getActivity().getWindow().setAttributes(lp);
        }
        mIsFirstBrightnessGesture = false;
    }

    /**
     * Adjusts only the window's brightness, clamped to 0.01 through 1. y_changed is measured from
     * touch-down and is added to the current brightness on every move event, 0.07 of the full
     * range per screen height.
     */
    protected void doBrightnessTouch(float y_changed) {
        if (mTouchAction != TOUCH_NONE && mTouchAction != TOUCH_BRIGHTNESS)
            return;
        else if (mIsFirstBrightnessGesture)
            initBrightnessTouch();

        mTouchAction = TOUCH_BRIGHTNESS;

        float delta = -y_changed / mSurfaceYDisplayRange * 0.07f;

        if (getActivity() != null) {
            // Estimate and adjust Brightness
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            // The shown level is brightness times 15, rounded: 0.5 shows 8.
            lp.screenBrightness = Math.min(Math.max(lp.screenBrightness + delta, 0.01f), 1);
            // Set Brightness
            getActivity().getWindow().setAttributes(lp);

            // show brightness
            showInfo(getString(R.string.brightness) + "\u00A0" + Math.round(lp.screenBrightness * 15), 1000);
        }
    }
    /**
     * Filled by setESTrackLists in the same order as the player's subtitle tracks, for the panel's
     * own subtitle picker.
     */
    private ArrayList<Integer> embeddedSubtitleIdList;
    private ArrayList<String> embeddedSubtitleNameList;
    /**
     * Passes the embedded subtitle ids and names to the panel, but only after setESTrackLists has
     * found tracks.
     */
    public void getSpuTrackList() {
        if(mSubtitleTracksList != null && mSubtitleTracksList.size() > 0){
            panel.setEmbeddedSubtitleInfo(embeddedSubtitleIdList,embeddedSubtitleNameList);
        }
    }
    
    public int getSpuTrackListCount() {
        return mVLCMediaPlayer.getSpuTracksCount();
    }

    /**
     * Stores the delay in the static fields; the next EVENT_PLAYING re-adds the subtitle files and
     * sets the subtitle delay.
     */
    public void setRealTimeLocalSubtitleDelayTime(long realTimeLocalSubtitleDelayTime) {
        QnapPlayListPlayerFragment.realTimeLocalSubtitleDelayTime = realTimeLocalSubtitleDelayTime;
        isRealTimeLocalSubtitleDelay = true;
    }
    

    /**
     * In multi-zone mode it rebuilds and shows the fragment's own volume dialog; otherwise it asks
     * the system to show its volume UI without changing the level.
     */
    public void triggerVolumeCtrl() {
        if (isMultiZoneMode) {
            updateVolumeCtrl();
        } else {
            AudioManager audioManager = (AudioManager) this.getActivity().getSystemService(Context.AUDIO_SERVICE);
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME,
                    AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * Relative seek in ms. Ignored until the length is known and the media has proved seekable; a
     * target below 0 becomes 0, while a target past the end is passed on unchanged.
     */
    public void seek(int delta) {
        // unseekable stream
        if (mVLCMediaPlayer.getLength() <= 0 || !mCanSeek)
            return;

        long position = mVLCMediaPlayer.getTime() + delta;
        if (position < 0)
            position = 0;
        mVLCMediaPlayer.setTime(position);
        showOverlay();
    }

    public void updateSurfaceSize() {
        changeSurfaceSize();
    }

    /**
     * Mini mode never shows the overlay.
     */
    public void showOverlay() {
        if (!isMiniMode)
            showOverlay(OVERLAY_TIMEOUT);
    }

    /**
     * Starts a progress refresh, makes the controls visible on the first call, and schedules
     * FADE_OUT after timeout ms. Multi-zone, kept and list modes do not schedule a fade, and
     * timeout 0 means no fade; errors are logged.
     */
    private void showOverlay(int timeout) {
        try {
            // Posting SHOW_PROGRESS again is harmless: the handler refreshes once and reschedules
            // only if canShowProgress allows it.
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
    
            if (!mShowing) {
                mShowing = true;
                if (!mIsLocked) {
                    if (mPlayPause != null)
                        mPlayPause.setVisibility(View.VISIBLE);
                    if (mPlayPauseLand != null)
                        mPlayPauseLand.setVisibility(View.VISIBLE);
                    playerCb.hideActionBar(false);
                    dimStatusBar(false);
                }
                mOverlayProgress.setVisibility(View.VISIBLE);
                mOverlayProgressLand.setVisibility(View.VISIBLE);
            }
            // Any pending fade is removed so each call restarts the timeout.
            if (!isMultiZoneMode) {
                mHandler.removeMessages(FADE_OUT);
                if (!isControlBarKeep && !isListMode) {
                    Message msg = mHandler.obtainMessage(FADE_OUT);
                    if (timeout != 0)
                        mHandler.sendMessageDelayed(msg, timeout);
                }
            }
    
            updateOverlayPausePlay();
        } catch (Exception e) {
            DebugLog.log("Exception: " + e.toString());
        }
    }

    /**
     * Hides every overlay part on both layouts and closes the options popup and volume dialog.
     * Automatic fades animate unless locked; user hides are instant. A kept control bar is never
     * hidden.
     */
    private void hideOverlay(boolean fromUser) {
        Log.i(TAG, "[QNAP]---hideOverlay fromUser:" + fromUser);
        if (getActivity() == null)
            return;
        if (!mShowing)
            return;
        if (!isControlBarKeep) {
            Log.i(TAG, "[QNAP]---hideOverlay removeMessage");
            mHandler.removeMessages(SHOW_PROGRESS);
            Log.i(TAG, "remove View!");
            if (!fromUser && !mIsLocked) {
                mOverlayProgress.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
                mPlayPause.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
                mOverlayProgressLand.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
                mPlayPauseLand.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            }
    
            mOverlayHeader.setVisibility(View.INVISIBLE);
            mOverlayOption.setVisibility(View.INVISIBLE);
            mOverlayProgress.setVisibility(View.INVISIBLE);
            mPlayPause.setVisibility(View.INVISIBLE);
            mOverlayHeaderLand.setVisibility(View.INVISIBLE);
            mOverlayOptionLand.setVisibility(View.INVISIBLE);
            mOverlayProgressLand.setVisibility(View.INVISIBLE);
            mPlayPauseLand.setVisibility(View.INVISIBLE);
            mShowing = false;
            dimStatusBar(true);
            playerCb.hideActionBar(true);
            mPopupWindow.dismiss();
            volumeDialog.dismiss();
        }
    }

    /**
     * Returns early when detached or when the panel is not shown.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void dimStatusBar(boolean dim) {
        Log.i(TAG, "[QNAP]---dimStatusBar dim:" + dim);
        if (getActivity() == null)
            return;
        if (!isShowPanel)
            return;

        if (AndroidUtil.isHoneycombOrLater && AndroidDevices.hasNavBar) {
            boolean isJellyBeanOrLater = AndroidUtil.isJellyBeanOrLater;
            Log.i(TAG, "[QNAP]---dimStatusBar setSystemUiVisibility:" + dim);
        }
    }

    /**
     * Multi-zone icons follow multiZoneStatus, local ones follow isPlaying(); nothing changes
     * before LibVLC exists.
     */
    private void updateOverlayPausePlay() {
        if (isMultiZoneMode) {
            mPlayPause.setBackgroundResource(multiZoneStatus == MultiZonePlay ? R.drawable.btn_pause : R.drawable.btn_ic_play);
            mPlayPauseLand.setBackgroundResource(multiZoneStatus == MultiZonePlay ? R.drawable.btn_pause_l : R.drawable.btn_ic_play_l);

        } else {
            if (mLibVLC == null)
                return;

            mPlayPause.setBackgroundResource(isPlaying() ? R.drawable.btn_pause : R.drawable.btn_ic_play);
            mPlayPauseLand.setBackgroundResource(isPlaying() ? R.drawable.btn_pause_l : R.drawable.btn_ic_play_l);
        }
    }

    /**
     * update the overlay
     */
    private int setOverlayProgress() {
        // Picks time and length by mode. Multi-zone uses the host's values. Seek-callback streams
        // with an offset add it to the player time: offset 600000 plus 15000 shows 615000 against
        // totalLength. Otherwise the player's values are used, with the media database length when
        // the player reports 0. Returns time, which the progress loop uses to align ticks.
        if (mLibVLC == null) {
            return 0;
        }

        if (getActivity() == null)
            return 0;

        int time = -1;
        int length = -1;
        // When the multi-zone player is stopped, time and length stay -1.
        if (isMultiZoneMode) {
            if (multiZoneStatus != MultiZoneStop) {
                time = (int) mMultiZoneParam.itemTime;
                length = (int) mMultiZoneParam.itemLength;
            }
        } else {
            if (mSeekCallback && seekOffsetPos > 0) {
                // streaming option
                length = totalLength;
                time = (int) mVLCMediaPlayer.getTime() + (int) seekOffsetPos;
            } else {
                time = (int) mVLCMediaPlayer.getTime();
                length = (int) mVLCMediaPlayer.getLength();
                totalLength = (int) mVLCMediaPlayer.getLength();

                if (length == 0) {
                    MediaWrapper item = MediaDatabase.getInstance(getContext()).getMedia(Uri.parse(mLocation));
                
                    if (item != null)
                        length = (int) item.getLength();
                }
            }
        }

        // Update all view elements
        boolean temp = mEnableJumpButtons;
        // Seek bars use ms directly as progress, so max is the length in ms.
        mSeekbar.setMax(length);
        mSeekbar.setProgress(time);
        if (isMultiZoneMode && mMultiZoneParam != null) {
            mVolumnSeekbar.setMax(100);
            mVolumnSeekbar.setProgress(mMultiZoneParam.volume);
        } else {
            mVolumnSeekbar.setMax(mAudioMax);
            mVolumnSeekbar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }

        mSysTime.setText(DateFormat.getTimeFormat(getActivity()).format(new Date(System.currentTimeMillis())));

        // Time beyond the length, possible while length catches up, is shown as the length.
        if (time >= 0) {
            // Media length can change at any time, update the length display.
            int shownTime = time > length ? length : time;
            mTime.setText(Tools.millisToString(shownTime));
            mTimeLand.setText(Tools.millisToString(shownTime));
        }
        // Remaining time is length minus time: 120000 and 45000 shows "- " followed by 75 s; a
        // zero length shows the plain length.
        if (length >= 0){

            mLength.setText(mDisplayRemainingTime && length > 0 ? "- " + Tools.millisToString(length - time)
                    : Tools.millisToString(length));
            mLengthLand.setText(mDisplayRemainingTime && length > 0 ? "- " + Tools.millisToString(length - time)
                    : Tools.millisToString(length));
        }

        mSeekbarLand.setMax(length);
        mSeekbarLand.setProgress(time);
        if (isMultiZoneMode && mMultiZoneParam != null) {
            mVolumnSeekbarLand.setMax(100);
            mVolumnSeekbarLand.setProgress(mMultiZoneParam.volume);
        } else {
            mVolumnSeekbarLand.setMax(mAudioMax);
            mVolumnSeekbarLand.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
        mSysTimeLand.setText(DateFormat.getTimeFormat(getActivity()).format(new Date(System.currentTimeMillis())));
        return time;
    }

    /**
     * Applies audio and subtitle tracks restored from the media database once, then resets the
     * pending markers so later playing events keep the user's choices.
     */
    private void setESTracks() {
        if (mLastAudioTrack >= 0) {
            mVLCMediaPlayer.setAudioTrack(mLastAudioTrack);
            mLastAudioTrack = -1;
        }
        if (mLastSpuTrack >= -1) {
            mVLCMediaPlayer.setSpuTrack(mLastSpuTrack);
            mLastSpuTrack = -2;
        }
    }

    /**
     * Refreshes the audio and subtitle track maps and shows, wires or hides the matching buttons
     * and options rows. refresh forces a rebuild; otherwise each map is built only once. Ends by
     * measuring the popup. Exceptions are printed and swallowed.
     */
    private void setESTrackLists(boolean refresh) {
        try {
        if (mAudioTracksList == null || refresh) {
            int audioTrackCount = mVLCMediaPlayer.getAudioTracksCount();
            // The audio choice appears only when the player reports more than two audio tracks;
            // otherwise the buttons are hidden and unwired.
            if (audioTrackCount > 2) {
                if(mAudioTracksList != null){
                    mAudioTracksList.clear();
                }else{
                    mAudioTracksList = new TreeMap<>();
                }
                MediaPlayer.TrackDescription[] mTracks = mVLCMediaPlayer.getAudioTracks();
                if (mTracks != null && mTracks.length > 0) {
                    for (int i = 0; i < mTracks.length; i++) {
                        mAudioTracksList.put(mTracks[i].id, mTracks[i].name);
                    }
                }
                if (mAudioTrack != null) {
                    mAudioTrack.setOnClickListener(mAudioTrackListener);
                    mAudioTrack.setVisibility(View.VISIBLE);
                }
                if(mPopAudioLang != null){
                    mPopAudioLang.setOnClickListener(mAudioTrackListener);
                    mPopAudioLang.setVisibility(View.VISIBLE);
                }               
            } else {
            	if (mAudioTrack != null) {
                    mAudioTrack.setVisibility(View.GONE);
                    mAudioTrack.setOnClickListener(null);
                }
            	if (mPopAudioLang != null) {
                    mPopAudioLang.setVisibility(View.GONE);
                    mPopAudioLang.setOnClickListener(null);
                }
            }
        }

        if (mSubtitleTracksList == null || refresh) {
            // Keep the subtitle option visible when the panel offers advanced subtitles,
            // even if no subtitle track was found.
            if (mVLCMediaPlayer.getSpuTracksCount() <= 0 && (panel == null || !panel.isShowAdvancedSubtitle(false))) {
            	// No subtitle tracks, and a panel that does not offer advanced subtitles, hides
            	// subtitle and character set options.
            	DebugLog.log("QNAP 1223 getSpuTracksCount = 0 ");
                if (mSubtitle != null) {
                    mSubtitle.setVisibility(View.GONE);
                    mSubtitle.setOnClickListener(null);
                }
                if (mPopSubtitle != null) {
                    mPopSubtitle.setVisibility(View.GONE);
                    mPopSubtitle.setOnClickListener(null);
                }
                if (mPopCharacterSet != null) {
                    mPopCharacterSet.setVisibility(View.GONE);
                    mPopCharacterSet.setOnClickListener(null);
                }
            } else {
            	DebugLog.log("QNAP 1223 getSpuTracksCount: " + mVLCMediaPlayer.getSpuTracksCount());
                if(mSubtitleTracksList != null){
                    mSubtitleTracksList.clear();
                }else{
                    mSubtitleTracksList = new TreeMap<>();
                }
                MediaPlayer.TrackDescription mSpuTracks[] = mVLCMediaPlayer.getSpuTracks();
                if (mSpuTracks != null && mSpuTracks.length > 0){
                    if(embeddedSubtitleIdList == null){
                        embeddedSubtitleIdList = new ArrayList<Integer>();
                    }else{
                        embeddedSubtitleIdList.clear();
                    }
                    if(embeddedSubtitleNameList == null){
                        embeddedSubtitleNameList = new ArrayList<String>();
                    }else{
                        embeddedSubtitleNameList.clear();
                    }
                    // Each track goes into the id map and the two parallel lists, whose positions
                    // match.
                    for (int i = 0; i < mSpuTracks.length; i++) {
                        mSubtitleTracksList.put(mSpuTracks[i].id, mSpuTracks[i].name);
                        embeddedSubtitleIdList.add(mSpuTracks[i].id);
                        embeddedSubtitleNameList.add(mSpuTracks[i].name);
                    }
                }
                if(mSubtitle != null){
                    mSubtitle.setVisibility(View.VISIBLE);
                    mSubtitle.setOnClickListener(mSubtitlesListener);
                }
                if ((mPopSubtitle != null)){
                    mPopSubtitle.setVisibility(View.VISIBLE);
                    mPopSubtitle.setOnClickListener(mSubtitlesListener);
                }
                if(mPopCharacterSet != null){
                	mPopCharacterSet.setVisibility(View.VISIBLE);
                    mPopCharacterSet.setOnClickListener(mCharacterSetListener);
                }
                // The options stay visible but are disabled while enableSubtitle is false, which
                // load() sets in multi-zone mode.
                if(enableSubtitle){
                    if (mSubtitle != null) {
                        mSubtitle.setEnabled(true);                   
                    }
                    if(mPopSubtitle != null){
                        mPopSubtitle.setEnabled(true);
                    }
                    if( mPopSubtitleText != null){
                    	mPopSubtitleText.setEnabled(true);
                    }
                    if(mPopCharacterSet != null){
                        mPopCharacterSet.setEnabled(true);
                    } 
                    if( mPopCharacterSetText != null){
                    	mPopCharacterSetText.setEnabled(true);
                    }
                }
                else{
                    if (mSubtitle != null) {
                        mSubtitle.setEnabled(false);                   
                    }
                    if(mPopSubtitle != null){
                        mPopSubtitle.setEnabled(false);
                    }   
                    if( mPopSubtitleText != null){
                    	mPopSubtitleText.setEnabled(false);
                    }
                    if(mPopCharacterSet != null){
                        mPopCharacterSet.setEnabled(false);
                    }
                    if( mPopCharacterSetText != null){
                    	mPopCharacterSetText.setEnabled(false);
                    }
                }
            }
        }
        if(mPopQuality != null){
        	mPopQuality.setOnClickListener(mQualityListener);
        }

        // Unbounded measurement gives the popup's natural size.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (popupView != null) {
            popupView.measure(widthSpec, heightSpec);
            popWidth = popupView.getMeasuredWidth();
            popHeight = popupView.getMeasuredHeight();
        }
        } catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Writes the status into the arguments read by load(); does nothing when there are no
     * arguments.
     */
    private void updaetLastErrorStatusValse(int status) {
        Bundle args = getArguments();
        if (args != null) {
            args.putInt(KEY_LAST_STATUS_IS_ERROR, status);
        }
    }

    /**
     * Starts or resumes playback, clearing the error status first. Multi-zone asks the host;
     * locally, an ended media restarts either through the host or from the playlist, and anything
     * else resumes the player. The screen is kept on in both cases.
     */
    public void play() {
        Log.i(TAG, "play media");
        updaetLastErrorStatusValse(VALUE_LAST_STATUS_NO_ERROR);
        if (isMultiZoneMode) {
            multiZoneStatus = MultiZonePlay;
            playerCb.play();
        } else {
            if (mEndReached) {
                mEndReached = false;
                // A stream that ended after a host seek (resetPlayback) is restarted by the host
                // from the start, so the offset goes back to 0.
                if (seekOffsetPos > 0 && resetPlayback) {
                    playerCb.play();
                    seekOffsetPos = 0;
                } else {
                    // Otherwise the ended item is played again from mVLCMediaList at
                    // savedIndexPosition.
                    VlcMediaPlayerImpl.playIndex(getActivity(), mLibVLC, mVLCMediaPlayer, mVLCMediaList, savedIndexPosition);
                }
            } else {
                mVLCMediaPlayer.play();
            }
            streamingPlayStatus = PLAYER_STATE_PLAYING;
            resetPlayback = false;
        }
        mSurface.setKeepScreenOn(true);
    }

    /**
     * Pauses the host player in multi-zone mode, or the local player unless it is already paused;
     * then re-shows the overlay and lets the screen sleep. Errors are printed.
     */
    public void pause() {
        Log.i(TAG, "pause media");
        try {
            if (isMultiZoneMode) {
                playerCb.pause();
                multiZoneStatus = MultiZonePause;
            } else {
                if (mVLCMediaPlayer.getPlayerState() != VLC_STATE_PAUSED)
                    mVLCMediaPlayer.pause();
                streamingPlayStatus = PLAYER_STATE_PAUSED;
            }
            showOverlay();
            mSurface.setKeepScreenOn(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the host player, or the local one only while it is playing; either way the state
     * becomes stopped and the screen may sleep.
     */
    public void stop() {
        Log.i(TAG, "stop media");
        try {
            if (isMultiZoneMode) {
                playerCb.stop();
                multiZoneStatus = MultiZoneStop;
            } else {
                if (isPlaying())
                    mVLCMediaPlayer.stop();
                streamingPlayStatus = PLAYER_STATE_STOP;
            }
            showOverlay();
            mSurface.setKeepScreenOn(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Jumps 10 s locally through seek(), or asks the host in multi-zone mode.
     */
    public void forward() {
        if (isMultiZoneMode)
            playerCb.forward();
        else
            seek(10000);
    }

    public void backward() {
        if (isMultiZoneMode)
            playerCb.backward();
        else
            seek(-10000);
    }

    /**
     * Track changes are always the host's decision, in any mode.
     */
    protected void next() {
        playerCb.next();
    }

    protected void previous() {
        playerCb.previous();
    }

    DialogInterface.OnClickListener dlgCancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int i) {
            dialog.dismiss();
        }
    };

    /**
     * Opens the quality choice. The panel's own picker is used when it accepts; otherwise a
     * single-choice dialog lists mQualityItem, or one default label when there is none. Confirming
     * passes the new index and the current time, including any host seek offset, to the host.
     */
    private final View.OnClickListener mQualityListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        	advDialog.dismiss();
            mPopupWindow.dismiss();

            int selectedItem = 0;
            String qualityStringEntries[] = null;

            if (mQualityItem != null) {
                qualityStringEntries = new String[mQualityItem.length];
            } else {
                qualityStringEntries = new String[1];
                qualityStringEntries[0] = getActivity().getString(R.string.str_video_resolution_default);
            }
            // The previous selection is kept so resetQualityToLastSelectValue can restore it if
            // the host rejects the change.
            mLastQualitySelectedItem = mQualitySelectedItem;
            mQualitySelectedItem = mQualityIndex;
            selectedItem = mQualityIndex;

            int i = 0;
            if (mQualityItem != null) {
                for (String item : mQualityItem) {
                    qualityStringEntries[i] = item;
                    i += 1;
                }
            }

            if (getActivity() == null)
                return;

            // Called first with false to ask whether the panel handles quality, then with true and
            // a listener to show it.
            boolean isShow = false;
            if (panel != null) {
                isShow = panel.isShowCustomizeQuality(false, mQualityItem, mQualityIndex, null);
            }
            if (isShow) {
                mLastQualitySelectedItem = mQualityIndex;
                panel.isShowCustomizeQuality(true, mQualityItem, mQualityIndex, new OnQualitySelectListener() {

                    @Override
                    public void onClickConfirm(int qualitySelectedItem) {
                        long playerTime = 0;
                        if (isMultiZoneMode) {
                            playerTime = mMultiZoneParam.itemTime;
                        } else {
                            playerTime = mVLCMediaPlayer.getTime();
                        }
                        mQualitySelectedItem = qualitySelectedItem;
                        mQualityIndex = qualitySelectedItem;

                        getBundle().putInt("qualityIndex", mQualityIndex);
                        // Seek-callback streams add the offset so the host restarts the new
                        // quality at the same absolute point.
                        if (mSeekCallback && seekOffsetPos > 0) {
                            playerTime += seekOffsetPos;
                        }

                        playerCb.onSelectQualityItem(mQualityIndex, playerTime);
                    }
                });
            } else {

                qualityDialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
                		R.style.Theme_AppCompat_Light)).setTitle(R.string.choose_video_quality)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                long playerTime = 0;
                                if (isMultiZoneMode) {
                                    playerTime = mMultiZoneParam.itemTime;
                                } else {
                                    playerTime = mVLCMediaPlayer.getTime();
                                }
                                // Only the OK button commits; taps on list items just move
                                // mQualitySelectedItem.
                                mQualityIndex = mQualitySelectedItem;
                                getBundle().putInt("qualityIndex", mQualityIndex);
                                if (mSeekCallback && seekOffsetPos > 0) {
                                    playerTime += seekOffsetPos;
                                }
                                playerCb.onSelectQualityItem(mQualityIndex, playerTime);


                            }
                        }).setNegativeButton(R.string.cancel, dlgCancelListener)
                        .setSingleChoiceItems(qualityStringEntries, selectedItem, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int itemIndex) {
                                mLastQualitySelectedItem = mQualitySelectedItem;
                                mQualitySelectedItem = itemIndex;
                            }
                        }).create();
                qualityDialog.setCanceledOnTouchOutside(true);
                qualityDialog.setOwnerActivity(getActivity());
                qualityDialog.show();
            }

        }
    };

    /**
     * Shows an audio track chooser listing names from mAudioTracksList in id order, with the
     * player's current track preselected. OK stores the choice in the media database and switches
     * the player's track.
     */
    private final View.OnClickListener mAudioTrackListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mPopupWindow.dismiss();
            advDialog.dismiss();
            String audioEntries[] = new String[mAudioTracksList.size()];
            String audioValues[] = new String[mAudioTracksList.size()];
            int selectedItem = 0;
            int i = 0;
            for (Map.Entry<Integer, String> entry : mAudioTracksList.entrySet()) {
                audioValues[i] = entry.getValue();
            	// A track named exactly "Disable" is shown with the localized label; audioValues
            	// keeps the raw names used for matching.
            	if(   entry.getValue()!=null
            	   && !entry.getValue().isEmpty()
            	   && entry.getValue().equals("Disable")){
                    audioEntries[i] = getString(R.string.disable);
            	}else{
                    audioEntries[i] = entry.getValue();
            	}

                if (entry.getKey() == mVLCMediaPlayer.getAudioTrack())
                    selectedItem = i;
                i += 1;
            }
            mAudioTrackSeletedItem = selectedItem;
            if(getActivity() == null)
            	return;
            AlertDialog.Builder dialogBuilder =null;
            if(panel!=null && panel.isShowDarkThemeSetting()) {
                dialogBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
            }else{
            	dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
            			R.style.Theme_AppCompat_Light));
            }
            dialogBuilder.setTitle(R.string.track_audio);
            dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    // The selected name is matched to the first entry with that name, so duplicate
                    // names resolve to the lowest id; no match sends -1.
                    int audioTrack = -1;
                    for (Map.Entry<Integer, String> entry : mAudioTracksList.entrySet()) {
                        if (audioValues[mAudioTrackSeletedItem].equals(entry.getValue())) {
                            audioTrack = entry.getKey();
                            break;
                        }
                    }
                    MediaDatabase.getInstance(getContext()).updateMedia(Uri.parse(mLocation), MEDIA_COLUMN_AUDIOTRACK, audioTrack);
                    mVLCMediaPlayer.setAudioTrack(audioTrack);
                }

            });

            dialogBuilder.setNegativeButton(R.string.cancel, dlgCancelListener);

            dialogBuilder.setSingleChoiceItems(audioEntries, selectedItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int index) {
                    mAudioTrackSeletedItem =  index;
                }
            });
            AlertDialog audioTrackSelecteDialog = dialogBuilder.create();
            audioTrackSelecteDialog.setCanceledOnTouchOutside(true);
            audioTrackSelecteDialog.setOwnerActivity(getActivity());
            audioTrackSelecteDialog.show();
        }
    };
    /**
     * Shows a subtitle track chooser, or hands the choice to the panel when it offers advanced
     * subtitles. OK stores the choice in the media database and applies it.
     */
    private final View.OnClickListener mSubtitlesListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mPopupWindow.dismiss();
            advDialog.dismiss();
            // Hand the embedded subtitle choice over to the custom UI.
            if (panel.isShowAdvancedSubtitle(false)) {
                // The panel gets the embedded track lists before it opens its own picker.
                getSpuTrackList();
                panel.isShowAdvancedSubtitle(true);
                return;
            }

            String spuEntries[] = new String[mSubtitleTracksList.size()];
            String spuValues[] = new String[mSubtitleTracksList.size()];
            int selectedItem = 0;
            int i = 0;
            for (Map.Entry<Integer, String> entry : mSubtitleTracksList.entrySet()) {
                spuValues[i] = entry.getValue();
                Log.i("TAG", "Sub"+i+" getValue :"+entry.getValue());
                if(   entry.getValue()!=null
                   && !entry.getValue().isEmpty()
                   && entry.getValue().equals("Disable")){
                    spuEntries[i] = getString(R.string.disable);
                }else{
                    spuEntries[i] = entry.getValue();
                }
                if (entry.getKey() == mVLCMediaPlayer.getSpuTrack()){
                    selectedItem = i;
                }
                i += 1;
            }
            mSubtitleSeletedItem = selectedItem;
            
            if(getActivity() == null)
            	return;
            
            AlertDialog subtitleSelecteDialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
            		R.style.Theme_AppCompat_Light)).setTitle(R.string.track_text)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            // Like the audio chooser, the first track whose name matches wins; no
                            // match leaves -2 and nothing changes.
                            int spuTrack = -2; // -2 =  nothing selected
                            for (Map.Entry<Integer, String> entry : mSubtitleTracksList.entrySet()) {
                                if (spuValues[mSubtitleSeletedItem].equals(entry.getValue())) {
                                    spuTrack = entry.getKey();
                                    break;
                                }
                            }
                            if (spuTrack < -1) {
                                return;
                            }
                            MediaDatabase.getInstance(getContext()).updateMedia(Uri.parse(mLocation), MEDIA_COLUMN_SPUTRACK, spuTrack);
                            mVLCMediaPlayer.setSpuTrack(spuTrack);
                        }
                    }).setNegativeButton(R.string.cancel, dlgCancelListener)
                    .setSingleChoiceItems(spuEntries, selectedItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int itemIndex) {
                            mSubtitleSeletedItem = itemIndex;
                        }
                    }).create();
            subtitleSelecteDialog.setCanceledOnTouchOutside(true);
            subtitleSelecteDialog.setOwnerActivity(getActivity());
            subtitleSelecteDialog.show();

        }
    };

    /**
     * Closes the options and lets the panel show its character set picker.
     */
    private final View.OnClickListener mCharacterSetListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mPopupWindow.dismiss();
            advDialog.dismiss();
            if (panel != null) {
                panel.isShowSubtitleCharacterSet(true);
            }
        }
    };

    /**
     * Routes through the panel rather than calling play() or pause() directly. The current state
     * picks the action: multiZoneStatus in multi-zone mode, the local player otherwise.
     */
    private final View.OnClickListener mPlayPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updaetLastErrorStatusValse(VALUE_LAST_STATUS_NO_ERROR);
            if (panel != null) {
                if (isMultiZoneMode) {
                    if (multiZoneStatus == MultiZonePlay) {
                        panel.pause();
                    } else {
                        panel.play();
                    }
                } else {
                    if (mVLCMediaPlayer.isPlaying()) {
                        panel.pause();
                    } else {
                        panel.play();
                    }
                }
            }
            showOverlay();
        }
    };
    /**
     * Navigation buttons go through the panel, which decides what next, previous, seek and stop
     * do.
     */
    private final View.OnClickListener mNextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            panel.next();
        }
    };
    private final View.OnClickListener mPreviousListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            panel.previous();
        }
    };

    private final View.OnClickListener mBackwardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            panel.backward();
        }
    };

    private final View.OnClickListener mForwardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            panel.forward();
        }
    };
    private final View.OnClickListener mStopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            panel.stop();
        }
    };
    private final View.OnClickListener mVolumeSettingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            triggerVolumeCtrl();
        }
    };
    /**
     * Toggles the lock; lockScreen disables the controls and may fix the orientation, unlockScreen
     * undoes both.
     */
    private final View.OnClickListener mLockListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mIsLocked) {
                // unlock
                mIsLocked = false;
                unlockScreen();
            } else {
                // lock
                mIsLocked = true;
                lockScreen();
            }
        }
    };
    /**
     * Cycles 0 through 5 and back to 0, resizes immediately and shows the mode's name for 1 s.
     */
    private final View.OnClickListener mSizeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCurrentSize < SURFACE_ORIGINAL)
                mCurrentSize++;
            else
                mCurrentSize = 0;
            changeSurfaceSize();
            switch (mCurrentSize) {
            case SURFACE_BEST_FIT:
                showInfo(R.string.surface_best_fit, 1000);
                break;
            case SURFACE_FIT_SCREEN:
                showInfo(R.string.surface_fit_vertical, 1000);
                break;
            case SURFACE_FILL:
                showInfo(R.string.surface_fill, 1000);
                break;
            case SURFACE_16_9:
                showInfo("16:9", 1000);
                break;
            case SURFACE_4_3:
                showInfo("4:3", 1000);
                break;
            case SURFACE_ORIGINAL:
                showInfo(R.string.surface_original, 1000);
                break;
            }
            showOverlay();
        }
    };
    /**
     * Switches the length label between total and remaining time; showOverlay refreshes it.
     */
    private final View.OnClickListener mRemainingTimeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDisplayRemainingTime = !mDisplayRemainingTime;
            showOverlay();
        }
    };

    /**
     * Logs the surface pixel format; on destruction it removes this fragment's vout callback and
     * detaches the views from LibVLC.
     */
    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (format == PixelFormat.RGBX_8888)
                Log.d(TAG, "Pixel format is RGBX_8888");
            else if (format == PixelFormat.RGB_565)
                Log.d(TAG, "Pixel format is RGB_565");
            else if (format == ImageFormat.YV12)
                Log.d(TAG, "Pixel format is YV12");
            else
                Log.d(TAG, "Pixel format is other/unknown");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mVLCMediaPlayer != null) {
                IVLCVout vlcVout = mVLCMediaPlayer.getVLCVout();
                if (vlcVout != null) {
                    vlcVout.removeCallback(QnapPlayListPlayerFragment.this);
                    vlcVout.detachViews();
                }
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }
    };

    /**
     * Handle resize of the surface and the overlay
     */
    private final Handler mHandler = new VideoPlayerHandler(this);

    /**
     * Holds the fragment weakly, so queued messages after the fragment is collected are dropped.
     */
    private static class VideoPlayerHandler extends WeakHandler<QnapPlayListPlayerFragment> {
        public VideoPlayerHandler(QnapPlayListPlayerFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            QnapPlayListPlayerFragment fragment = getOwner();
            if (fragment == null)
                return;
            switch (msg.what) {
            case FADE_OUT:
                fragment.hideOverlay(false);
                break;
            // The next tick is aligned to the next whole second of playback: at position 61234 ms
            // it comes after 766 ms.
            case SHOW_PROGRESS:
                int pos = fragment.setOverlayProgress();
                if (fragment.canShowProgress()) {
                    msg = obtainMessage(SHOW_PROGRESS);
                    sendMessageDelayed(msg, 1000 - (pos % 1000));
                }
                break;
            case SURFACE_SIZE:
                fragment.changeSurfaceSize();
                break;
            case FADE_OUT_INFO:
                fragment.fadeOutInfo();
                break;
            }

        }
    }
    /**
     * Used as msg.what for forwarded LibVLC events; the event type itself is in the Bundle.
     */
    private static final int NO_STREAM_NEED_TO_CLOSE_BEFORE_INIT_NEW_ONE = -1;
    private final Handler eventHandler = new VideoPlayerEventHandler(this);

    /** Handle libvlc asynchronous events */
    private static class VideoPlayerEventHandler extends WeakHandler<QnapPlayListPlayerFragment> {
        public VideoPlayerEventHandler(QnapPlayListPlayerFragment owner) {
            super(owner);
        }

        /**
         * Reacts to LibVLC events, and to EVENT_END_REACHED posted by the multi-zone code, on the
         * main thread, updating the UI and notifying the host. Every handled event ends with a
         * play/pause icon refresh; errors are printed.
         */
        @Override
        public void handleMessage(Message msg) {
            QnapPlayListPlayerFragment fragment = getOwner();
            if (fragment == null)
                return;
            try {
                switch (msg.getData().getInt("event")) {
                case EVENT_PAUSED:
                    Log.i(TAG, "MediaPlayerPaused");
                    fragment.playerCb.onPlayerPause();
                    break;
                // The player is stopped again, the host told, and the surface painted black until
                // the next position change clears it.
                case EVENT_STOPPED:
                    Log.i(TAG, "MediaPlayerStopped");
                    fragment.mVLCMediaPlayer.stop();
                    fragment.playerCb.onPlayerStop();
                    fragment.mSurface.setBackgroundColor(Color.BLACK);
                    break;
                // Local end handling may expand a playlist; a stream that ended after a host seek
                // is marked so play() restarts it through the host.
                case EVENT_END_REACHED:
                    Log.i(TAG, "MediaPlayerEndReached");
                    if (!fragment.isMultiZoneMode)
                        fragment.endReached();
                    if (fragment.seekOffsetPos > 0) {
                        fragment.resetPlayback = true;
                    }
                    fragment.playerCb.onPlayerEnd();
                    break;
                // The error is shown locally and then passed to the host through encounterError.
                case EVENT_ENCOUNTERED_ERROR:
                    Log.i(TAG, "MediaPlayerEncounteredError");
                    fragment.encounteredError();
                    fragment.playerCb.encounterError();
                    break;
                case EVENT_TIME_CHANGED:
                    break;
                // The first position change marks the media seekable and removes the black
                // background set on stop.
                case EVENT_POSITION_CHANGED:
                    if (!fragment.mCanSeek)
                        fragment.mCanSeek = true;
                    fragment.mSurface.setBackgroundResource(0);
                    break;
                case EVENT_VOUT:
                    Log.i(TAG, "MediaPlayerVout");
                    fragment.handleVout(msg);
                    fragment.playerCb.onVideoOut();
                    break;
                // Applies a resume time that load() deferred until the media could seek, then
                // continues into the playing handling.
                case EVENT_SEEKABLE_CHANGED:
                	Log.i(TAG, "SeekableChanged : " + fragment.mVLCMediaPlayer.isSeekable());
                    if (fragment.mVLCMediaPlayer.isSeekable() && fragment.mReadyForSeekPos > 0){
                    	Log.i(TAG, "SeekableChanged : settime"  + fragment.mReadyForSeekPos);
                        fragment.mVLCMediaPlayer.setTime(fragment.mReadyForSeekPos);
                        fragment.mReadyForSeekPos =-1;
                    }
                    // falls through to the playing handling
                case EVENT_PLAYING:
                    // Refreshes track lists, applies pending tracks and notifies the host, then
                    // checks the codecs of the media's tracks. The first codec failing the video
                    // check stops playback and reports an error; a codec failing the audio check
                    // only shows a toast.
                    Log.i(TAG, "MediaPlayerPlaying");
                    if(fragment.AutoShowOverlayAfterOperation)
                    	fragment.showOverlay();
                    fragment.setESTrackLists(true);
                    fragment.setESTracks();
                    fragment.playerCb.onPlayerPlay();
                    Media media = fragment.mVLCMediaPlayer.getMedia();

                    for (int i = 0; i < media.getTrackCount(); i++) {
                        try {
                            Media.Track track = media.getTrack(i);
                            if (track != null) {
                                Log.i(TAG, "----- Current MediaTrack info" + i + "-----");
                                Log.i(TAG, "Codec: " + (track.codec != null ? track.codec : "null"));
                                if (track.codec != null
                                        && !MediaFormatUtil.VerifyVideoFormatSupport(track.codec)) {
                                    fragment.stop();
                                    fragment.encounteredError();
                                    fragment.playerCb.encounterError();
                                    break;
                                }
                                if (track.codec != null && !MediaFormatUtil.VerifyAudioFormatSupport(track.codec)) {
                                    Toast.makeText(fragment.getContext(), fragment.getString(R.string.unsupported_audio_format), Toast.LENGTH_SHORT).show();
                                }
                           
                                Log.i(TAG, "originalCodec: " + (track.originalCodec != null ? track.originalCodec : "null"));
                                Log.i(TAG, "id: " + track.id);
                                Log.i(TAG, "level): " + track.level);
                                Log.i(TAG, "bitrate: " + track.bitrate);
                                Log.i(TAG, "language: " + (track.language != null ? track.language : "null"));
                                Log.i(TAG, "description: " + (track.description != null ? track.description : "null"));
                                Log.i(TAG, "----- End MediaTrack info" + i + "-----");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The media from getMedia() is released after the codec check.
                    media.release();
                    if(fragment.mVLCMediaPlayer != null){
                    	DebugLog.log("QNAP (0817)MediaPlayerPlaying vlc time: "  + fragment.mVLCMediaPlayer.getTime());
                    }
                    DebugLog.log("QNAP (0817)MediaPlayerPlaying seek: "  + fragment.seekOffsetPos);

                    // When the static delay flag is armed, the subtitle files are added again and
                    // the subtitle delay is set from the playback time including the seek offset,
                    // in microseconds and negative: 600000 ms offset plus 2000 ms gives
                    // -602000000. The flag and delay are then cleared.
                    if(isRealTimeLocalSubtitleDelay){
                    	if(fragment.mSubtitleSelectedFiles.size() > 0){
                            for (String file : fragment.mSubtitleSelectedFiles) {
                            	DebugLog.log("QNAP(0817)setAdvancedSubtitle user-selected subtitle: " + file);
                                fragment.mVLCMediaPlayer.addSlave(0, file, true);
                            }
                        }
                    	DebugLog.log("QNAP (0817)Current Subtitle Delay Time: "  + fragment.mVLCMediaPlayer.getSpuDelay());
                    	if(realTimeLocalSubtitleDelayTime!=0){
                        	long delayTime = (fragment.getPlayTimeWithSeekTime() * -1000);
                        	fragment.mVLCMediaPlayer.setSpuDelay(delayTime);
                        	DebugLog.log("QNAP (0817)Has Subtitle Seek Delay Time: "  +(delayTime/1000000) + " sec");
                        }else if(fragment.seekOffsetPos != 0){
                        	long delayTime = (fragment.getPlayTimeWithSeekTime() * -1000);
                        	fragment.mVLCMediaPlayer.setSpuDelay(delayTime);
                        	DebugLog.log("QNAP (0817)Seek then Add Subtitle Delay Time: "  + (delayTime/1000000) + " sec");
                        }
                    	isRealTimeLocalSubtitleDelay = false;
                    	realTimeLocalSubtitleDelayTime = 0;
                    }
                    break;
                default:

                    Log.e(TAG, String.format("Event not handled (0x%x)", msg.getData().getInt("event")));
                    break;
                }
                fragment.updateOverlayPausePlay();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Seek bar drags: start keeps the overlay up, each user change previews or applies the
     * position, and release tells the host where the user stopped.
     */
    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mDragging = true;
            showOverlay(OVERLAY_INFINITE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // On release the host gets the multi-zone time, the rounded stream offset (and
            // playback pauses), or the bar's progress; the local player already moved during the
            // drag.
            if (isMultiZoneMode) {
                playerCb.seek(mMultiZoneParam.itemTime);
            } else if (mSeekCallback) {
                // streaming option
                playerCb.seek(seekOffsetPos);
                pause();
            } else {
                playerCb.seek(seekBar.getProgress());
            }

            mDragging = false;
            showOverlay();
            hideInfo();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Changes count only from the user and once the media is seekable. Multi-zone stores
            // the time, and local playback seeks live.
            if (fromUser && mCanSeek) {
                if (isMultiZoneMode)
                    mMultiZoneParam.itemTime = progress;
                else if (mSeekCallback) {
                    // streaming option
                    int currentTime = progress / 1000;
                    // Seek-callback streams only record the target rounded down to whole seconds:
                    // progress 95750 becomes an offset of 95000.
                    seekOffsetPos = (currentTime) * 1000;
                } else {
                    mVLCMediaPlayer.setTime(progress);
                }
                setOverlayProgress();
                mTime.setText(Tools.millisToString(progress));
                mTimeLand.setText(Tools.millisToString(progress));
                showInfo(Tools.millisToString(progress));
            }
        }
    };
    /**
     * Volume bar drags. Multi-zone stores the level while dragging and sends it to the host on
     * release; local playback sets STREAM_MUSIC live. The icon switches to mute at 0.
     */
    private final SeekBar.OnSeekBarChangeListener mVolumnSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mDragging = true;
            showOverlay(OVERLAY_INFINITE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (isMultiZoneMode)
                playerCb.changeVolumn(seekBar.getProgress());

            mDragging = false;
            showOverlay();
            hideInfo();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                if (isMultiZoneMode)
                    mMultiZoneParam.volume = progress;
                else
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
            mVolumeImg.setImageResource(progress > 0 ? R.drawable.ic_audio_vol_am : R.drawable.ic_audio_vol_mute_am);
        }
    };

    /**
     * Slides both volume overlays in or out. The target visibility comes from the portrait overlay
     * and is applied to both only when the animation ends.
     */
    private final View.OnClickListener mVolumnPlusListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int visibility = mVolumnSeekBarOverlay.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
            Animation animation;
            if (visibility == View.VISIBLE)
                animation = AnimationUtils.makeInAnimation(getActivity(), false);
            else
                animation = AnimationUtils.makeOutAnimation(getActivity(), true);
            final int finalVisibility = visibility;
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mVolumnSeekBarOverlay.setVisibility(finalVisibility);
                    mVolumnSeekBarOverlayLand.setVisibility(finalVisibility);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mVolumnSeekBarOverlay.startAnimation(animation);
            mVolumnSeekBarOverlayLand.startAnimation(animation);
        }
    };

    /**
     * Callback for the panel's own quality picker; receives the chosen index.
     */
    public interface OnQualitySelectListener {
        public void onClickConfirm(int qualitySelectedItem);
    }

    /**
     * Returns null when the fragment is detached.
     */
    private ContentResolver getContentResolver() {
        if (getActivity() == null)
            return null;
        return getActivity().getContentResolver();
    }

    private Bundle getBundle() {
        return getArguments();
    }

    /**
     * Reads the display rotation through reflection on API 8 and up, with 0 on any failure or when
     * detached; older versions use getOrientation.
     */
    private int getScreenRotation() {
        Activity act = getActivity();
        if (act == null)
            return 0;
        WindowManager wm = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            try {
                Method m = d.getClass().getDeclaredMethod("getRotation");
                return (Integer) m.invoke(d);
            } catch (Exception e) {
                return 0;
            }
        } else
            // Android SDK < 8 compatibility
            return d.getOrientation();
    }

    /**
     * Turns the current rotation into the ActivityInfo orientation to request. Example: a
     * naturally tall phone turned to ROTATION_90 measures wider than tall, which the flip turns
     * back to not wide, so the second switch returns LANDSCAPE.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @SuppressWarnings("deprecation")
    private int getScreenOrientation() {
        Activity act = getActivity();
        if (act == null)
            return 0;
        WindowManager wm = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
        int rot = getScreenRotation();
        /*
         * Since getRotation() returns the screen's "natural" orientation,
         * which is not guaranteed to be SCREEN_ORIENTATION_PORTRAIT,
         * we have to invert the SCREEN_ORIETNATION value if it is "naturally"
         * landscape.
         */
        boolean defaultWide = wm.getDefaultDisplay().getWidth() > wm.getDefaultDisplay().getHeight();
        if (rot == Surface.ROTATION_90 || rot == Surface.ROTATION_270)
            defaultWide = !defaultWide;
        if (defaultWide) {
            switch (rot) {
            case Surface.ROTATION_0:
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case Surface.ROTATION_90:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            case Surface.ROTATION_180:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                else
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            case Surface.ROTATION_270:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                else
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            default:
                return 0;
            }
        } else {
            switch (rot) {
            case Surface.ROTATION_0:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            case Surface.ROTATION_90:
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case Surface.ROTATION_180:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                else
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            case Surface.ROTATION_270:
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                else
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            default:
                return 0;
            }
        }
    }

    /**
     * Takes the callback from the activity, else from a parent fragment. If neither implements it
     * and none was set by newInstance, attaching throws.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof IPlayerCallback) {
            playerCb = (IPlayerCallback) activity;
        } else {
            if (getParentFragment() != null && getParentFragment() instanceof IPlayerCallback) {
                playerCb = (IPlayerCallback) getParentFragment();
            }
            if (playerCb == null)
                throw new ClassCastException(activity.toString() + " must implement IPlayerCallback");
        }
    }

    /**
     * Rebuilds the track lists so the options reflect the current media, then shows the settings
     * dialog.
     */
    public void showAdvancedOptions(View v) {
        int location[] = new int[2];
        v.getLocationOnScreen(location);
        // refill the track lists
        setESTrackLists(true);
        advDialog.show();
    }

    /**
     * Builds the options view once, with quality, subtitle, audio and character set rows, and the
     * settings dialog holding it. The panel decides whether the character set row appears and
     * whether the dialog uses the dark theme, which also gets a cancel button.
     */
    private void initAdvSetting() {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        popupView = layoutInflater.inflate(R.layout.adv_setting, null);

        mPopQuality = popupView.findViewById(R.id.quality_layout);
        mPopQualityText = (TextView)popupView.findViewById(R.id.quality_tv);
        mPopSubtitle = popupView.findViewById(R.id.subtitle_layout);
        mPopSubtitleText = (TextView)popupView.findViewById(R.id.subtitle_tv);
        mPopAudioLang = popupView.findViewById(R.id.audio_layout);
        mPopAudioLangText = (TextView)popupView.findViewById(R.id.audio_lang_tv);
        mPopCharacterSet = popupView.findViewById(R.id.character_set_layout);
        mPopCharacterSetText = (TextView)popupView.findViewById(R.id.character_set_tv);
        if(panel!=null && !panel.isShowSubtitleCharacterSet(false)){
            mPopCharacterSet.setVisibility(View.GONE);
            mPopCharacterSetText.setVisibility(View.GONE);
        }

        if(panel!=null){
            if(panel.isShowDarkThemeSetting()){
                advDialog = new AlertDialog.Builder(this.getActivity(),AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle(R.string.qbu_settings)
                        .setView(popupView).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
            }else{
                advDialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
                		R.style.Theme_AppCompat_Light)).setTitle(R.string.qbu_settings)
                        .setView(popupView).create();
            }

        }else{
            advDialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
            		R.style.Theme_AppCompat_Light)).setTitle(R.string.qbu_settings)
                    .setView(popupView).create();
        }
        advDialog.setCanceledOnTouchOutside(true);
        advDialog.setOwnerActivity(getActivity());
    }
    /**
     * Builds the volume dialog with its seek bar; updateVolumeCtrl later replaces both for
     * multi-zone mode.
     */
    private void initVolumeCtrl() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        mVolumeCtrl = inflater.inflate(R.layout.volume_ctrl, null);
        mVolumeImg = (ImageView) (mVolumeCtrl.findViewById(R.id.volume_img));
        mVolumnSeekbar = (SeekBar) (mVolumeCtrl.findViewById(R.id.volumeSeekBar));
        mVolumnSeekbar.setOnSeekBarChangeListener(mVolumnSeekListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(mVolumeCtrl);
        volumeDialog = builder.create();
        volumeDialog.setCanceledOnTouchOutside(true);
        volumeDialog.setOwnerActivity(getActivity());
    }

    /**
     * Creates the options PopupWindow after the view exists, sized 150 dp wide and content high,
     * focusable and closed by outside touches.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        popupView.measure(widthSpec, heightSpec);
        popWidth = popupView.getMeasuredWidth();
        popHeight = popupView.getMeasuredHeight();

        int popupWidth = UiTools.convertDpToPx(getContext(), mPopWindowWidth);
        mPopupWindow = new PopupWindow(popupView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

    }

    /**
     * Switches between host-driven and local playback, then reloads so load() reads the new
     * arguments. A non-null param receives the current local time; null saves the multi-zone time
     * as the resume point so local playback continues there.
     */
    @Override
    public void enableMultiZoneMode(MultiZoneParam param) {
        Bundle args = getArguments();
        if (args != null) {
            if (param != null) {
                Log.i(TAG, "[QNAP]---enableMultiZoneMode true");
            	mSurface.setKeepScreenOn(true);

            	param.itemTime = mVLCMediaPlayer.getTime();
                if (mMultiZoneImage != null) {
                    mMultiZoneImage.setVisibility(View.VISIBLE);
                    updateMultiZoneImg();
                }

                // Audio, subtitle and character set options are hidden and unwired because those
                // tracks belong to the local player.
                mPopAudioLang.setVisibility(View.GONE);
                mPopAudioLang.setOnClickListener(null);
                mPopSubtitle.setVisibility(View.GONE);
                mPopSubtitle.setOnClickListener(null);
                mPopCharacterSet.setVisibility(View.GONE);
                mPopCharacterSet.setOnClickListener(null);
                if (mSubtitle != null) {
                    mSubtitle.setEnabled(false);
                }
                if (mPopSubtitle != null) {
                    mPopSubtitle.setEnabled(false);
                }
                if (mPopCharacterSet != null) {
                    mPopCharacterSet.setEnabled(false);
                }
            } else {
            	Log.i(TAG, "[QNAP]---enableMultiZoneMode false");
                // Save the current time to continue playback after leaving multi-zone mode.
                if (getActivity() != null) {
                    SharedPreferences preferences = getActivity().getSharedPreferences(NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    if (mMultiZoneParam != null) {
                        editor.putLong(VIDEO_RESUME_TIME, mMultiZoneParam.itemTime);
                    } else {
                        editor.putLong(VIDEO_RESUME_TIME, 0l);
                    }
                    editor.commit();
                }
                if (mMultiZoneImage != null) {
                    mMultiZoneImage.setVisibility(View.INVISIBLE);
                }
                if (mMenu != null) {
                    mMenu.setEnabled(true);
                }
                updateChromecastUIStatus(false);
            }
            // Writing the param into the arguments is what load() uses to decide multi-zone mode,
            // through mMultiZoneParam.
            args.putSerializable("multiZoneParam", param);
        }
        load();
        changeSurfaceSize();
        addSubtitleToVLC();
    }

    /**
     * Releases the kept control bar first, then returns to local playback through
     * enableMultiZoneMode(null).
     */
    @Override
    public void disableMultiZoneMode() {
        showControlBarLayout(false);
        enableMultiZoneMode(null);
    }

    @Override
    public void dismissAllSettingDlg() {
        if (advDialog != null) {
            advDialog.dismiss();
        }
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        if (qualityDialog != null) {
            qualityDialog.dismiss();
        }
    }

    /**
     * Only rewrites the arguments and clears the playlist; nothing plays until the next load().
     */
    public void setLocation(String loc) {
        Bundle args = getArguments();
        if (args != null)
            args.putString("itemLocation", loc);
        savedIndexPosition = -1;
        mVLCMediaList.clear();
    }

    /**
     * Passes the current play time, which is then stored as the resume point.
     */
    @Override
    public void changeLocation(String loc) {
        changeLocation(loc, getPlayTime(), true);
    }

    /**
     * Plays a new location. Multi-zone stores playTime in the param; local mode stores it as the
     * resume time, or -1 when commitSavePlayTime is false, and drops the old playlist. Host seek
     * state and offset are reset before reloading.
     */
    @Override
    public void changeLocation(String loc, long playTime, boolean commitSavePlayTime) {
        Bundle args = getArguments();
        if (args != null) {
            args.putString("itemLocation", loc);
            if (isMultiZoneMode && mMultiZoneParam != null) {
                mMultiZoneParam.itemTime = playTime;

                args.putSerializable("multiZoneParam", mMultiZoneParam);
            } else {
                SharedPreferences preferences = getActivity().getSharedPreferences(NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong(VIDEO_RESUME_TIME, commitSavePlayTime ? playTime : -1);
                editor.commit();
                savedIndexPosition = -1;
                mVLCMediaList.clear();
            }
        }
        mSeekCallback = false;
        mLockSeek = false;
        resetPlayback = false;
        seekOffsetPos = 0;
        load();
        addSubtitleToVLC();
    }


    /**
     * Records the host's playback time; a time at or past the length marks the end and posts a
     * synthetic EVENT_END_REACHED. A length of 0 makes any time count as ended.
     */
    @Override
    public void updateMultiZonePlayTime(long playTime) {
        if (mMultiZoneParam != null) {
            mMultiZoneParam.itemTime = playTime;
            if (mMultiZoneParam.itemTime >= mMultiZoneParam.itemLength) {
                multiZoneStatus = MultiZonePlayEnd;
                Message msg = eventHandler.obtainMessage();
                msg.getData().putInt("event", EVENT_END_REACHED);
                eventHandler.sendMessage(msg);
            }
            showOverlay();
        }
    }

    /**
     * Same end check as above, with the length updated by the host as well.
     */
    public void updateMultiZonePlayTime(long playTime, long totalTime) {
        if (mMultiZoneParam != null) {
            mMultiZoneParam.itemTime = playTime;
            mMultiZoneParam.itemLength = totalTime;

            if (mMultiZoneParam.itemTime >= mMultiZoneParam.itemLength) {
                multiZoneStatus = MultiZonePlayEnd;
                Message msg = eventHandler.obtainMessage();
                msg.getData().putInt("event", EVENT_END_REACHED);
                eventHandler.sendMessage(msg);
            }
            showOverlay();
        }
    }

    /**
     * Picks the source by mode: multi-zone time, the stored resume time after onStop, the player's
     * time, or 0 before LibVLC exists. -1 is returned if reading fails first.
     */
    @Override
    public long getPlayTime() {
        long  time = -1;
        try{
            if (isMultiZoneMode && mMultiZoneParam != null) {
                time = mMultiZoneParam.itemTime;
            } else if (enterOnPause && getActivity() != null) {
                time = getActivity().getSharedPreferences(NAME, Context.MODE_PRIVATE).getLong(VIDEO_RESUME_TIME, -1);
            } else if (mLibVLC != null) {
                time = mVLCMediaPlayer.getTime();
            } else {
                time = 0;
            }
        }catch (Exception e) {
			e.printStackTrace();
		}
        return time;
    }

    /**
     * Always adds the seek offset to the player time; used for the subtitle delay.
     */
    public long getPlayTimeWithSeekTime() {
        long time = 0;
        try{
            if (mLibVLC != null && mVLCMediaPlayer != null) { 
                time = mVLCMediaPlayer.getTime() + seekOffsetPos;
            }
        } catch (Exception e) {
			DebugLog.log(e);
		}
        return time;
    }
    
    /**
     * Adds the offset only in seek-callback mode with a positive offset, on top of getPlayTime.
     */
    public long getPlayTimeWithAppendOffset() {
        long time = 0;

        if (mLibVLC != null && mVLCMediaPlayer != null) {
            time = getPlayTime();
            if (mSeekCallback && seekOffsetPos > 0) {
                time += seekOffsetPos;
            }
        }
        return time;
    }
    /**
     * Adds the offset to the player's length under the same conditions.
     */
    public long getDurationWithAppendOffset(){
    	long duration = 0;
        if (mLibVLC != null && mVLCMediaPlayer != null) {
        	duration = getDuration();
            if (mSeekCallback && seekOffsetPos > 0) {
            	duration += seekOffsetPos;
            }
        }
        return duration;
    }
    public long getDuration(){
    	long duration = 0;
        if (mLibVLC != null && mVLCMediaPlayer != null) {
        	duration = mVLCMediaPlayer.getLength();
        }
        return duration;
    }

    /**
     * Stores the offset (negatives become 0) and the full stream length in ms used by the progress
     * display, then plays.
     */
    public void playLocation(String loc, String title, String[] qualityItem, int qualityIndex,
                             MultiZoneParam multiZoneParam, long seekOffsetPos,long totalLength) {
        if (seekOffsetPos <= 0) {
            this.seekOffsetPos = 0;
        } else {
            this.seekOffsetPos = seekOffsetPos;
        }

        this.totalLength = (int)totalLength;
        playLocation(loc, title, qualityItem, qualityIndex, multiZoneParam);
    }

    @Override
    public void playLocation(String loc, String title, String[] qualityItem, int qualityIndex,
            MultiZoneParam multiZoneParam,long seekOffsetPos) {
        if (seekOffsetPos <= 0) {
            this.seekOffsetPos = 0;
        } else {
            this.seekOffsetPos = seekOffsetPos;
        }

        playLocation(loc, title, qualityItem, qualityIndex, multiZoneParam);
    }

    /**
     * Writes the new item into the arguments, clears any resume time unless setResumeTime armed
     * one, drops the old playlist and loads.
     */
    @Override
    public void playLocation(String loc, String title, String[] qualityItem, int qualityIndex,
            MultiZoneParam multiZoneParam) {
        Bundle args = getArguments();

        if (args == null) {
            args = new Bundle();
        }
        Log.i(TAG, "[QNAP]---playLocation location:" + loc);
        Log.i(TAG, "[QNAP]---playLocation title:" + title);
        args.putString("itemLocation", loc);
        args.putString("itemTitle", title);
        args.putSerializable("multiZoneParam", multiZoneParam);
        args.putStringArray("qualityItem", qualityItem);
        args.putInt("qualityIndex", qualityIndex);
        // mResumePlayTime is one-shot: it protects the stored time for this call only and is
        // cleared right after.
        if (!mResumePlayTime && getActivity() != null) {
            SharedPreferences preferences = getActivity().getSharedPreferences(NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(VIDEO_RESUME_TIME, -1);
            editor.commit();
        }

        mResumePlayTime = false;
        savedIndexPosition = -1;
        mVLCMediaList.clear();
        load();
        addSubtitleToVLC();
    }
    
    /**
     * An empty itemLocation makes load() return without playing. The player's media is cleared and
     * the displayed time and length reset to zero.
     */
    public void clearPlaylistData(){
        Bundle args = getArguments();
        if(args != null){
            args.putString("itemLocation", "");
            args.putString("itemTitle", "");
            args.putSerializable("multiZoneParam", null);
            args.putStringArray("qualityItem", null);
            args.putInt("qualityIndex", 0);
            updaetLastErrorStatusValse(VALUE_LAST_STATUS_NO_ERROR);
        }
        
        if (mTime!=null){
            mTime.setText(Tools.millisToString(0));
        }
        if (mLength!=null){
            mLength.setText(Tools.millisToString(0));
        } 
        if (mVLCMediaPlayer!=null){
            mVLCMediaPlayer.setMedia(null);
        }
        savedIndexPosition = -1;
        mVLCMediaList.clear();
    }

    /**
     * A positive time is stored and protected from the next playLocation, so load() seeks there;
     * zero or negative only disarms.
     */
    public void setResumeTime(long time) {
        try{
            if (time <= 0) {
                mResumePlayTime = false;
            } else {
                mResumePlayTime = true;
                SharedPreferences preferences = getActivity().getSharedPreferences(NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong(VIDEO_RESUME_TIME, time);
                editor.commit();
            }
        }catch (Exception e) {
			DebugLog.log(e);
		}
    }

    /**
     * Stores the time, or -1 when clear is true, without arming the one-shot flag.
     */
    public void setResumeTime(long time, boolean clear) {
        try{
            SharedPreferences preferences = getActivity().getSharedPreferences(NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(VIDEO_RESUME_TIME, clear ? -1 : time);
            editor.commit();
        }catch (Exception e) {
			DebugLog.log(e);
		}
    }

    /**
     * Also read by dimStatusBar, which returns early while the panel is hidden.
     */
    public void showPanel(boolean showPanel) {
        this.isShowPanel = showPanel;
        if (mPanelLayout != null) {
            mPanelLayout.setVisibility(this.isShowPanel ? View.VISIBLE : View.GONE);
        }
    }

    public void setVolumeSeekBarValue(int remoteVolume) {
        this.remoteVolume = remoteVolume;
    }

    /**
     * Rebuilds the volume dialog from scratch each time, seeded with the host's volume in
     * multi-zone mode, and shows it.
     */
    private void updateVolumeCtrl() {
        volumeDialog = null;
        LayoutInflater inflater = getActivity().getLayoutInflater();
        mVolumeCtrl = inflater.inflate(R.layout.volume_ctrl, null);
        mVolumeImg = (ImageView) (mVolumeCtrl.findViewById(R.id.volume_img));
        mVolumnSeekbar = (SeekBar) (mVolumeCtrl.findViewById(R.id.volumeSeekBar));
        int progress = 0;
        if (mMultiZoneParam != null) {
            mMultiZoneParam.volume = remoteVolume;
            progress = remoteVolume;
        }
        mVolumnSeekbar.setProgress(progress);
        mVolumnSeekbar.setOnSeekBarChangeListener(mVolumnSeekListener);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(mVolumeCtrl);
        volumeDialog = builder.create();
        volumeDialog.setCanceledOnTouchOutside(true);
        volumeDialog.setOwnerActivity(getActivity());
        volumeDialog.show();
    }

    /**
     * While kept, showOverlay schedules no fade and hideOverlay does nothing; setting it false
     * does not re-enable a fade until the next showOverlay.
     */
    public void showControlBarLayout(boolean isKeydownKey) {
        this.isControlBarKeep = isKeydownKey;
        if (mOverlayProgress == null)
            return;
        if (isControlBarKeep) {
            mOverlayProgress.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Marks the multi-zone item ended and posts EVENT_END_REACHED.
     */
    public void videoOut() {
        DebugLog.log("QNAPvideoOut");
        multiZoneStatus = MultiZonePlayEnd;
        Message msg = eventHandler.obtainMessage();
        msg.getData().putInt("event", EVENT_END_REACHED);
        eventHandler.sendMessage(msg);
    }

    /**
     * Maps host states onto the seek bar and multiZoneStatus. Idle resets and disables the bar;
     * playing enables it. The AIRPLAY idle state stops the host.
     */
    public void setPlayerState(int playerState) {
        Log.i(TAG, "[QNAP]---setPlayerState playerState:" + playerState);
        switch (playerState) {
        case PLAYER_STATE_IDLE:
            if (mTime != null)
                mTime.setText(Tools.millisToString(0));
            if (mSeekbar != null) {
                mSeekbar.setProgress(0);
                mSeekbar.setEnabled(false);
            }
            break;
        case PLAYER_STATE_PLAYING:
            multiZoneStatus = MultiZonePlay;
            if (mSeekbar != null) {
                mSeekbar.setEnabled(true);
            }
            showOverlay();
            break;
        case PLAYER_STATE_PAUSED:
            multiZoneStatus = MultiZonePause;
            showOverlay();
            break;
        case PLAYER_STATE_AIRPLAY_IDLE:
            multiZoneStatus = MultiZoneStop;
            playerCb.stop();
            showOverlay();
            break;
        }
    }

    /**
     * With a cast connected, subtitle options and the seek bar are disabled and time shows 0;
     * disconnecting re-enables the menu and seek bar.
     */
    public void updateChromecastUIStatus(boolean connectCast) {
        if (connectCast) {
            if (mSubtitle != null) {
                mSubtitle.setEnabled(false);
            }
            if (mPopSubtitle != null) {
                mPopSubtitle.setEnabled(false);
            }
            if (mPopCharacterSet != null) {
                mPopCharacterSet.setEnabled(false);
            }
            if (mSeekbar != null) {
                mSeekbar.setEnabled(false);
                mTime.setText(Tools.millisToString(0));
            }
        } else {
            // Menu means Settings.
            if (mMenu != null) {
                mMenu.setEnabled(true);
            }
            if (mSeekbar != null) {
                mSeekbar.setEnabled(true);
            }
        }
    }

    /**
     * Records the file, optionally after clearing earlier ones; it is added to the player by
     * addSubtitleToVLC on the next load path or onStart. Empty paths are not added.
     */
    @Override
    public void setImportSubtitle(String subtitlePath, String subtitlePathShowText, boolean clear) {
    	DebugLog.log("QNAP 1223 setImportSubtitle "+ subtitlePath);
        if (clear) {
            mSubtitleSelectedFiles.clear();
        }
        this.subtitlePath = subtitlePath;
        this.subtitleDisplayName = subtitlePathShowText;
        if(this.subtitlePath != null && !this.subtitlePath.isEmpty()){
        	mSubtitleSelectedFiles.add(this.subtitlePath);
        }
    }

    /**
     * Like setImportSubtitle, but adds every listed file to the player immediately, so files
     * already added are added again.
     */
    public void setAdvancedSubtitle(String subtitlePath, String subtitlePathShowText, boolean clear) {
    	DebugLog.log("QNAP(0728)setAdvancedSubtitle "+ subtitlePath);
        if (clear) {
            mSubtitleSelectedFiles.clear();
        }
        this.subtitlePath = subtitlePath;
        this.subtitleDisplayName = subtitlePathShowText;
        if(this.subtitlePath != null && !this.subtitlePath.isEmpty()){
        	DebugLog.log("QNAP (0728)1223 setAdvancedSubtitle add");
        	mSubtitleSelectedFiles.add(this.subtitlePath);
        }
        if (mSubtitleSelectedFiles.size() > 0) {
            for (String file : mSubtitleSelectedFiles) {
            	DebugLog.log("QNAP(0728)setAdvancedSubtitle user-selected subtitle: " + file);
                mVLCMediaPlayer.addSlave(0, file, true);
            }
        }else{
        	DebugLog.log("QNAP(0728)setAdvancedSubtitle user-selected subtitle: " );
        }
    }
    

    /**
     * Accepts -1 and above, stores the choice in the media database and applies it.
     */
    public void setEmbeddedSubtitle(int selectedSubtitleIndex) {
        if (selectedSubtitleIndex < -1) {
            return;
        }
        MediaDatabase.getInstance(getContext()).updateMedia(Uri.parse(mLocation), MEDIA_COLUMN_SPUTRACK, selectedSubtitleIndex);
        if(mVLCMediaPlayer != null){
            mVLCMediaPlayer.setSpuTrack(selectedSubtitleIndex);
        }

    }

    /**
     * Button setters also change focusability, so disabled buttons are skipped by key navigation.
     */
    public void setPreviousBtnStatus(boolean enable) {
        if (mPrevious != null) {
            mPrevious.setEnabled(enable);
            mPrevious.setFocusable(enable);
        }
    }

    public void setNextBtnStatus(boolean enable) {
        if (mNext != null) {
            mNext.setEnabled(enable);
            mNext.setFocusable(enable);
        }
    }
    public void setPlayPauseBtnStatus(boolean enable) {
        if (mPlayPause != null) {
            mPlayPause.setEnabled(enable);
            mPlayPause.setFocusable(enable);
        }
    }
    public void setSettingBtnStatus(boolean enable) {
        if (mMenu != null) {
            mMenu.setEnabled(enable);
            mMenu.setFocusable(enable);
        }
    }
    public void setSeekBarStatus(boolean enable) {
        if (mSeekbar != null) {
            mSeekbar.setEnabled(enable);
            mSeekbar.setFocusable(enable);
        }
    }

    /**
     * False when there is no media, or when the player throws.
     */
    public boolean isPlaying() {
    	
        try {
            if (mVLCMediaPlayer.getMedia() == null)
                return false;
            if (mVLCMediaPlayer.isPlaying())
                return true;
        } catch (java.lang.IllegalStateException e) {
            return false;
        } catch (Exception e) {
        	
            return false;
        }
        return false;
    }

    public boolean isMultiZoneImgFullScreen() {
        return isMultiZoneImgFullScreen;
    }

    public void setMultiZoneImgFullScreen(boolean isMultiZoneImgFullScreen) {
        this.isMultiZoneImgFullScreen = isMultiZoneImgFullScreen;
    }

    public boolean isMiniMode() {
        return isMiniMode;
    }

    /**
     * Sets only the flag; onCreateView reads it to start with the panel hidden.
     */
    public void setStartWithMiniMode(boolean isMiniMode) {
        this.isMiniMode = isMiniMode;
    }

    /**
     * Shows the overlay afterwards unless auto-show is off; in mini mode showOverlay does nothing.
     */
    public void setMiniMode(boolean isMiniMode) {
        this.isMiniMode = isMiniMode;
        if(AutoShowOverlayAfterOperation)
        	showOverlay();
    }

    /**
     * Leaving list mode clears mShowing so the next showOverlay makes the controls visible again.
     */
    public void setListMode(boolean isListMode) {
        this.isListMode = isListMode;
        if (!this.isListMode) {
            mShowing = false; // make sure will display overlay after menu click.
        }
    }

    public int getControllBarHeight() {
        if (mOverlayProgress != null) {
            return mOverlayProgress.getHeight();
        }
        return 0;

    }

    /**
     * Shows or hides previous and next now; load() applies the same choice again.
     */
    @Override
    public void enableNextPrevious(boolean showNextPervious) {
        this.showNextPervious = showNextPervious;
        updateNextPrevious(this.showNextPervious);
    }
    public void setEnableSubtitle(boolean enable){
    	this.enableSubtitle = enable;
    }

    /**
     * A disabled button is drawn at alpha 100 of 255.
     */
    public void enableVolumeControl(boolean enable) {
        try {
            if (mVolume != null) {
                if (mVolume.getBackground() != null)
                    mVolume.getBackground().setAlpha(enable ? 255 : 100);
                mVolume.setEnabled(enable);
            }
        }catch (Exception e) {
			DebugLog.log(e);
		}
    }

    /**
     * Undoes a quality choice by restoring the previous index.
     */
    public void resetQualityToLastSelectValue() {
        mQualityIndex = mLastQualitySelectedItem;
    }


    /**
     * Both take effect for new seeks immediately; the seek bar listener is attached or removed on
     * the next load().
     */
    @Override
    public void updateSeekControl(boolean disableDragbar, boolean isSeekCallback) {
        mLockSeek = disableDragbar;
        mSeekCallback = isSeekCallback;
    }

    private void updateNextPrevious(boolean show) {
        if (!show) {
            if (mPrevious != null)
                mPrevious.setVisibility(View.GONE);
            if (mNext != null)
                mNext.setVisibility(View.GONE);
        } else {
            if (mPrevious != null)
                mPrevious.setVisibility(View.VISIBLE);
            if (mNext != null)
                mNext.setVisibility(View.VISIBLE);
        }
    }

    /**
     * true sets all four option labels black; false greys out only the subtitle and character set
     * labels.
     */
    public void updateAdvOptionStyle(boolean disableObey) {
        if (disableObey) {
            if (getResources() != null) {
            	mPopQualityText.setTextColor(getResources().getColor(R.color.black));
            	mPopSubtitleText.setTextColor(getResources().getColor(R.color.black));
            	mPopAudioLangText.setTextColor(getResources().getColor(R.color.black));
            	mPopCharacterSetText.setTextColor(getResources().getColor(R.color.black));
            }
        } else {
                mPopSubtitleText.setTextColor(getResources().getColor(R.color.text_color_disable));
                mPopCharacterSetText.setTextColor(getResources().getColor(R.color.text_color_disable));
        }
    }

    public void updatePlayerTitle(String title) {
        if (title != null)
            mTitle.setText(title);
    }

    /**
     * Negative offsets become 0.
     */
    @Override
    public void updateSeekOffset(long seekOffset) {
        if (seekOffset <= 0) {
            this.seekOffsetPos = 0;
        } else {
            this.seekOffsetPos = seekOffset;
        }
    }

    public View getPanelView() {
        return mPanelLayout;
    }

    public void keepControlPanelDisplay(boolean isKeydownKey) {
        this.isControlBarKeep = isKeydownKey;
        if (this.isControlBarKeep) {
            mOverlayProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads mMultiZoneParam, which load() refreshes from the arguments, not the isMultiZoneMode
     * flag.
     */
    public boolean isMultizoneMode() {
        return mMultiZoneParam != null;
    }

    /**
     * True only when the arguments hold a non-empty location.
     */
    public boolean hasContent() {
        return getBundle() != null && getBundle().getString("itemLocation") != null
                && !getBundle().getString("itemLocation").isEmpty();
    }

	/**
	 * Creates the MediaPlayer once and sets this fragment as its event listener. When the surfaces
	 * are detached it binds the video and subtitle surfaces, registers the vout callbacks and
	 * resizes, adding a layout listener built on first use.
	 */
	private void initializePlayer() {
        Log.i(TAG, "initializePlayer()");
    	// Create media player
        if(mVLCMediaPlayer == null){
        	mVLCMediaPlayer = new MediaPlayer(mLibVLC);
        }
        mVLCMediaPlayer.setEventListener(this);

        // Set up video output
        final IVLCVout vlcVout = mVLCMediaPlayer.getVLCVout();
        mVLCMediaPlayer.setEventListener(this);
        if (!mSurfaceAttached) {
            if(vlcVout!=null){
                vlcVout.detachViews();
                vlcVout.setVideoView(mSurface);
                vlcVout.setSubtitlesView(mSubtitleSurface);
                mSurfaceAttached = true;
                vlcVout.addCallback(this);
                vlcVout.attachViews(this);
                
            }
            if (AndroidUtil.isHoneycombOrLater) {
                if (mOnLayoutChangeListener == null) {
                    mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
                        private final Runnable mRunnable = new Runnable() {
                            @Override
                            public void run() {
                                changeSurfaceSize();
                            }
                        };
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            // Only real bound changes repost the resize, and a pending one is
                            // removed first so bursts of layout passes cause one resize.
                            if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                                mHandler.removeCallbacks(mRunnable);
                                mHandler.post(mRunnable);
                            }
                        }
                    };
                }
                mSurfaceFrame.addOnLayoutChangeListener(mOnLayoutChangeListener);
            }
            changeSurfaceSize();
        }
	}

	/**
	 * Detaches the surfaces, then releases the current media, removes the event listener and
	 * pauses. A player still opening is left alone and the background flag set, so onEvent stops
	 * it once opening finishes.
	 */
	private void stopPlayer() {
		Log.i(TAG, "stopPlayer()");

		final IVLCVout vlcVout = mVLCMediaPlayer.getVLCVout();
        vlcVout.removeCallback(this);
        if (mSurfaceAttached) {
            vlcVout.detachViews();
            mSurfaceAttached = false;
        }
        if (mVLCMediaPlayer.getPlayerState() != VLC_STATE_OPENING) {
			Media media = mVLCMediaPlayer.getMedia();
			if (media != null) {
				Log.i(TAG, "Current Playing Media Not null, start StopPlayer!");
				// The event listener is removed here; initializePlayer sets it again on the next
				// onStart, since mSurfaceAttached is then false.
				media.setEventListener(null);
				media.release();
				mVLCMediaPlayer.setEventListener(null);
				long start = System.currentTimeMillis();
				if (mVLCMediaPlayer.getPlayerState() != VLC_STATE_PAUSED)
                    mVLCMediaPlayer.pause();
                Log.i(TAG, " MediaPlayer stop tooks "
						+ (System.currentTimeMillis() - start) + " ms");
			}
		} else {
			mWaitingForBackgroundMediaOpening = true;
		}
	}

    public void setUIAutoShowAfterOperation(boolean autoShow) {
        AutoShowOverlayAfterOperation = autoShow;
    }

    /**
     * Stored as a string because onCreateView parses this preference as a string.
     */
    public static void changePrefOrientationType(Context context, int orientation) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("screen_orientation_value", Integer.toString(orientation)).commit();
    }

    public void setSubtitleCharSetVisible(boolean visible) {
        if (mPopCharacterSet != null && mPopCharacterSetText != null) {
            if (!visible) {
                mPopCharacterSet.setVisibility(View.GONE);
                mPopCharacterSetText.setVisibility(View.GONE);
            } else {
                mPopCharacterSet.setVisibility(View.VISIBLE);
                mPopCharacterSetText.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setQuailtyVisible(boolean visible) {
        if (mPopQualityText != null) {
            if (!visible) {
                mPopQualityText.setVisibility(View.GONE);
            } else {
                mPopQualityText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Load the media
     */
    @SuppressWarnings({"deprecation", "unchecked"})
    private void load() {
    	// Reads the arguments and starts the media they name. It may return early: when detached,
    	// when a previous media must finish first, when the location is empty, or on the first
    	// pass for a content Uri. After playback starts it restores the resume position, subtitle
    	// files, title and seek bar listener. Exceptions are logged.
    	Log.i(TAG, "load() called");
        if (getActivity() == null) {
            Log.i(TAG, "load getActivity() == null");
            return;
        }

        // Blocks until the previous media has stopped or finished opening; onEvent calls load()
        // again then.
        if(waitingForPreviousMediaStopped()){
        	Log.i(TAG, "load() blocked" +" ,WaitingForPreviousMediaOpening:" + mWaitingForPreviousMediaOpening + " WaitingForPreviousMediaStopped:" + mWaitingForPreviousMediaStopped);
        	return;
        }

        mEndReached = false;

        try {
            mLocation = null;
            String title = getResources().getString(R.string.title);
            boolean dontParse = false;
            boolean fromStart = false;
            int itemPosition = -1;
            String item_title = null;
            boolean playNow = true;
            if (getBundle() != null) {
                mLocation = getBundle().getString("itemLocation");
                Log.i(TAG, "load media mLocation:" + mLocation);
                // An empty location means the playlist was cleared; a missing location continues
                // with nothing to play.
                if (mLocation != null && mLocation.length() == 0) {
                    Log.i(TAG, "mLocation null or empty, don't load media");
                    return;
                }
                isStreamingFile = false;
                String tempLocation;
                if (getBundle().getString("itemLocation") != null) {
                    tempLocation = getBundle().getString("itemLocation");
                } else {
                    tempLocation = null;
                }

                if (tempLocation != null) {
                    if (tempLocation.startsWith("http://") || tempLocation.startsWith("https://")) {
                        isStreamingFile = true;
                        isContentUrl = false;
                    } else if (tempLocation.startsWith("content://")) {
                        isContentUrl = true;
                        isStreamingFile = false;
                    } else {
                        isContentUrl = false;
                    }
                    // Any earlier delayed content-Uri reload is cancelled, so only this load's
                    // reload can follow.
                    mFdDelayWaitingHandler.removeCallbacksAndMessages(null);
                    // The first load of a content Uri only opens its file descriptor and schedules
                    // load() after FD_DELAY; that second run finds mFd set and continues.
                    if (isContentUrl ) {
                        mLocation =tempLocation;
                        if (mFd == null) {
                            // Open the content Uri first and load again after a short delay
                            ParcelFileDescriptor fd = getActivity().getContentResolver().openFileDescriptor(Uri.parse(tempLocation), "r");
                            if (fd != null)
                                mFd = fd.getFileDescriptor();
                            mFdDelayWaitingHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    load();
                                }
                            }, FD_DELAY);
                    		return;
                        } 
                    }else {
                        // http, https and file locations are parsed as Uri strings; anything else
                        // is treated as a file path.
                        if (tempLocation.startsWith("http://") || tempLocation.startsWith("https://") || tempLocation.startsWith("file://")) {
                            mLocation = AndroidUtil.LocationToUri(tempLocation).toString();

                        } else {
                            mLocation = AndroidUtil.PathToUri(tempLocation).toString();
                        }
                        mFd = null;
                    }
                }
                Log.i(TAG, "Location After Util parsed : " + mLocation);
                // For content Uris the title comes from the file information of the Uri, not from
                // the arguments.
                if (isContentUrl && mFd != null) {
                    String[] fileinfo = QCL_Uri.getFileInfoFromContentUri(getActivity(), Uri.parse(mLocation));
                    item_title = fileinfo[0];
                } else {
                    item_title = getBundle().getString("itemTitle");
                }

                dontParse = getBundle().getBoolean("dontParse");
                fromStart = getBundle().getBoolean("fromStart");
                itemPosition = getBundle().getInt("itemPosition", -1);
                mMultiZoneParam = (MultiZoneParam) getBundle().getSerializable("multiZoneParam");
                mQualityItem = getBundle().getStringArray("qualityItem");
                mQualityIndex = getBundle().getInt("qualityIndex");
                mLastQualitySelectedItem = mQualityIndex;
                // play at once only if the last opened stream had no error
                if (VALUE_LAST_STATUS_NO_ERROR == getBundle().getInt(KEY_LAST_STATUS_IS_ERROR)) {
                    playNow = true;
                } else {
                    playNow = false;
                }
            }

            DebugLog.log("QNAP load () playNow: " + playNow);
            // The status is reset immediately, so only the load right after an error holds
            // playback back.
            updaetLastErrorStatusValse(VALUE_LAST_STATUS_NO_ERROR);

            mSurface.setKeepScreenOn(true);
            DebugLog.log("QNAP load () itemTitle: " + item_title);
            DebugLog.log("QNAP load () mLocation: " + mLocation);

            // Multi-zone mode is decided only by the presence of multiZoneParam in the arguments.
            isMultiZoneMode = mMultiZoneParam != null;
            DebugLog.log("QNAP load () isMultiZoneMode: " + isMultiZoneMode);
            // Multi-zone: surfaces hidden, placeholder image shown, local playback paused, and
            // track options other than quality disabled.
            if (isMultiZoneMode) {
                enableSubtitle = false;
                this.computeSurfaceSize();
                mMultiZoneImage.setVisibility(View.VISIBLE);
                mSurface.setVisibility(View.INVISIBLE);
                mSubtitleSurface.setVisibility(View.INVISIBLE);

                if (isPlaying()) {
                        mVLCMediaPlayer.pause();
                }

                mPopAudioLang.setVisibility(View.GONE);
                mPopAudioLang.setOnClickListener(null);
                mPopSubtitle.setVisibility(View.GONE);
                mPopSubtitle.setOnClickListener(null);

                mPopCharacterSet.setVisibility(View.GONE);
                mPopCharacterSet.setOnClickListener(null);

                if (mSubtitle != null) {
                    mSubtitle.setEnabled(false);
                }
                if (mPopSubtitle != null) {
                    mPopSubtitle.setEnabled(false);
                }
                if (mPopCharacterSet != null) {
                    mPopCharacterSet.setEnabled(false);
                }
                if(mPopQuality != null) {
                	mPopQuality.setOnClickListener(mQualityListener);
                }
            } else {
                enableSubtitle = true;
                mMultiZoneImage.setVisibility(View.INVISIBLE);
                // Returning from multi-zone: the surfaces are made visible and rebound to the
                // vout.
                if (mSurface.getVisibility() == View.INVISIBLE || mSubtitleSurface.getVisibility() == View.INVISIBLE) {
                    mSurface.setVisibility(View.VISIBLE);
                    mSubtitleSurface.setVisibility(View.VISIBLE);

                    final IVLCVout vlcVout = mVLCMediaPlayer.getVLCVout();

                    if(vlcVout!=null){
	                    vlcVout.detachViews();
	                    vlcVout.setVideoView(mSurface);
	                    vlcVout.setSubtitlesView(mSubtitleSurface);
	                    vlcVout.attachViews(this);
                    }
                }

                // With dontParse and a list position, playback continues from that index, and only
                // when the player is idle.
                if (dontParse && itemPosition >= 0) {
                    Log.i(TAG, "load media itemPosition >= 0");
                    Log.d(TAG, "Continuing playback from AudioService at index " + itemPosition);
                    savedIndexPosition = itemPosition;

                    if (!mVLCMediaPlayer.isPlaying()) {
                        dontParse = false;
                        VlcMediaPlayerImpl.playIndex(getActivity(), mLibVLC, mVLCMediaPlayer, mVLCMediaList, savedIndexPosition, 0, playNow);
                    }
                }
                else if (savedIndexPosition > -1) {
                    // An existing list entry is replayed instead of building a new one.
                    Log.i(TAG, "load media savedIndexPosition > -1");
                    VlcMediaPlayerImpl.playIndex(getActivity(), mLibVLC, mVLCMediaPlayer, mVLCMediaList, savedIndexPosition, 0, playNow);
                }
                else if (mLocation != null && mLocation.length() > 0 && !dontParse) {
                    // Builds a one-item list from mLocation, adding the second flag when LibVLC
                    // reports hardware acceleration.
                    mVLCMediaList.clear();
                    MediaWrapper mw = new MediaWrapper(Uri.parse(mLocation));
                    // video media type with the video flag
                    mw.setType(0);
                    mw.addFlags(1);
                	
                    if(mLibVLC.getHareWareAccelerated()){
                    	mw.addFlags(2);
                    }
                    mVLCMediaList.add(mw);
                    savedIndexPosition = mVLCMediaList.size() - 1;
                    Log.i(TAG, "load media savedIndexPosition :" + savedIndexPosition);
                    VlcMediaPlayerImpl.playIndex(getActivity(), mLibVLC, mVLCMediaPlayer, mVLCMediaList, savedIndexPosition, 0, playNow);
                } else {
                    Log.i(TAG, "load media---location is empty!!");
                }
                Log.i(TAG, "After load media savedIndexPosition");

                if (mMenu != null) {
                    mMenu.setEnabled(true);
                }
            }


            // Seek stays disabled until EVENT_POSITION_CHANGED arrives, except in multi-zone mode.
            mCanSeek = false;

            mSurface.invalidate();

            // restore last position
            if (mLocation != null && mLocation.length() > 0 && !dontParse) {
                // A media database entry supplies the position (unless fromStart) and pending
                // tracks. Otherwise the stored resume time is read and cleared, one use only.
                if (!isMultiZoneMode) {
                    SharedPreferences preferences = getActivity().getSharedPreferences(NAME, Context.MODE_PRIVATE);

                    MediaWrapper item = MediaDatabase.getInstance(getContext()).getMedia(Uri.parse(mLocation));
                    if (item != null) {
                        Log.i(TAG, "load media in media library");
                        if (item.getTime() > 0 && !fromStart)
                            mVLCMediaPlayer.setTime(item.getTime());
                        mLastAudioTrack = item.getAudioTrack();
                        mLastSpuTrack = item.getSpuTrack();
                    } else {
                        Log.i(TAG, "load media not in media library");

                        long rTime = preferences.getLong(VIDEO_RESUME_TIME, -1);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong(VIDEO_RESUME_TIME, -1);
                        editor.commit();
                        DebugLog.log("QNAP-----rTime:" + rTime);
                        Log.i(TAG, "[QNAP]---rTime :" + rTime);
                        if (rTime > 0) {
                            // Seek later if the media is not seekable yet
                            if(!mVLCMediaPlayer.isSeekable()){
                                // If the media cannot seek yet, the time waits in mReadyForSeekPos
                                // for EVENT_SEEKABLE_CHANGED and is written back to preferences.
                                // Example: 60000 is applied once the media becomes seekable.
                                mReadyForSeekPos = rTime;
                                editor.putLong(VIDEO_RESUME_TIME, rTime);
                                editor.commit();
                            }else{
                                mReadyForSeekPos = -1;                   	
                                mVLCMediaPlayer.setTime(rTime);
                            }
                        }
                    }

                    // Subtitle files saved by onStop are merged in without duplicates; unreadable
                    // data leaves the list as it is.
                    String subtitleList_serialized = preferences.getString(VIDEO_SUBTITLE_FILES, null);
                    ArrayList<String> prevSubtitles = new ArrayList<String>();
                    if (subtitleList_serialized != null) {
                        try {
                            ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decode(subtitleList_serialized, Base64.DEFAULT));
                            ObjectInputStream in = new ObjectInputStream(bis);
                            prevSubtitles = (ArrayList<String>) in.readObject();
                        } catch (ClassNotFoundException | IOException | IllegalArgumentException e) {
                        }
                    }

                    for (String file : prevSubtitles) {
                        if (!mSubtitleSelectedFiles.contains(file)) {
                        	DebugLog.log("QNAP 1223 load():mSubtitleSelectedFiles.add(x)");
                            mSubtitleSelectedFiles.add(file);
                        }
                    }

                    try {
                        // The decoded location is the fallback title.
                        title = URLDecoder.decode(mLocation, "UTF-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {

                    }
                } else {
                    mCanSeek = true;
                }

                // Without a given title, a file location becomes its base name: "file:/movies/My
                // Movie.mkv" shows "My Movie".
                if (item_title == null) {
                    if (title.startsWith("file:")) {
                        File f = new File(title);
                        title = f.getName();
                        int dotIndex = title.lastIndexOf('.');
                        if (dotIndex != -1)
                            title = title.substring(0, dotIndex);
                    }
                } else {
                    title = item_title;
                }
            }else if (item_title != null) {
                title = item_title;
            }

            // mLockSeek detaches only the portrait seek bar's listener.
            if(mLockSeek){
            	mSeekbar.setOnSeekBarChangeListener(null);
            }
            else{
            	mSeekbar.setOnSeekBarChangeListener(mSeekListener);
            }
            mTitle.setText(title);
            mTitleLand.setText(title);

            updateNextPrevious(showNextPervious);
        } catch (Exception e) {
        	DebugLog.log("Exception: " + e.toString());
        }
    }

    /**
     * In multi-zone mode the surfaces are sized to screen width at 16:9: width 1080 gives height
     * 607 after integer division.
     */
    private void computeSurfaceSize() {
        if (isMultiZoneMode) {
            DisplayMetrics screen = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(screen);
            int screenWidth = screen.widthPixels;
            int screenHeight = screen.heightPixels;
            int vWidth = screenWidth;
            Log.i(TAG, "computeSurfaceSize vWidth:" + vWidth);
            ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
            lp.width = vWidth;
            lp.height = vWidth * 9 / 16;

            Log.i(TAG, "computeSurfaceSize lp.width:" + lp.width);
            Log.i(TAG, "computeSurfaceSize lp.height:" + lp.height);
            mSurface.setLayoutParams(lp);
            mSubtitleSurface.setLayoutParams(lp);
            mSurface.invalidate();
            updateMultiZoneImg();
        }
    }

    /**
     * The placeholder fills the parent, or sits at screen width and 16:9 height, depending on
     * isMultiZoneImgFullScreen.
     */
    private void updateMultiZoneImg() {
        if(mMultiZoneImage != null){
            DisplayMetrics screen = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(screen);
            int screenWidth = screen.widthPixels;
            ViewGroup.LayoutParams lp = mMultiZoneImage.getLayoutParams();
            if (isMultiZoneImgFullScreen) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                lp.width = screenWidth;
                lp.height = screenWidth * 9 / 16;
            }
            mMultiZoneImage.setLayoutParams(lp);
            mMultiZoneImage.invalidate();
        }
    }
    
    public ImageView getMultiZoneImg(){
        return mMultiZoneImage;
    }

    
}
