/*
 * Plays a video through a LibVLC MediaPlayer drawn on a SurfaceView. It offers matching portrait
 * and landscape control overlays, touch gestures for seeking, volume and brightness, and a
 * multi-zone mode in which the controls report to the host's IPlayerCallback instead of driving
 * the local player. What to play lives in the fragment's arguments bundle: newInstance,
 * changeLocation, playLocation and enableMultiZoneMode write it, and load, run from onResume and
 * from those methods, reads it and starts playback or switches mode. LibVLC events reach
 * VideoPlayerEventHandler through the shared EventHandler, while mHandler runs the overlay timers,
 * the progress refresh and surface resizing. onPause saves the resume position and chosen subtitle
 * files to SharedPreferences, and load reads them back.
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
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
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

import androidx.fragment.app.Fragment;

import com.zendavel.playerlibrary.EventHandler;
import com.zendavel.playerlibrary.VlcMediaPlayerImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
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
 * Receives touches from the container view through onTouch and video layout changes from LibVLC
 * through onNewVideoLayout. The overridden methods from enableMultiZoneMode onward let callers
 * switch mode, location or state while the fragment is live.
 */
public class QnapPlayerFragment extends Fragment implements View.OnTouchListener, IPlayerFunc, IVLCVout.Callback,
        IVLCVout.OnNewVideoLayoutListener {

    public final static String TAG = "VLC/VideoPlayerActivity";

    /**
     * Display modes stored in mCurrentSize, in the order mSizeListener cycles through them.
     * changeSurfaceSize turns the chosen mode into surface and frame sizes, and SURFACE_BEST_FIT
     * (0) is the starting mode.
     */
    private final static int SURFACE_BEST_FIT = 0;
    private final static int SURFACE_FIT_HORIZONTAL = 1;
    private final static int SURFACE_FIT_VERTICAL = 2;
    private final static int SURFACE_FILL = 3;
    private final static int SURFACE_16_9 = 4;
    private final static int SURFACE_4_3 = 5;
    private final static int SURFACE_ORIGINAL = 6;
    private int mCurrentSize = 0;

    /**
     * State codes accepted by setPlayerState. Only PLAYING, PAUSED and IDLE change anything there;
     * the other values fall through its switch untouched.
     */
    public final static int PLAYER_STATE_NONE = 0;
    public final static int PLAYER_STATE_IDLE = 1;
    public final static int PLAYER_STATE_PLAYING = 2;
    public final static int PLAYER_STATE_PAUSED = 3;
    public final static int PLAYER_STATE_BUFFERING = 4;
    public final static int PLAYER_STATE_STOP = 5;

    // Large Controller Buttons
    private ImageButton mPlayPause;
    private ImageButton mBackward;
    private ImageButton mForward;
    private ImageButton mStop;
    private ImageButton mVolume;
    private ImageButton mSize;
    private ImageButton mLock;
    private ImageButton mAudioTrack;
    private ImageButton mMenu;
    private ImageButton mVolumnPlusBtn;
    private ImageView mMultiZoneImage = null;
    private ImageButton mSubtitle;
    private SurfaceView mSurface;
    private SurfaceHolder mSurfaceHolder;
    private FrameLayout mSurfaceFrame;
    private View mOverlayOption;
    private View mOverlayProgress;
    private View mOverlayHeader;

    // Large Controller Buttons (Landscape)
    private ImageButton mPlayPauseLand;
    private ImageButton mBackwardLand;
    private ImageButton mForwardLand;
    private ImageButton mStopLand;
    private ImageButton mMenuLand;
    private ImageButton mVolumnPlusBtnLand;

    private ViewGroup mPanelLayout;
    private ViewGroup mPanelLayoutLand;
    private View mOverlayOptionLand;
    private View mOverlayProgressLand;
    private View mOverlayHeaderLand;

    private TextView mTime;
    private TextView mLength;

    private TextView mInfo;
    private TextView mInfoLand;
    private TextView mTitle;
    private TextView mSysTime;
    private TextView mBattery;
    private TextView mTimeLand;
    private TextView mLengthLand;
    private TextView mTitleLand;
    private TextView mSysTimeLand;
    private TextView mBatteryLand;
    /**
     * True while a seek bar or volume bar is being dragged. canShowProgress then stops the
     * once-a-second progress refresh so it does not move the thumb under the finger.
     */
    private boolean mDragging;
    /**
     * Whether the overlay is shown. showOverlay and hideOverlay change view visibility only on a
     * transition, and taps toggle the overlay based on this flag.
     */
    private boolean mShowing;
    private SeekBar mSeekbar;
    private SeekBar mVolumnSeekbar;
    private SeekBar mSeekbarLand;
    private SeekBar mVolumnSeekbarLand;
    private ViewGroup mVolumnSeekBarOverlay;
    private ViewGroup mVolumnSeekBarOverlayLand;

    /**
     * Which gesture owns the current touch. ACTION_DOWN resets mTouchAction to TOUCH_NONE, and
     * each do*Touch method acts only while it is still NONE or already its own kind, so one drag
     * cannot switch from volume to seek halfway through.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_VOLUME = 1;
    private static final int TOUCH_BRIGHTNESS = 2;
    private static final int TOUCH_SEEK = 3;
    private int mTouchAction;
    // Volume
    private AudioManager mAudioManager;
    /**
     * Maximum STREAM_MUSIC index; it scales the volume gesture and is the maximum of the local
     * volume bars.
     */
    private int mAudioMax;
    // Handler messages
    private static final int FADE_OUT = 1;
    /**
     * The "what" codes handled by VideoPlayerHandler: hide the overlay, refresh progress, resize
     * the surface, and fade the info text.
     */
    private static final int SHOW_PROGRESS = 2;
    private static final int SURFACE_SIZE = 3;
    private static final int FADE_OUT_INFO = 4;
    /**
     * Delays in milliseconds: 4000 ms before auto-hide after the last interaction, and 3600000 ms
     * (one hour) while a bar is dragged, which keeps the overlay up until onStopTrackingTouch
     * calls showOverlay() again with the normal timeout.
     */
    private static final int OVERLAY_TIMEOUT = 4000;
    private static final int OVERLAY_INFINITE = 3600000;
    /**
     * Raw screen position and stream volume captured at ACTION_DOWN. Every move event measures its
     * offset from this origin, not from the previous event.
     */
    private float mTouchY, mTouchX, mVol;
    /**
     * Vertical range used to normalise volume and brightness drags. It is 0 until the first
     * unlocked touch sets it to the shorter screen side, and it is not recomputed afterwards, even
     * after a rotation.
     */
    private int mSurfaceYDisplayRange;

    // Playlist
    private MediaWrapperList mVLCMediaList = null;
    /**
     * Index in mVLCMediaList of the item to play or replay; -1 means none. load sets it to the
     * last index of a freshly built list, and changeLocation and playLocation reset it so the next
     * load builds a new list.
     */
    protected int savedIndexPosition = -1;
    /**
     * URI string of the current item, built by load from the "itemLocation" argument, or null when
     * there is none. It is also the key for MediaDatabase lookups and updates.
     */
    private String mLocation;

    // size of the video
    private int mVideoHeight;
    /**
     * Coded video size, visible area and sample aspect ratio (mSarNum:mSarDen) as reported for the
     * video. changeSurfaceSize reads all six, and they stay 0 until the first non-empty layout
     * arrives.
     */
    private int mVideoWidth;
    private int mVideoVisibleHeight;
    private int mVideoVisibleWidth;
    private int mSarNum;
    private int mSarDen;

    // Volume control
    private View    mVolumeCtrl;
    private ImageView mVolumeImg;
    /**
     * Preference flag. When it is false, every vertical drag goes to volume, on either half of the
     * screen.
     */
    private boolean mEnableBrightnessGesture;
    /**
     * Cleared by initBrightnessTouch, which seeds the window brightness from the system setting on
     * the first brightness drag only.
     */
    private boolean mIsFirstBrightnessGesture = true;
    /**
     * Screen orientation preference. lockScreen and unlockScreen change the requested orientation
     * only when it equals 4.
     */
    private int mScreenOrientation;

    /**
     * Both stay null if LibVLC fails to start in onCreateView. load and onPause check the player,
     * and updateOverlayPausePlay and setOverlayProgress check mLibVLC, before using them.
     */
    private LibVLC mLibVLC = null;
    private MediaPlayer mVLCMediaPlayer = null;

    /**
     * Holds one of the MultiZone* constants. In multi-zone mode it picks the play/pause icon and
     * tells setOverlayProgress whether itemTime and itemLength are shown (anything but
     * MultiZoneStop).
     */
    private int multiZoneStatus = 0;

    /**
     * Subtitle file paths picked through onActivityResult. onPause serializes the list into
     * preferences, and load merges the stored list back without duplicates.
     */
    private ArrayList<String> mSubtitleSelectedFiles = new ArrayList<String>();

    private boolean fullscreen = false;

    /**
     * Set by load from whether the arguments carry a MultiZoneParam. Most transport methods branch
     * on it to call playerCb instead of the local player.
     */
    private boolean isMultiZoneMode = false;
    private boolean mEnableJumpButtons;

    /**
     * Keys in the private "VlcSharedPreferences" file. VIDEO_RESUME_TIME holds milliseconds, with
     * -1 meaning no resume point; VIDEO_SUBTITLE_FILES holds a Base64 string of a serialized
     * ArrayList of paths, or null.
     */
    public static final String VIDEO_RESUME_TIME = "VideoResumeTime";
    public static final String VIDEO_SUBTITLE_FILES = "VideoSubtitleFiles";
    public static final String NAME = "VlcSharedPreferences";

    /**
     * Values for multiZoneStatus. MultiZonePlayEnd is set when the remote item reaches its length
     * or when videoOut is called.
     */
    private static final int MultiZoneStop = 0;
    private static final int MultiZonePlay = 1;
    private static final int MultiZonePause =2;
    private static final int MultiZonePlayEnd = 3;
    private PopupWindow mPopupWindow;
    /**
     * Broadcast action that, once received by mReceiver, finishes the host activity.
     */
    public static final String SLEEP_INTENT = "org.videolan.vlc.SleepIntent";
    /**
     * Popup width in dp, converted to pixels in onViewCreated.
     */
    private static final int mPopWindowWidth = 150;
    /**
     * The host activity, cast in onAttach. Transport actions in multi-zone mode and every player
     * event are forwarded to it.
     */
    private IPlayerCallback playerCb;

    /**
     * Root view inflated in onCreateView. The private findViewById searches only inside it, so
     * every view lookup has to happen after inflation.
     */
    private View view;
    private View expandFs;

    /**
     * Builds the fragment and links it with panel in both directions before any lifecycle call.
     * The defaults it stores (dontParse false, fromStart true, itemPosition 0) steer load to build
     * a one-item list from itemLocation and to skip the time saved in MediaDatabase.
     */
    public static QnapPlayerFragment newInstance(PlayerPanel panel, String itemLocation, String itemTitle, String[] qualityItem, int qualityIndex, MultiZoneParam param) {
        QnapPlayerFragment fragment = new QnapPlayerFragment();
        panel.setContainer(fragment);
        fragment.panel = panel;
        Bundle args = new Bundle();
        args.putString("itemLocation", itemLocation);
        args.putString("itemTitle", itemTitle);
        args.putBoolean("dontParse", false);
        args.putBoolean("fromStart", true);
        args.putInt("itemPosition", 0);
        args.putSerializable("multiZoneParam", param);
        args.putStringArray("qualityItem", qualityItem);
        args.putInt("qualityIndex", qualityIndex);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses a new DefaultPlayerPanel and no multi-zone parameter, so load starts in local mode.
     */
    public static QnapPlayerFragment newInstance(String itemLocation, String itemTitle, String[] qualityItem, int qualityIndex) {
        return newInstance(new DefaultPlayerPanel(), itemLocation, itemTitle, qualityItem, qualityIndex, null);
    }

    /**
     * Shortest form: no quality list and quality index 0, so the quality dialog shows only the
     * single default entry.
     */
    public static QnapPlayerFragment newInstance(String itemLocation, String itemTitle) {
        return newInstance(itemLocation, itemTitle, null, 0);
    }

    /*************
     * Events
     *************/
    @TargetApi(11)
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the player layout and binds the portrait and landscape copies of each control
        // to the same listeners. It then creates the LibVLC player and registers for broadcasts
        // and LibVLC events. Playback itself starts later, from load in onResume.
        Log.i(TAG, "onCreateView");
        view = inflater.inflate(R.layout.player, container, false);
        /* Services and miscellaneous */
        if (AndroidUtil.isHoneycombOrLater) {
            // Requests a surface resize again whenever the root view's bounds change, since
            // changeSurfaceSize sizes against the root view. setSurfaceSize ignores the call until
            // a video size is known.
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom)
                        setSurfaceSize(mVideoWidth, mVideoHeight, mVideoVisibleWidth, mVideoVisibleHeight, mSarNum, mSarDen);
                }
            });
        }
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        if(AndroidUtil.isICSOrLater) {
            view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if(getActivity() == null) return;
                    // mUiVisibility starts at -1, so the first callback is never skipped; a repeat
                    // of the last value is ignored.
                    if (visibility == mUiVisibility)
                        return;
                    setSurfaceSize(mVideoWidth, mVideoHeight, mVideoVisibleWidth, mVideoVisibleHeight, mSarNum, mSarDen);
                    // When the system bars come back while the overlay is hidden, the overlay is
                    // shown along with them.
                    if (visibility == View.SYSTEM_UI_FLAG_VISIBLE && !mShowing && !getActivity().isFinishing())
                        showOverlay();
                    mUiVisibility = visibility;
                }
            });
        }

        // Each orientation keeps its own overlay views. Most updates below write to both of the
        // pair, while showPanel toggles only the portrait panel.
        mPanelLayout = (ViewGroup) findViewById(R.id.panelLayout);
        mPanelLayoutLand = (ViewGroup) findViewById(R.id.panelLayout_land);
        mOverlayHeader = findViewById(R.id.player_overlay_header);
        mOverlayOption = findViewById(R.id.option_overlay);
        mOverlayProgress = findViewById(R.id.progress_overlay);
        mOverlayHeaderLand = findViewById(R.id.player_overlay_header_land);
        mOverlayOptionLand = findViewById(R.id.option_overlay_land);
        mOverlayProgressLand = findViewById(R.id.progress_overlay_land);

        /* header */
        mTitle = (TextView) findViewById(R.id.player_overlay_title);
        mSysTime = (TextView) findViewById(R.id.player_overlay_systime);
        mBattery = (TextView) findViewById(R.id.player_overlay_battery);

        mTitleLand = (TextView) findViewById(R.id.player_overlay_title_land);
        mSysTimeLand = (TextView) findViewById(R.id.player_overlay_systime_land);
        mBatteryLand = (TextView) findViewById(R.id.player_overlay_battery_land);

        /* progress */
        mTime = (TextView) findViewById(R.id.player_overlay_time);
        // Tapping either time label flips mDisplayRemainingTime between showing the total length
        // and showing the remaining time.
        mTime.setOnClickListener(mRemainingTimeListener);
        mLength = (TextView) findViewById(R.id.player_overlay_length);
        mLength.setOnClickListener(mRemainingTimeListener);
        mInfo = (TextView) findViewById(R.id.player_overlay_info);
        mTimeLand = (TextView) findViewById(R.id.player_overlay_time_land);
        mTimeLand.setOnClickListener(mRemainingTimeListener);
        mLengthLand = (TextView) findViewById(R.id.player_overlay_length_land);
        mLengthLand.setOnClickListener(mRemainingTimeListener);
        mInfoLand = (TextView) findViewById(R.id.player_overlay_info_land);

        /* Brightness */
        mEnableBrightnessGesture = preferences.getBoolean("enable_brightness_gesture", true);
        // Stored as a string preference and parsed here, with "4" as the default.
        mScreenOrientation = Integer.valueOf(preferences.getString("screen_orientation_value", "4" /*SCREEN_ORIENTATION_SENSOR*/));
        
        /* Jump buttons */
        mEnableJumpButtons = preferences.getBoolean("enable_jump_buttons", true);

        /* Option buttons */
        mPlayPause = (ImageButton) findViewById(R.id.player_overlay_play);
        mPlayPause.setOnClickListener(mPlayPauseListener);
        mBackward = (ImageButton) findViewById(R.id.player_overlay_backward);
        mBackward.setOnClickListener(mBackwardListener);
        mForward = (ImageButton) findViewById(R.id.player_overlay_forward);
        mForward.setOnClickListener(mForwardListener);
        mStop = (ImageButton) findViewById(R.id.player_overlay_stop);
        mStop.setOnClickListener(mStopListener);
        mVolume = (ImageButton) findViewById(R.id.player_volume_setting);
        mVolume.setOnClickListener(mVolumeSettingListener);
        mAudioTrack = (ImageButton)findViewById(R.id.player_overlay_audio);
        // The audio and subtitle buttons start hidden; setESTrackLists shows them once the Playing
        // event reports enough tracks.
        mAudioTrack.setVisibility(View.GONE);
        mSubtitle = (ImageButton)findViewById(R.id.player_overlay_subtitle);
        mSubtitle.setVisibility(View.GONE);
        mLock = (ImageButton)findViewById(R.id.lock_overlay_button);
        mLock.setOnClickListener(mLockListener);
        mSize = (ImageButton) findViewById(R.id.player_overlay_size);
        mSize.setOnClickListener(mSizeListener);

        // Both helpers build dialogs from separately inflated layouts. They must run before
        // onViewCreated measures popupView and before setESTrackLists and load reach the popup
        // rows.
        initAdvSetting();

        initVolumeCtrl();

        mMenu = (ImageButton) findViewById(R.id.player_overlay_adv_function);
        mMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdvancedOptions(v);
            }
        });
        mMenuLand = (ImageButton) findViewById(R.id.player_overlay_adv_function_land);
        mMenuLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdvancedOptions(v);
            }
        });

        /* Option buttons (Landscape) */
        mPlayPauseLand = (ImageButton) findViewById(R.id.player_overlay_play_land);
        mPlayPauseLand.setOnClickListener(mPlayPauseListener);
        mBackwardLand = (ImageButton) findViewById(R.id.player_overlay_backward_land);
        mBackwardLand.setOnClickListener(mBackwardListener);
        mForwardLand = (ImageButton) findViewById(R.id.player_overlay_forward_land);
        mForwardLand.setOnClickListener(mForwardListener);
        mStopLand = (ImageButton) findViewById(R.id.player_overlay_stop_land);
        mStopLand.setOnClickListener(mStopListener);

        /* Surface */
        mSurface = (SurfaceView) findViewById(R.id.player_surface);
        mSurfaceHolder = mSurface.getHolder();
        mSurfaceFrame = (FrameLayout) findViewById(R.id.player_surface_frame);

        preferences.getString("chroma_format", "");

        // mSurfaceCallback only logs the pixel format; sizing is driven by setSurfaceSize and
        // onNewVideoLayout.
        mSurfaceHolder.addCallback(mSurfaceCallback);
        
        // multiple-zone
        mMultiZoneImage = (ImageView) findViewById(R.id.player_overlay_multizone);
        // Only the portrait seek bar is found here. The portrait volume bar lives in the volume
        // dialog built by initVolumeCtrl, while the landscape volume bar is part of this layout.
        mSeekbar = (SeekBar) findViewById(R.id.player_overlay_seekbar);
        mSeekbar.setOnSeekBarChangeListener(mSeekListener);
        mVolumnSeekBarOverlay = (ViewGroup) findViewById(R.id.volumn_seekbar_overlay);
        mVolumnPlusBtn = (ImageButton) findViewById(R.id.volumn_plus);
        mVolumnPlusBtn.setOnClickListener(mVolumnPlusListener);
        mSeekbarLand = (SeekBar) findViewById(R.id.player_overlay_seekbar_land);
        mSeekbarLand.setOnSeekBarChangeListener(mSeekListener);
        mVolumnSeekBarOverlayLand = (ViewGroup) findViewById(R.id.volumn_seekbar_overlay_land);
        mVolumnSeekbarLand = (SeekBar) findViewById(R.id.volumn_seekBar_land);
        mVolumnSeekbarLand.setOnSeekBarChangeListener(mVolumnSeekListener);
        mVolumnPlusBtnLand = (ImageButton) findViewById(R.id.volumn_plus_land);
        mVolumnPlusBtnLand.setOnClickListener(mVolumnPlusListener);

        // mAudioMax becomes the upper end for both the volume gesture and the local volume bars.
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        mAudioMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Starts false so the first play() calls the player directly instead of replaying
        // savedIndexPosition.
        mEndReached = false;

        // Clears any resume point and subtitle list left by an earlier fragment, so a new view
        // does not resume a different item. onPause writes fresh values before the next onResume.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(VIDEO_RESUME_TIME, -1);
        editor.putString(VIDEO_SUBTITLE_FILES, null);
        // commit changes
        editor.commit();

        // Listen for battery changes and sleep requests
        IntentFilter batteryFilter = new IntentFilter();
        // One receiver handles both battery updates and the sleep request; it stays registered
        // until onDestroy, not onDestroyView.
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        batteryFilter.addAction(SLEEP_INTENT);
        getActivity().registerReceiver(mReceiver, batteryFilter);

        // If LibVLC cannot start, the view is returned early. The player stays null, no event
        // handler is registered and the container gets no touch listener, so load and onPause
        // return at their null checks.
        try {
            mLibVLC = VLCInstance.INSTANCE.get(getContext());
            mVLCMediaPlayer = new MediaPlayer(mLibVLC);
            mVLCMediaList = new MediaWrapperList();
        }
        catch (IllegalStateException e)
        {
            Log.d(TAG, "LibVLC initialisation failed");
            return view;
        }

        // Registers eventHandler with the shared EventHandler so LibVLC events reach
        // VideoPlayerEventHandler; onDestroy removes it.
        EventHandler.getInstance().addHandler(eventHandler);

        // The hardware volume keys now adjust STREAM_MUSIC, the same stream the gestures and
        // volume bars use.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        expandFs = findViewById(R.id.expandFs);

        // Touches come from the container passed in, not from the inflated view. onTouch returns
        // true for most events, so it keeps receiving the rest of each gesture.
        container.setOnTouchListener(this);

        return view;
    }

    /**
     * Looks up views inside the fragment's own root. view is null before onCreateView, so this
     * cannot be used earlier.
     */
    private View findViewById(int id) {
        return view.findViewById(id);
    }

    /**
     * Stops playback rather than pausing it, then records a resume point 5 s before the current
     * time. Example: length 600000 and time 250000 give 245000, while time 598000 is within 5 s of
     * the end and becomes 0. The point is saved only if it is not negative and the stream had
     * become seekable, so time 3000 gives -2000 and nothing is stored.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        if (mVLCMediaPlayer == null) return;

        long time = mVLCMediaPlayer.getTime();
        long length = mVLCMediaPlayer.getLength();
        //remove saved position if in the last 5 seconds
        if (length - time < 5000)
            time = 0;
        else
            time -= 5000; // go back 5 seconds
        // Because the player is stopped here, onResume's load restarts the item from
        // savedIndexPosition and then applies whichever resume point it finds.
        mVLCMediaPlayer.stop();
        mSurface.setKeepScreenOn(false);
        
        // The player is stopped even when the fragment is already detached; only the preference
        // writes need the activity.
        if(getActivity() == null) return;

        SharedPreferences.Editor editor = getActivity().getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();

        // Save position
        if (time >= 0 && mCanSeek) {
            // The database entry is updated only if it already exists. The preference value is
            // written either way, and load reads it when no database entry is found.
            if (MediaDatabase.getInstance(getContext()).mediaItemExists(Uri.parse(mLocation)))
                MediaDatabase.getInstance(getContext()).updateMedia(Uri.parse(mLocation), 2, time);
            editor.putLong(VIDEO_RESUME_TIME, time);
        }

        // Save selected subtitles
        String subtitleList_serialized = null;
        // Serializes the list with Java object serialization and stores it as Base64 text. If
        // serialization fails, the value stays null, and writing null removes any earlier list
        // from the preferences.
        if(mSubtitleSelectedFiles.size() > 0) {
            Log.d(TAG, "Saving selected subtitle files");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos;
            try {
                oos = new ObjectOutputStream(bos);
                oos.writeObject(mSubtitleSelectedFiles);
                oos.flush();
                subtitleList_serialized = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
            } catch (IOException e) {
            }
        }
        editor.putString(VIDEO_SUBTITLE_FILES, subtitleList_serialized);
        editor.commit();

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
    }

    /**
     * Unregisters the receiver and the LibVLC event handler, clears the playlist and detaches the
     * panel.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
               
        if(getActivity() != null)
        	getActivity().unregisterReceiver(mReceiver);

        EventHandler.getInstance().removeHandler(eventHandler);
        mAudioManager = null;
        if (mVLCMediaList != null)
            mVLCMediaList.clear();
        
        // Breaks the panel's back-reference set in newInstance or onAttach.
        panel.setContainer(null);
    }

    /**
     * load runs on every resume. The delayed check then pauses playback if the keyguard is still
     * up 500 ms later, so a resume behind the lock screen does not keep playing.
     */
    @Override
	public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");

        load();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null)
                    return;
                if (mVLCMediaPlayer != null && mVLCMediaPlayer.isPlaying()) {
                    KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
                    if(km.inKeyguardRestrictedInputMode()){
                        mVLCMediaPlayer.pause();
                    }
                }
            }
        }, 500);

        // Only logs the stored subtitle paths.
        if(mSubtitleSelectedFiles.size() > 0) {
            for(String path : mSubtitleSelectedFiles) {
                Log.i(TAG, "Adding user-selected subtitle " + path);
            }
        }
    }
    /**
     * Set by showPanel; dimStatusBar does nothing while it is false.
     */
    private boolean isShowPanel;

    /**
     * Appends the chosen subtitle file path. A null data string is only logged; the method returns
     * early only when the Intent or its Uri is null. The same path can be added twice here,
     * because load skips duplicates only when it merges the stored list back in.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(data == null) return;
        if(data.getDataString() == null) {
            Log.d(TAG, "Subtitle selection dialog was cancelled");
        }
        if(data.getData() == null) {
            return;
        }
        String subtitlesPath = data.getData().getPath();
    	mSubtitleSelectedFiles.add(subtitlesPath);
    }

    /**
     * computeSurfaceSize applies only in multi-zone mode. setSurfaceSize then queues a full resize
     * with the stored video size, which is skipped if no size is known yet.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        computeSurfaceSize();
        setSurfaceSize(mVideoWidth, mVideoHeight, mVideoVisibleWidth, mVideoVisibleHeight, mSarNum, mSarDen);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Store the video size and request a surface resize.
     */
    public void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den) {
        // A zero width or height leaves the stored size untouched. The resize is queued as
        // SURFACE_SIZE on mHandler, so changeSurfaceSize runs later from the handler's queue
        // instead of inside the calling callback.
        if (width * height == 0)
            return;

        // store video size
        mVideoHeight = height;
        mVideoWidth = width;
        mVideoVisibleHeight = visible_height;
        mVideoVisibleWidth  = visible_width;
        mSarNum = sar_num;
        mSarDen = sar_den;
        Message msg = mHandler.obtainMessage(SURFACE_SIZE);
        mHandler.sendMessage(msg);
    }

    /**
     * show/hide the overlay and handle gestures
     */
    @Override
	public boolean onTouch(View v, MotionEvent event) {

        // While locked, a touch-down only toggles the overlay and returns false, so the rest of
        // that gesture is not delivered here and no seek, volume or brightness change happens.
        if (mIsLocked) {
            // locked, only handle show/hide& ignore all actions
        	if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!mShowing) {
                    showOverlay();
                } else {
                    hideOverlay(true);
                }
            }
            return false;
        }

        DisplayMetrics screen = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(screen);

        // Computed lazily from the first unlocked touch as the shorter screen side, for example
        // 1080 on a 1920x1080 screen.
        if (mSurfaceYDisplayRange == 0)
            mSurfaceYDisplayRange = Math.min(screen.widthPixels, screen.heightPixels);

        float y_changed = event.getRawY() - mTouchY;
        float x_changed = event.getRawX() - mTouchX;
        // coef is |dy/dx| from the touch-down point: above 2 the drag counts as vertical, and at
        // 0.5 or below it can seek. With dx 0 the float division gives Infinity (vertical), or NaN
        // when dy is also 0, which fails every comparison.
        float coef = Math.abs (y_changed / x_changed);
        // Horizontal distance in centimetres: pixels divided by xdpi gives inches, times 2.54. For
        // example, 640 px at 320 dpi is 2 inches, or 5.08 cm.
        float xgesturesize = ((x_changed / screen.xdpi) * 2.54f) ;

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Audio
                mTouchY = event.getRawY();
                // The volume is captured once per gesture, so doVolumeTouch sets a level relative
                // to where the drag began.
                mVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mTouchAction = TOUCH_NONE;
                // Seek
                mTouchX = event.getRawX();
		return true;

            case MotionEvent.ACTION_MOVE:

                // Vertical drags on the right half go to volume and on the left half to
                // brightness, or to volume everywhere if the brightness gesture is off. A touch
                // exactly on the centre line, with brightness on, triggers neither. Both are sent
                // through panel.
                if (coef > 2) {
                // vertical movement -> volume & brightness
                    if (!mEnableBrightnessGesture || mTouchX > (screen.widthPixels / 2))
                    	panel.doVolumeTouch(y_changed);
                    if (mEnableBrightnessGesture && mTouchX < (screen.widthPixels / 2))
                        panel.doBrightnessTouch(y_changed);
                    showOverlay();
		}
                // Seek
                panel.doSeekTouch(coef, xgesturesize, false);
                // Every move also passes the horizontal size to panel.doSeekTouch with seek false;
                // in doSeekTouch that flag only previews the target time.
                return true;

            case MotionEvent.ACTION_UP:
                // A release with no gesture claimed acts as a tap and toggles the overlay. The
                // final call with seek true is what performs a horizontal seek.
                if (mTouchAction == TOUCH_NONE) {
                    if (!mShowing) {
                        showOverlay();
                    } else {
                        hideOverlay(true);
                    }
                }
                panel.doSeekTouch(coef, xgesturesize, true);
	}
        return true;
    }

    /**
     * Ignores drags steeper than 0.5, shorter than 1 cm, or on a stream not yet seekable, and
     * gives up if another gesture owns the touch.
     */
    protected void doSeekTouch(float coef, float gesturesize, boolean seek) {
        // No seek action if coef > 0.5 or gesturesize < 1cm
        if (coef > 0.5 || Math.abs(gesturesize) < 1 || !mCanSeek)
            return;

        if (mTouchAction != TOUCH_NONE && mTouchAction != TOUCH_SEEK)
            return;
        mTouchAction = TOUCH_SEEK;

        if (!mShowing)
            showOverlay();

        // Worked example for the formula below: a 4 cm drag gives 600000 × 0.5^4 + 3000 = 40500
        // ms, and a -2 cm drag gives -(600000 × 0.25^4 + 3000), about -5343 ms. The 3000 term
        // makes even the smallest accepted gesture (1 cm, about 3146 ms) jump more than 3 s.
        long length = mVLCMediaPlayer.getLength();
        long time = mVLCMediaPlayer.getTime();

        // Size of the jump grows with the fourth power of the gesture length, about 10 minutes for an 8cm gesture
        int jump = (int) (Math.signum(gesturesize) * ((600000 * Math.pow((gesturesize / 8), 4)) + 3000));

        // Adjust the jump
        if ((jump > 0) && ((time + jump) > length))
            jump = (int) (length - time);
        // The jump is clamped to the stream. At time 50000 of 60000, a 40500 ms jump becomes
        // 10000, and a backward jump past the start becomes -time.
        if ((jump < 0) && ((time + jump) < 0))
            jump = (int) -time;

        //Jump !
        if (seek && length > 0)
            mVLCMediaPlayer.setTime(jump + time);

        // With an unknown length (0 or less), nothing is set and the unseekable message is shown.
        // Otherwise the info line shows the signed jump and the target time.
        if (length > 0)
            //Show the jump's size
            showInfo(String.format("%s%s (%s)", jump >= 0 ? "+" : "",
                    Tools.millisToString(jump),
                    Tools.millisToString(time + jump)), 1000);
        else
            showInfo(R.string.unseekable_stream,1000);
    }

    /**
     * Example: range 1080, max 15 and a 216 px upward drag (y_changed -216) give delta -(-0.2 ×
     * 15) = 3, so the volume becomes the starting volume plus 3, clamped to 0..15. The gesture
     * claims TOUCH_VOLUME only once delta is non-zero, so a small vertical wobble does not block a
     * later seek.
     */
    protected void doVolumeTouch(float y_changed) {
        if(mTouchAction != TOUCH_NONE && mTouchAction != TOUCH_VOLUME)
            return;

        // Volume (Up or Down - Right side)
        int delta = -(int) ((y_changed / mSurfaceYDisplayRange) * mAudioMax );
        int vol = (int) Math.min(Math.max(mVol + delta, 0), mAudioMax);
        if (delta != 0) {
            // Flag 0 changes the level without the system volume panel; the info line shows the
            // new level instead.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
            mTouchAction = TOUCH_VOLUME;
            showInfo(getString(R.string.volume) + "\u00A0" + Integer.toString(vol), 1000);
        }
    }

    /**
     * Seeds the window brightness from the system setting, scaling 0..255 to 0..1 (128 gives about
     * 0.5), so the first drag starts from the current screen level rather than from the window's
     * default of -1, which means no override. If the setting is missing, it starts at 0.01.
     */
    private void initBrightnessTouch() {
        float brightnesstemp = 0.01f;
        try {
            brightnesstemp = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        if(getActivity() != null) {
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.screenBrightness = brightnesstemp;
            getActivity().getWindow().setAttributes(lp);
        }
        mIsFirstBrightnessGesture = false;
    }

    /**
     * Example: with range 1080, an upward offset of 540 px adds 0.035 per move event. The offset
     * is measured from touch-down but added to the current window brightness on each event, so the
     * level keeps changing while the finger stays away from its start. The result is clamped to
     * 0.01..1 and shown on a 0..15 scale, where 0.5 shows as 8.
     */
    protected void doBrightnessTouch(float y_changed) {
        if (mTouchAction != TOUCH_NONE && mTouchAction != TOUCH_BRIGHTNESS)
            return;
        // initBrightnessTouch runs before the claim so the first drag starts from the system
        // level.
        if (mIsFirstBrightnessGesture) initBrightnessTouch();
        mTouchAction = TOUCH_BRIGHTNESS;

        // Brightness change relative to the vertical movement
        float delta = - y_changed / mSurfaceYDisplayRange * 0.07f;
        if(getActivity() == null) return;
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.screenBrightness = Math.min(Math.max(lp.screenBrightness + delta, 0.01f), 1f);
        getActivity().getWindow().setAttributes(lp);

        showInfo(getString(R.string.brightness) + "\u00A0" + Math.round(lp.screenBrightness * 15), 1000);
    }

    /**
     * Relative local seek used by forward and backward. It is ignored while the length is unknown
     * or before the first PositionChanged event. The target is clamped at 0 but not at the length,
     * so time 4000 with delta -10000 seeks to 0.
     */
    public void seek(int delta) {
        // unseekable stream
        if(mVLCMediaPlayer.getLength() <= 0 || !mCanSeek) return;

        long position = mVLCMediaPlayer.getTime() + delta;
        if (position < 0) position = 0;
        mVLCMediaPlayer.setTime(position);
        showOverlay();
    }

    /**
     * show overlay
     */
    private void showOverlay() {
        // Uses the 4 s auto-hide.
        showOverlay(OVERLAY_TIMEOUT);
    }

    /**
     * show overlay with the specified timeout
     */
    private void showOverlay(int timeout) {
        // SHOW_PROGRESS is sent first so the labels refresh at once; its handler keeps re-posting
        // it while canShowProgress holds.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        // Views are made visible only on the hidden-to-shown transition. While locked, the play
        // buttons, action bar and navigation bar stay hidden and only the progress rows appear.
        if(!mShowing) {
            mShowing = true;
            if(!mIsLocked) {
                mPlayPause.setVisibility(View.VISIBLE);
                mPlayPauseLand.setVisibility(View.VISIBLE);
                playerCb.hideActionBar(false);
                dimStatusBar(false);
            }
            mOverlayProgress.setVisibility(View.VISIBLE);
            mOverlayProgressLand.setVisibility(View.VISIBLE);
        }
        
        // There is no auto-hide in multi-zone mode or while the host keeps the bar. Otherwise any
        // pending FADE_OUT is replaced, so each call restarts the countdown, and a timeout of 0
        // leaves the current countdown as it is.
        if(!isMultiZoneMode && !isControlBarKeep) {
        Message msg = mHandler.obtainMessage(FADE_OUT);
	        if (timeout != 0) {
	            mHandler.removeMessages(FADE_OUT);
	            mHandler.sendMessageDelayed(msg, timeout);
	        }
        }
        // The icon is refreshed on every call, not only when the overlay appears.
        updateOverlayPausePlay();
    }

    /**
     * hider overlay
     */
    private void hideOverlay(boolean fromUser) {
        // fromUser is false only when the FADE_OUT timer fires. In that case the progress rows and
        // play buttons fade out unless locked, while a user tap hides them at once.
        if(getActivity() == null) return;
        if (mShowing) {
            // Removing SHOW_PROGRESS ends the refresh loop while the overlay is hidden.
            mHandler.removeMessages(SHOW_PROGRESS);
            Log.i(TAG, "remove View!");
            if(!fromUser && !mIsLocked) {
                mOverlayProgress.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_out));
                mPlayPause.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_out));
                mOverlayProgressLand.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_out));
                mPlayPauseLand.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_out));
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
            // Hides the navigation bar and the host's action bar, then closes the settings popup
            // and the volume dialog, which onViewCreated and initVolumeCtrl must already have
            // created.
            dimStatusBar(true);

            playerCb.hideActionBar(true);
            mPopupWindow.dismiss();
            volumeDialog.dismiss();
        }
    }

    @TargetApi(16)
    private void dimStatusBar(boolean dim) {
        // Acts only when the panel is shown and the device has a navigation bar. On Jelly Bean and
        // later, the layout-stable flags keep the content from jumping as the bar hides, and
        // dimming adds HIDE_NAVIGATION.
        if(getActivity() == null) return;
        if(!isShowPanel) return;

        if(AndroidUtil.isHoneycombOrLater && AndroidDevices.hasNavBar) {
            int visibility = AndroidUtil.isJellyBeanOrLater
                    ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION : 0;
            mSurface.setSystemUiVisibility(visibility | (dim ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : 0));
        }
    }

    /**
     * update the overlay
     */
    private void updateOverlayPausePlay() {
        // In multi-zone mode the icon follows multiZoneStatus, showing pause only for
        // MultiZonePlay; in local mode it follows isPlaying. The landscape buttons use the "_l"
        // drawables.
        if(isMultiZoneMode) {
            mPlayPause.setBackgroundResource(multiZoneStatus == MultiZonePlay
                    ? R.drawable.btn_pause : R.drawable.btn_ic_play);
            mPlayPauseLand.setBackgroundResource(multiZoneStatus == MultiZonePlay
                    ? R.drawable.btn_pause_l : R.drawable.btn_ic_play_l);
        } else {
            if (mLibVLC == null) {
                return;
            }
            mPlayPause.setBackgroundResource(
                    mVLCMediaPlayer.isPlaying() ? R.drawable.btn_pause
                            : R.drawable.btn_ic_play);
            mPlayPauseLand.setBackgroundResource(
                    mVLCMediaPlayer.isPlaying() ? R.drawable.btn_pause_l
                            : R.drawable.btn_ic_play_l);
        }
    }

    /**
     * Update the overlay percentage and progress.
     * Called from the UI thread.
     */
    private int setOverlayProgress() {
        // Returns the current time in ms so VideoPlayerHandler can time the next refresh, or 0 if
        // LibVLC failed or the fragment is detached.
        if (mLibVLC == null) {
            // LibVLC could not be initialised
            return 0;
        }
        if(getActivity() == null) return 0;
        // -1 marks an unknown value. In multi-zone mode while stopped, both stay -1 and the time
        // and length labels keep their previous text.
        int time = -1, length = -1;
        if(isMultiZoneMode) {
            if(multiZoneStatus != MultiZoneStop) {
	            time = (int) mMultiZoneParam.itemTime;
	            length = (int) mMultiZoneParam.itemLength;
            }
        } else {
        	time = (int) mVLCMediaPlayer.getTime();
        	length = (int) mVLCMediaPlayer.getLength();
			// When the player reports a length of 0, the length stored in MediaDatabase for this
			// location is used if there is an entry.
			if (length == 0) {
				MediaWrapper mw = MediaDatabase.getInstance(getContext()).getMedia(Uri.parse(mLocation));
				if (mw != null)
					length = (int) mw.getLength();
			}
        }

        // Update all view elements
        mSeekbar.setMax(length);
        mSeekbar.setProgress(time);
        // Multi-zone volume uses a 0..100 scale held in mMultiZoneParam.volume. In local mode the
        // bar mirrors the STREAM_MUSIC index on 0..mAudioMax.
        if(isMultiZoneMode) {
            mVolumnSeekbar.setMax(100);
            mVolumnSeekbar.setProgress(mMultiZoneParam.volume);
        } else {
            mVolumnSeekbar.setMax(mAudioMax);
            mVolumnSeekbar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
        // Update System Time
        String time_format = DateFormat.getTimeFormat(getActivity()).format(new Date(
				System.currentTimeMillis()));
        mSysTime.setText(time_format);
        if (time >= 0) {
            mTime.setText(Tools.millisToString(time));
            mTimeLand.setText(Tools.millisToString(time));
        }
        if (length >= 0) {
            // In remaining-time mode, length 600000 and time 150000 show "- " followed by 450000
            // ms formatted. With length 0 the plain length is shown instead.
            mLength.setText(mDisplayRemainingTime && length > 0
                    ? "- " + Tools.millisToString(length - time)
                    : Tools.millisToString(length));
            mLengthLand.setText(mDisplayRemainingTime && length > 0
                    ? "- " + Tools.millisToString(length - time)
                    : Tools.millisToString(length));
        }

        mSeekbarLand.setMax(length);
        mSeekbarLand.setProgress(time);
        if(isMultiZoneMode) {
            mVolumnSeekbarLand.setMax(100);
            mVolumnSeekbarLand.setProgress(mMultiZoneParam.volume);
        } else {
            mVolumnSeekbarLand.setMax(mAudioMax);
            mVolumnSeekbarLand.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
        mSysTimeLand.setText(DateFormat.getTimeFormat(getActivity()).format(new Date(System.currentTimeMillis()))); 

        // This is the time shown; for a stopped multi-zone item it is -1.
        return time;
    }

    /**
     * Tracks to restore once playback starts, read from MediaDatabase in load and applied by
     * setESTracks. -1 and -2 mean nothing is pending; the subtitle field uses -2 because -1 is an
     * id the subtitle checks accept.
     */
    private int mLastAudioTrack = -1;
    private int mLastSpuTrack = -2;

    private void setESTracks() {
        // Each saved track is applied once and then reset, so a later Playing event does not
        // override a choice the user has made since.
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
     * Rebuilds the audio and subtitle maps when forced or not yet built, and the Playing event
     * always forces it. The audio button and row appear only with more than 2 audio tracks, the
     * subtitle ones with at least one.
     */
    private void setESTrackLists(boolean force) {
        if (mAudioTracksList == null || force) {
            mAudioTracksList = getTrackMap(mVLCMediaPlayer.getAudioTracks());
        	if (mVLCMediaPlayer.getAudioTracksCount() > 2) {
        		mAudioTrack.setOnClickListener(mAudioTrackListener);
        		mAudioTrack.setVisibility(View.VISIBLE);

        		mPopAudioLang.setOnClickListener(mAudioTrackListener);
        		mPopAudioLang.setVisibility(View.VISIBLE);
            }
        	else {
        		mAudioTrack.setVisibility(View.GONE);
        		mAudioTrack.setOnClickListener(null);

        		mPopAudioLang.setVisibility(View.GONE);
        		mPopAudioLang.setOnClickListener(null);
        	}
        }
        if (mSubtitleTracksList == null || force) {
            mSubtitleTracksList = getTrackMap(mVLCMediaPlayer.getSpuTracks());
            if (mVLCMediaPlayer.getSpuTracksCount() > 0) {
            	mSubtitle.setOnClickListener(mSubtitlesListener);
            	mSubtitle.setVisibility(View.VISIBLE);

            	mPopSubtitle.setOnClickListener(mSubtitlesListener);
                mPopSubtitle.setVisibility(View.VISIBLE);
            }
            else {
            	mSubtitle.setVisibility(View.GONE);
            	mSubtitle.setOnClickListener(null);

            	mPopSubtitle.setVisibility(View.GONE);
            	mPopSubtitle.setOnClickListener(null);
            }
        }

        // The quality row is rebound on every call. popupView is then measured again so popWidth
        // and popHeight follow the rows now visible.
        mPopQuality.setOnClickListener(mQualityListener);

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        popupView.measure(widthMeasureSpec, heightMeasureSpec);
        popWidth = popupView.getMeasuredWidth();
        popHeight = popupView.getMeasuredHeight();
    }

    /**
     * A LinkedHashMap keeps the player's track order, so dialog rows line up with iteration order.
     * A null array gives an empty map, and a repeated id keeps the last name.
     */
    private Map<Integer, String> getTrackMap(MediaPlayer.TrackDescription[] tracks) {
        Map<Integer, String> map = new LinkedHashMap<Integer, String>();
        if (tracks != null)
            for (MediaPlayer.TrackDescription t : tracks)
                map.put(t.id, t.name);
        return map;
    }

    /**
     * In multi-zone mode the host is asked to play and the status is set right after. In local
     * mode, after EndReached the saved item is started again through playIndex instead of calling
     * play() on the player.
     */
    public void play() {
        if(isMultiZoneMode) {
            playerCb.play();
            multiZoneStatus = MultiZonePlay;
        } else {
            if(mEndReached) {
            	mEndReached = false;
            	VlcMediaPlayerImpl.playIndex(this.getActivity(), this.mLibVLC, mVLCMediaPlayer, mVLCMediaList, savedIndexPosition);
            } else {
                mVLCMediaPlayer.play();
            }
        }
        // Keeps the screen on while playing; pause and stop clear it.
        mSurface.setKeepScreenOn(true);
    }

    public void pause() {
        if(isMultiZoneMode) {
            playerCb.pause();
            multiZoneStatus = MultiZonePause;
        } else {
            mVLCMediaPlayer.pause();
        }
        // Pause and stop show the overlay again so the controls stay reachable.
        showOverlay();
        mSurface.setKeepScreenOn(false);
    }

    public void stop() {
        if(isMultiZoneMode) {
            playerCb.stop();
            multiZoneStatus = MultiZoneStop;
        } else {
            mVLCMediaPlayer.stop();
        }
        showOverlay();
        mSurface.setKeepScreenOn(false);
    }

    public void forward() {
        if(isMultiZoneMode) {
            playerCb.forward();
        } else {
            // Multi-zone jumps are left to the host; local jumps are 10 s through seek, with
            // seek's checks.
            seek(10000);
        }
    }

    public void backward() {
        if(isMultiZoneMode) {
            playerCb.backward();
        } else {
            seek(-10000);
        }
    }

    /**
     * Set by endReached when a local item finishes. play() uses it to restart savedIndexPosition,
     * and handleVout skips its log message while it is set.
     */
    private boolean mEndReached;
    /**
     * False until the first PositionChanged event, or set at once in load for multi-zone items
     * with a location. Gesture seeks, the seek bars, the jump buttons and the onPause save all
     * depend on it.
     */
    private boolean mCanSeek;

    /**
     * Called only for local playback. With the one-item list that load builds, size 1 and index 0
     * differ, so the else branch runs and the next play() restarts the item. load runs again after
     * 1 s only when the index equals the list size.
     */
    private void endReached() {
        if (mVLCMediaList.size() == savedIndexPosition) {
            Log.d(TAG, "Found a video playlist, expanding it");
            eventHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    load();
                }
            }, 1000);
        } else {
            mEndReached = true;
        }
    }

    /**
     * The dialog cannot be cancelled; only its OK button, which passes the error to the host,
     * closes it.
     */
    private void encounteredError() {
        // Encountered Error, show a message dialog.
        if(getActivity() == null) return;
        new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(playerCb != null)
                                    playerCb.handlePlayError();
                            }
                        })
                .setTitle(R.string.encountered_error_title)
                .setMessage(R.string.encountered_error_message)
                .setCancelable(false)
                .create()
                .show();
    }

    private void handleVout(Message msg) {
        // Nothing changes in the player here; a vout count of 0 while not at the end is only
        // logged.
        if (msg.getData().getInt("data") == 0 && !mEndReached) {
        	// Video track lost, audio will play
        	Log.i(TAG, "Video track lost, switching to audio");
        }
    }

    /**
     * Sizes the surface and its frame to the chosen display mode, using the fragment's root view
     * as the display area and the stored video size.
     */
    private void changeSurfaceSize() {
        if(getView() == null)
        	return;

        int sw = getView().getWidth();
        int sh = getView().getHeight();
        Log.e(TAG, "sw, sh: "+sw+", "+sh);

        // sanity check
        if(mVLCMediaPlayer != null) {
            // LibVLC's vout is given the root view's size before the computation below.
            final IVLCVout vlcVout = mVLCMediaPlayer.getVLCVout();
            if (vlcVout != null)
                vlcVout.setWindowSize(sw, sh);
        }

        double dw = sw, dh = sh;

        final boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // If the view's width and height disagree with the configuration's orientation, for
        // example 1920x1080 while the configuration says portrait, they are swapped so the math
        // uses 1080x1920.
        if (sw > sh && isPortrait || sw < sh && !isPortrait) {
            dw = sh;
            dh = sw;
        }

        // sanity check
        if (dw * dh == 0 || mVideoWidth * mVideoHeight == 0) {
            // Returns before sizing when either the view or the video has zero area, leaving the
            // previous layout params in place.
            Log.e(TAG, "Invalid surface size");
            return;
        }


        Log.e(TAG, "mVideoWidth, mVideoHeight: "+mVideoWidth+", "+mVideoHeight);

        // compute the aspect ratio
        double ar, vw;
        // The sample aspect ratio is applied to the visible width. Example: visible 720x576 with
        // SAR 16:15 gives vw 768 and ar 768/576, about 1.333; with SAR 1:1, ar is simply 720/576 =
        // 1.25.
        double density = (double) mSarNum / (double) mSarDen;
        if (density == 1.0) {
            /* No indication about the density, assuming 1:1 */
            vw = mVideoVisibleWidth;
            ar = (double) mVideoVisibleWidth / (double) mVideoVisibleHeight;
        } else {
            /* Use the specified aspect ratio */
            vw = mVideoVisibleWidth * density;
            ar = vw / mVideoVisibleHeight;
        }

        Log.e(TAG, "mVideoVisibleWidth, mVideoVisibleHeight, ar: "+mVideoVisibleWidth+", "+mVideoVisibleHeight+", "+ar);

        // compute the display aspect ratio
        double dar = dw / dh;

        // Best-fit example: a 1920x1080 area (dar about 1.778) and a 1.333 video give dar > ar, so
        // dw = 1080 × 1.333 = 1440 and the video shows at 1440x1080 with bars at the sides. Fit
        // horizontal and fit vertical fix one side and may overflow the other, which the frame
        // then crops; fill keeps the area as it is.
        switch (mCurrentSize) {
            case SURFACE_BEST_FIT:
            	if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_FIT_HORIZONTAL:
                dh = dw / ar;
                break;
            case SURFACE_FIT_VERTICAL:
                dw = dh * ar;
                break;
            case SURFACE_FILL:
                break;
            // The 16:9 and 4:3 modes replace the video's ratio with a fixed one and then fit the
            // same way as best fit.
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
            // Original uses the visible size, SAR-corrected, with no scaling to the screen.
            case SURFACE_ORIGINAL:
                dh = mVideoVisibleHeight;
                dw = vw;
                break;
        }

        // set display size
        int width = (int) Math.ceil(dw * mVideoWidth / mVideoVisibleWidth);
        // The surface is enlarged by the ratio of coded to visible size so that only the visible
        // part fills dw by dh. Example: coded 1920x1088, visible 1920x1080 and dh 1080 give height
        // ceil(1080 × 1088 / 1080) = 1088; the frame, floored to 1080, cuts off the extra 8 px.
        int height = (int) Math.ceil(dh * mVideoHeight / mVideoVisibleHeight);

        // The surface buffer takes the coded video size, and the view's layout size below scales
        // it on screen.
        mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
        lp.width = width;
        lp.height = height;
        mSurface.setLayoutParams(lp);
        Log.e(TAG, "mSurface LayoutParams: "+lp.width+", "+lp.height);

        // set frame size (crop if necessary)
        lp = mSurfaceFrame.getLayoutParams();
        // The frame uses floor while the surface uses ceil, so when the coded size is at least the
        // visible size, the surface is never smaller than the frame that clips it.
        lp.width = (int) Math.floor(dw);
        lp.height = (int) Math.floor(dh);
        mSurfaceFrame.setLayoutParams(lp);
        Log.e(TAG, "mSurfaceFrame LayoutParams: "+lp.width+", "+lp.height);

        mSurface.invalidate();
    }

    /**
     * Toggled by mLockListener; while set, onTouch only shows or hides the overlay.
     */
    private boolean mIsLocked = false;
    /**
     * Toggled by tapping a time label; setOverlayProgress then shows "- remaining" instead of the
     * total length.
     */
    private boolean mDisplayRemainingTime = false;
    /**
     * Last system UI visibility seen, starting at -1 so the first real value always differs.
     */
    private int mUiVisibility = -1;

    /**
     * Track id to name, rebuilt on each Playing event. The *SeletedItem fields hold the row picked
     * in an open dialog until OK reads it.
     */
    private Map<Integer, String> mAudioTracksList;
    private int mAudioTrackSeletedItem;
    private Map<Integer, String> mSubtitleTracksList;
    private int mSubtitleSeletedItem;

    /**
     * Rows inside popupView, the content of the settings dialog. Their visibility and listeners
     * are set by setESTrackLists, load and enableMultiZoneMode.
     */
    private View mPopAudioLang;
    private View mPopSubtitle;
    private View mPopQuality;
    private AlertDialog advDialog;
    private View popupView;
    private int popWidth;
    private int popHeight;
    /**
     * Volume dialog, replaced by updateVolumeCtrl each time it is opened in multi-zone mode.
     */
    private AlertDialog volumeDialog;

    /**
     * Set through showControlBarLayout; while it is true, showOverlay schedules no auto-hide.
     */
    private boolean isControlBarKeep = false;

    public void showAdvancedOptions(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        advDialog.show();
    }

    /**
     * Inflates the settings rows with no parent and wraps them in a dialog that closes on an
     * outside touch. The rows get their listeners later, once the tracks and mode are known.
     */
    private void initAdvSetting() {

        popupView = getActivity().getLayoutInflater().inflate(R.layout.adv_setting, null);

        mPopQuality = popupView.findViewById(R.id.quality_layout);
        mPopSubtitle = popupView.findViewById(R.id.subtitle_layout);
        mPopAudioLang = popupView.findViewById(R.id.audio_layout);

        advDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.qbu_settings)
                .setView(popupView)
                .create();
        advDialog.setCanceledOnTouchOutside(true);
        advDialog.setOwnerActivity(getActivity());
    }

    /**
     * mVolumnSeekbar belongs to this dialog, not to the player layout, which is why lockScreen and
     * setOverlayProgress can still reach it while the dialog is closed.
     */
    private void initVolumeCtrl() {

        mVolumeCtrl = getActivity().getLayoutInflater().inflate(R.layout.volume_ctrl, null);
        mVolumeImg = (ImageView) mVolumeCtrl.findViewById(R.id.volume_img);
        mVolumnSeekbar = (SeekBar) mVolumeCtrl.findViewById(R.id.volumeSeekBar);
        mVolumnSeekbar.setOnSeekBarChangeListener(mVolumnSeekListener);

        volumeDialog = new AlertDialog.Builder(getActivity())
                .setView(mVolumeCtrl)
                .create();
        volumeDialog.setCanceledOnTouchOutside(true);
        volumeDialog.setOwnerActivity(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // popupView is measured without limits to learn its natural size. The PopupWindow is then
        // created 150 dp wide and focusable, with an empty bitmap drawable as background, and
        // closes on outside touches.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        popupView.measure(widthMeasureSpec, heightMeasureSpec);
        popWidth = popupView.getMeasuredWidth();
        popHeight = popupView.getMeasuredHeight();

        final int popWidth = UiTools.convertDpToPx(getContext(), mPopWindowWidth);
        mPopupWindow = new PopupWindow(popupView, popWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap)null));
    }

     /**
      * Shared Cancel action for the selection dialogs: it closes the dialog and discards the row
      * picked.
      */
     DialogInterface.OnClickListener dlgCancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();
        }
    };

    /**
     * Toggles the slide-out volume bars. The target is read from the portrait overlay and applied
     * to both when the animation ends, so a slide-out stays visible while it plays; the same
     * Animation object is started on both views.
     */
    private final View.OnClickListener mVolumnPlusListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int toVisible = mVolumnSeekBarOverlay.getVisibility()
                    == View.VISIBLE ? View.GONE : View.VISIBLE;
            Animation fadeAnimation = toVisible == View.VISIBLE
                    ? AnimationUtils.makeInAnimation(QnapPlayerFragment.this.getActivity(), false)
                    : AnimationUtils.makeOutAnimation(QnapPlayerFragment.this.getActivity(), true);
            fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mVolumnSeekBarOverlay.setVisibility(toVisible);
                    mVolumnSeekBarOverlayLand.setVisibility(toVisible);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mVolumnSeekBarOverlay.startAnimation(fadeAnimation);
            mVolumnSeekBarOverlayLand.startAnimation(fadeAnimation);
        }
    };

    /**
     * Volume bar listener shared by the dialog bar and the landscape bar, with the overlay kept up
     * for an hour while dragging. In local mode each change sets STREAM_MUSIC at once; in
     * multi-zone mode the value is only stored in mMultiZoneParam.volume and sent to the host on
     * release.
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
            if(fromUser) {
            	if (isMultiZoneMode)
                    mMultiZoneParam.volume =  progress;
                else
	            	mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
            // The icon also updates for programmatic changes, such as when setOverlayProgress
            // refreshes the bar.
            mVolumeImg.setImageResource(progress > 0 ? R.drawable.ic_audio_vol_am : R.drawable.ic_audio_vol_mute_am);
        }
    };

    /**
     * Quality picker built from mQualityItem, or from one default label when there is none, with
     * mQualityIndex preselected. OK stores the choice in the arguments, so a later load keeps it,
     * and passes the index and current time to the host; Cancel leaves mQualityIndex unchanged.
     */
    private final View.OnClickListener mQualityListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            advDialog.dismiss();
            mPopupWindow.dismiss();

            final String[] items;
            if(mQualityItem != null)
                items = new String[mQualityItem.length];
            else {
                items = new String[1];
                items[0] = getActivity().getString(R.string.quality_default);
            }
            int i = 0;

            int selectedPos = mQualitySelectedItem = mQualityIndex;

            if(mQualityItem != null)
                for(String itemSelect : mQualityItem) {
                    items[i] = itemSelect;
                    i++;
                }

            if(getActivity() == null) {
    			return;
    		}
            
            qualityDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.quality)
            .setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The time is read when OK is pressed, not when the dialog opened, so
                            // playback during the dialog is counted.
                            long time = isMultiZoneMode ? mMultiZoneParam.itemTime : mVLCMediaPlayer.getTime();
                            mQualityIndex = mQualitySelectedItem;
                            getBundle().putInt("qualityIndex", mQualityIndex);
                            playerCb.onSelectQualityItem(mQualityIndex, time);
                        }
                    })
            .setNegativeButton(R.string.cancel, dlgCancelListener)
            .setSingleChoiceItems(items, selectedPos, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int listPos) {
                    mQualitySelectedItem = listPos;
                }
            }).create();
            qualityDialog.setCanceledOnTouchOutside(true);
            qualityDialog.setOwnerActivity(getActivity());
            qualityDialog.show();
        } 
    };

    /**
     * Kept in a field so dismissAllSettingDlg can close it.
     */
    private AlertDialog qualityDialog = null;

    /**
     * Rows follow the map order, and the row whose id matches the playing track is preselected. On
     * OK, the chosen row's name is matched back to the first id with that name, so two tracks with
     * the same name resolve to the first. The id is stored in MediaDatabase and applied to the
     * player.
     */
    private final View.OnClickListener mAudioTrackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            mPopupWindow.dismiss();
            advDialog.dismiss();
            String[] arrList = new String[mAudioTracksList.size()];
            int i = 0;

            int selectedPos = 0;
            for(Iterator<Map.Entry<Integer, String>> it = mAudioTracksList.entrySet().iterator(); it.hasNext();) {
            	Map.Entry<Integer, String> e = it.next();
            	arrList[i] = e.getValue();
                if(e.getKey() == mVLCMediaPlayer.getAudioTrack())
                	selectedPos = i;
                i++;
            }
            
            final String[] items = arrList;
            
            if(getActivity() == null) {
    			return;
    		}
            
            mAudioTrackSeletedItem = selectedPos;
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.track_audio)
            .setPositiveButton(R.string.ok, 
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int newTrackId = -1;
                            for(Iterator<Map.Entry<Integer, String>> it = mAudioTracksList.entrySet().iterator(); it.hasNext();) {
                            	Map.Entry<Integer, String> e = it.next();
                                if (items[mAudioTrackSeletedItem].equals(e.getValue())) {
                                	newTrackId = e.getKey();
                                    break;
                                }
                            }
                                
                            // -1 remains only if no name matched, and then nothing changes.
                            if (newTrackId < 0)
                                return;

                             MediaDatabase.getInstance(getContext()).updateMedia(Uri.parse(mLocation), 14, newTrackId);
                             mVLCMediaPlayer.setAudioTrack(newTrackId);
                        }
            	}).setNegativeButton(R.string.cancel, dlgCancelListener)
                .setSingleChoiceItems(items, selectedPos, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int listPos) {
                        mAudioTrackSeletedItem = listPos;
                    }
            	}).create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.setOwnerActivity(getActivity());
                dialog.show();
        } 
    };

    /**
     * The quality labels and the index in use come from the arguments in load.
     * mQualitySelectedItem holds the row picked in the open dialog.
     */
    private String[] mQualityItem;
    private int mQualitySelectedItem;
    private int mQualityIndex;

    /**
     * Same flow as the audio picker, except that the not-found value is -2, so an id of -1 passes
     * the check and is applied.
     */
    private final View.OnClickListener mSubtitlesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            mPopupWindow.dismiss();
            advDialog.dismiss();

            String[] arrList = new String[mSubtitleTracksList.size()];
            int i = 0;

            int selectedPos = 0;
            for(Iterator<Map.Entry<Integer, String>> it = mSubtitleTracksList.entrySet().iterator(); it.hasNext();) {
            	Map.Entry<Integer, String> e = it.next();
            	arrList[i] = e.getValue();
                if(e.getKey() == mVLCMediaPlayer.getSpuTrack())
                    selectedPos = i;
                i++;
            }
            
            final String[] items = arrList;
            
            if(getActivity() == null) 
    			return;
            
            mSubtitleSeletedItem = selectedPos;
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.track_text)
            .setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int newTrackId = -2;
                            for(Iterator<Map.Entry<Integer, String>> it = mSubtitleTracksList.entrySet().iterator(); it.hasNext();) {
                            	Map.Entry<Integer, String> e = it.next();
                                if (items[mSubtitleSeletedItem].equals(e.getValue())) {
                                	newTrackId = e.getKey();
                                    break;
                                }
                            }
                                
                            if (newTrackId < -1)
                                return;
                                
                            MediaDatabase.getInstance(getContext()).updateMedia(Uri.parse(mLocation), 15, newTrackId);
                            mVLCMediaPlayer.setSpuTrack(newTrackId);
                        }
            	}).setNegativeButton(R.string.cancel, dlgCancelListener)
                .setSingleChoiceItems(items, selectedPos, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int listPos) {
                        mSubtitleSeletedItem = listPos;
                    }
            	}).create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.setOwnerActivity(getActivity());
                dialog.show();
        } 
    }; 

    /**
     * Chooses play or pause from multiZoneStatus or from the local player, and routes the action
     * through panel.
     */
    private final View.OnClickListener mPlayPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isMultiZoneMode) {
                if (multiZoneStatus == MultiZonePlay)
                    panel.pause();
                else
                    panel.play();
            } else if (mVLCMediaPlayer.isPlaying()) {
                panel.pause();
            } else {
                panel.play();
            }
            showOverlay();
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

    /**
     * Toggles the rotation and control lock; lockScreen and unlockScreen do the work.
     */
    private final View.OnClickListener mLockListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mIsLocked) {
                mIsLocked = false;
                unlockScreen();
            } else {
                mIsLocked = true;
                lockScreen();
            }
        }
    };

    /**
     * Steps through the seven display modes and wraps after SURFACE_ORIGINAL (6 becomes 0). The
     * surface is resized at once, and the mode name is shown for 1 s.
     */
    private final View.OnClickListener mSizeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCurrentSize < SURFACE_ORIGINAL) {
                mCurrentSize++;
            } else {
                mCurrentSize = 0;
            }
            changeSurfaceSize();
            switch (mCurrentSize) {
                case SURFACE_BEST_FIT:
                    showInfo(R.string.surface_best_fit, 1000);
                    break;
                case SURFACE_FIT_HORIZONTAL:
                    showInfo(R.string.surface_fit_horizontal, 1000);
                    break;
                case SURFACE_FIT_VERTICAL:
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

    private final View.OnClickListener mRemainingTimeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The refresh that showOverlay triggers redraws the labels in the new form.
            mDisplayRemainingTime = !mDisplayRemainingTime;
            showOverlay();
        }
    };

    /**
     * log the pixel format of the surface
     */
    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        // Only logs the surface's pixel format.
        @Override
        public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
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
        public void surfaceCreated(SurfaceHolder holder) {
        }
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    };

    /**
     * show a short info message, override the last info message
     */
    private void showInfo(String text, int duration) {
        // Replaces any message already shown and restarts the fade: a pending FADE_OUT_INFO is
        // removed before a new one is posted for duration ms.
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
     * Shows text with no timer and cancels any pending fade, so it stays until hideInfo. The seek
     * bar uses it during a drag.
     */
    private void showInfo(String text) {
        mInfo.setVisibility(View.VISIBLE);
        mInfo.setText(text);
        mInfoLand.setVisibility(View.VISIBLE);
        mInfoLand.setText(text);

        mHandler.removeMessages(FADE_OUT_INFO);
    }

    /**
     * Posts a fade without removing earlier ones, so an earlier, shorter fade can still fire
     * first.
     */
    private void hideInfo(int delay) {
        mHandler.sendEmptyMessageDelayed(FADE_OUT_INFO, delay);
    }

    private void hideInfo() {
        hideInfo(0);
    }

    /**
     * Only a visible label is animated, but both are set INVISIBLE, so repeated calls just leave
     * them hidden.
     */
    private void fadeOutInfo() {
        if(getActivity() == null) return;
        if (mInfo.getVisibility() == View.VISIBLE) {
            mInfo.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    android.R.anim.fade_out));
        }
        mInfo.setVisibility(View.INVISIBLE);
        if (mInfoLand.getVisibility() == View.VISIBLE) {
            mInfoLand.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    android.R.anim.fade_out));
        }
        mInfoLand.setVisibility(View.INVISIBLE);
    }

    /**
     * Handle libvlc asynchronous events
     */
    private final Handler eventHandler = new VideoPlayerEventHandler(this);

    /**
     * Stores the layout the same way as setSurfaceSize but resizes at once instead of through
     * mHandler; a zero area is ignored.
     */
    @Override
    public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        if (width * height == 0)
            return;
        // store video size
        mVideoWidth = width;
        mVideoHeight = height;
        mVideoVisibleWidth  = visibleWidth;
        mVideoVisibleHeight = visibleHeight;
        mSarNum = sarNum;
        mSarDen = sarDen;
        changeSurfaceSize();

        Log.d("DevTest", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
    }

    @Override
	public void onSurfacesCreated(IVLCVout vout) {
	}

	@Override
	public void onSurfacesDestroyed(IVLCVout vout) {
	}

    /**
     * Dispatches events read from the "event" entry of each message's data. getOwner() may return
     * null, and then the message is dropped. Every event, handled or not, ends by refreshing the
     * play/pause icon. This handler also receives the EndReached messages posted by
     * updateMultiZonePlayTime and videoOut, and the delayed reload from endReached.
     */
    private static class VideoPlayerEventHandler extends WeakHandler<QnapPlayerFragment> {
        public VideoPlayerEventHandler(QnapPlayerFragment context) {
            super(context);
        }

        @Override
        public void handleMessage(Message msg) {
            QnapPlayerFragment activity = getOwner();
            if(activity == null) return;

            switch (msg.getData().getInt("event")) {
                case MediaPlayer.Event.Playing:
                    Log.i(TAG, "MediaPlayerPlaying");
                    activity.showOverlay();
                    // The track lists are rebuilt with force on every Playing event, before
                    // setESTracks applies the tracks restored from the database.
                    activity.setESTrackLists(true);
                    activity.setESTracks();

                    activity.playerCb.onPlayerPlay();
                    break;
                case MediaPlayer.Event.Paused:
                    Log.i(TAG, "MediaPlayerPaused");

                    activity.playerCb.onPlayerPause();
                    break;
                case MediaPlayer.Event.Stopped:
                    Log.i(TAG, "MediaPlayerStopped");

                    activity.playerCb.onPlayerStop();
                    // A black background covers the last frame while stopped, and PositionChanged
                    // clears it.
                    activity.mSurface.setBackgroundColor(Color.BLACK);
                    break;
                case MediaPlayer.Event.EndReached:
                    Log.i(TAG, "MediaPlayerEndReached");

                    // In multi-zone mode the local end handling is skipped, but the host is still
                    // told.
                    if(!activity.isMultiZoneMode)
                        activity.endReached();

                    activity.playerCb.onPlayerEnd();
                    break;
                case MediaPlayer.Event.Vout:
                	Log.i(TAG, "MediaPlayerVout");
                	activity.handleVout(msg);
                    activity.playerCb.onVideoOut();
                    break;
                case MediaPlayer.Event.EncounteredError:
                    Log.i(TAG, "MediaPlayerEncounteredError");
                    activity.encounteredError();
                    activity.playerCb.encounterError();
                    break;
                case MediaPlayer.Event.PositionChanged:
                    // A PositionChanged event turns seeking on for the current item and removes the black
                    // background set when the player stops.
                    if(!activity.mCanSeek) {
                        activity.mCanSeek = true;
                    }
                    activity.mSurface.setBackgroundResource(0);
                    break;
                // Unknown events are logged in hex.
                default:
                    Log.e(TAG, String.format("Event not handled (0x%x)", msg.getData().getInt("event")));
                    break;
            }
            activity.updateOverlayPausePlay();
        }
    }

    /**
     * Returns null once the fragment is detached.
     */
    private ContentResolver getContentResolver() {
        if(getActivity() == null) return null;
        return getActivity().getContentResolver();
    }

    /**
     * The arguments bundle is the single record of what to play. load reads it, and the quality,
     * multi-zone and location methods write to it.
     */
    private Bundle getBundle() {
        return getArguments();
    }

    /**
     * update the battery level and finish on sleep requests
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Battery colour is green at 50 and above, yellow from 30 to 49 and red below 30; for
        // example, level 42 shows "42%" in yellow. The EXTRA_LEVEL value is printed with a percent
        // sign, and a missing extra reads as 0.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
            	int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            	if (batteryLevel >= 50) {
            	    mBattery.setTextColor(0xFF00FF00);
                    mBatteryLand.setTextColor(0xFF00FF00);
            	} else if (batteryLevel >= 30) {
            	    mBattery.setTextColor(0xFFFFFF00);
                    mBatteryLand.setTextColor(0xFFFFFF00);
            	} else {
            	    mBattery.setTextColor(0xFFFF0000);
                    mBatteryLand.setTextColor(0xFFFF0000);
            	}

            	mBattery.setText(String.format("%d%%", batteryLevel));
                mBatteryLand.setText(String.format("%d%%", batteryLevel));
            } else if(action.equalsIgnoreCase(SLEEP_INTENT)) {
            	if(getActivity() == null) return;
                getActivity().finish();
            }
        }
    };

    /**
     * Handle overlay, progress, surface size and info messages
     */
    private final Handler mHandler = new VideoPlayerHandler(this);

    /**
     * Runs overlay timing for the fragment. getOwner() may return null, and then the message is
     * ignored.
     */
    private static class VideoPlayerHandler extends WeakHandler<QnapPlayerFragment> {
        public VideoPlayerHandler(QnapPlayerFragment context) {
            super(context);
        }

        @Override
        public void handleMessage(Message msg) {
            QnapPlayerFragment activity = getOwner();
            if(activity == null) return;

            switch (msg.what) {
                case FADE_OUT:
                    activity.hideOverlay(false);
                    break;
                case SHOW_PROGRESS:
                    int pos = activity.setOverlayProgress();
                    if (activity.canShowProgress()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // Re-posts aligned to the next whole second of playback. At 12345 ms the
                        // delay is 1000 - 345 = 655 ms, so the next update lands at 13000. With
                        // pos -1, Java's remainder is -1 and the delay becomes 1001 ms.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
                case SURFACE_SIZE:
                    activity.changeSurfaceSize();
                    break;
                case FADE_OUT_INFO:
                    activity.fadeOutInfo();
                    break;
            }
        }
    }

    /**
     * Also requires the local player to be playing. In multi-zone mode load pauses that player, so
     * the loop stops after one refresh and updateMultiZonePlayTime drives the updates instead.
     */
    private boolean canShowProgress() {
        return !mDragging && mShowing
                && mVLCMediaPlayer.isPlaying();
    }

    /**
     * Lock screen rotation
     */
    private void lockScreen() {
    	// The orientation is locked only when the preference is 4 and the platform is API 18 or
    	// later, where SCREEN_ORIENTATION_LOCKED exists. The time labels, seek bars, volume bars
    	// and settings buttons are disabled, and the overlay is hidden at once.
    	if(getActivity() != null && mScreenOrientation == 4
                && Build.VERSION.SDK_INT >= 18){  //SCREEN_ORIENTATION_LOCK && API >= 18
        	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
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

    private void unlockScreen() {
    	// Returns to sensor-driven rotation under the same preference check, without the API test,
    	// and enables the controls again.
    	if(getActivity() != null && mScreenOrientation == 4){
        	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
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
        // force the overlay to be shown again
        mShowing = false;
        showOverlay();
    }

    /**
     * Handle Seek Listener
     */
    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        // Seek bar listener for both orientations. During a drag the overlay stays up and each
        // user change seeks the local player at once; in multi-zone mode only itemTime changes,
        // and the host gets one seek on release.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mDragging = true;
            showOverlay(OVERLAY_INFINITE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if(isMultiZoneMode)
                playerCb.seek(seekBar.getProgress());

            mDragging = false;
            showOverlay();
            hideInfo();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // User changes are ignored until mCanSeek is set. Programmatic updates from
            // setOverlayProgress arrive with fromUser false and are skipped too.
            if(fromUser && mCanSeek){
                if(isMultiZoneMode)
                    mMultiZoneParam.itemTime = progress;
                else
                    mVLCMediaPlayer.setTime(progress);

                setOverlayProgress();
                mTime.setText(Tools.millisToString(progress));
                mTimeLand.setText(Tools.millisToString(progress));
                // The target time stays on screen with no fade until onStopTrackingTouch calls
                // hideInfo.
                showInfo(Tools.millisToString(progress));
            }
        }
    };

    /**
     * Reads the display rotation by reflection on API 8 and later, returning 0 (ROTATION_0) on any
     * failure; older versions use getOrientation.
     */
    private int getScreenRotation(){
    	if(getActivity() == null) return 0;
        final WindowManager wm = (WindowManager) getActivity()
        		.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= 8){
            try {
                Method m = display.getClass().getDeclaredMethod("getRotation");
                return (Integer) m.invoke(display);
            } catch (Exception e) {
                return 0;
            }
        } else {
            return display.getOrientation();
        }
    }

    @TargetApi(9)
    private int getScreenOrientation(){

    	if(getActivity() == null) return 0;

        final WindowManager wm = (WindowManager) getActivity()
        		.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int rotation = getScreenRotation();
        int orientation;
        final boolean isLand = display.getWidth() > display.getHeight();
        // a 90 or 270 degree rotation swaps the current orientation back to the natural one
        boolean naturalLandscape = (rotation == Surface.ROTATION_90
                || rotation == Surface.ROTATION_270) ? !isLand : isLand;
        // if the device's natural orientation is landscape:
        if (naturalLandscape) {
            switch (rotation) {
                case Surface.ROTATION_0:
                	orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                	orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                	// Before API 8 there are no reverse constants, so the plain orientation is
                	// used instead.
                	if (Build.VERSION.SDK_INT < 8)
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                	else
                		orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                	if (Build.VERSION.SDK_INT < 8)
                		orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                	else
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                	orientation = 0;
                    break;
            }
        }
        // if the device's natural orientation is portrait:
        else {
            switch (rotation) {
                case Surface.ROTATION_0:
                	orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                	orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                	if (Build.VERSION.SDK_INT < 8)
                		orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                	else
                		orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                	if (Build.VERSION.SDK_INT < 8)
                		orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                	else
                		orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                	orientation = 0;
                    break;
            }
        }

        return orientation;
    }

     @Override
     public void onAttach(Activity activity) {
      super.onAttach(activity);
      // The host must implement IPlayerCallback; otherwise attaching throws ClassCastException.
      if (!(activity instanceof IPlayerCallback)) {
        throw new ClassCastException(activity.toString()
            + " must implement IPlayerCallback");
      }
      playerCb = (IPlayerCallback) activity;
      // A fragment not created through newInstance, such as one the system re-creates with the
      // empty constructor, has no panel yet and gets a DefaultPlayerPanel.
      if (panel == null) {
        panel = new DefaultPlayerPanel();
        panel.setContainer(this);
      }
     }

    /**
     * Reads the arguments and either switches the controls to multi-zone mode or starts local
     * playback, then applies the resume time, saved tracks and subtitles and sets the title. It
     * runs from onResume and from each method that changes the arguments, and returns at once
     * without an activity or player.
     */
    private void load() {
        if(getActivity() == null || mVLCMediaPlayer == null) return;

        // mLocation is recomputed from the arguments each time, so a missing "itemLocation" leaves
        // it null.
        mLocation = null;
        String title = getResources().getString(R.string.title);
        String itemTitle = null;
        boolean dontParse = false;
        boolean fromStart = false;
        int itemPosition = -1;

        if (getBundle() != null) {
            if(getBundle().getString("itemLocation") != null)
                mLocation = AndroidUtil.PathToUri(getBundle().getString("itemLocation")).toString();
            itemTitle = getBundle().getString("itemTitle");
            dontParse = getBundle().getBoolean("dontParse");
            fromStart = getBundle().getBoolean("fromStart");
            itemPosition = getBundle().getInt("itemPosition", -1);
            mMultiZoneParam = (MultiZoneParam) getBundle().getSerializable("multiZoneParam");

            mQualityItem = getBundle().getStringArray("qualityItem");
            mQualityIndex = getBundle().getInt("qualityIndex");
        }

        mSurface.setKeepScreenOn(true);

        // Multi-zone mode is on exactly when the arguments carry a MultiZoneParam.
        isMultiZoneMode = mMultiZoneParam != null;

        if(isMultiZoneMode) {
            // In multi-zone mode the local player is paused, the track rows are hidden, the jump
            // buttons are disabled and dimmed to alpha 100 and the menu is disabled, while the
            // quality row stays usable.
            computeSurfaceSize();
            mMultiZoneImage.setVisibility(View.VISIBLE);
            if(mVLCMediaPlayer.isPlaying()) {
                mVLCMediaPlayer.pause();
            }

            mPopAudioLang.setVisibility(View.GONE);
    		mPopAudioLang.setOnClickListener(null);
            mPopSubtitle.setVisibility(View.GONE);
            mPopSubtitle.setOnClickListener(null);
            if(mBackward != null) {
                mBackward.setEnabled(false);
                mBackward.getBackground().setAlpha(100);
            }
            if(mForward != null) {
                mForward.setEnabled(false);
                mForward.getBackground().setAlpha(100);
            }
            if(mMenu != null) {
                mMenu.setEnabled(false);
            }
            if(mPopQuality != null) {
                mPopQuality.setOnClickListener(mQualityListener);
            }
        } else {
            mMultiZoneImage.setVisibility(View.INVISIBLE);
            // In local mode the host is told to pause first.
            playerCb.pause();

            // There are three ways to start: continue at a given index when dontParse is set;
            // replay savedIndexPosition, as after onPause stopped the player; or build a one-item
            // list from mLocation, which puts the item at index 0.
            if (dontParse && itemPosition >= 0) {
                Log.d(TAG, "Continuing playback from AudioService at index " + itemPosition);
                savedIndexPosition = itemPosition;
                if (!mVLCMediaPlayer.isPlaying()) {
                    VlcMediaPlayerImpl.playIndex(getActivity(), mLibVLC, mVLCMediaPlayer, mVLCMediaList, savedIndexPosition);
                    dontParse = false;
                }
            } else if (savedIndexPosition > -1) {
                VlcMediaPlayerImpl.playIndex(getActivity(), mLibVLC, mVLCMediaPlayer, mVLCMediaList, savedIndexPosition);
            } else if (mLocation != null && mLocation.length() > 0) {
                if (!dontParse) {
                    mVLCMediaList.clear();
                    mVLCMediaList.add(new MediaWrapper(Uri.parse(mLocation)));
                    savedIndexPosition = mVLCMediaList.size() - 1;
                    VlcMediaPlayerImpl.playIndex(getActivity(), mLibVLC, mVLCMediaPlayer, mVLCMediaList, savedIndexPosition);
                }
            }
            // Disable or enable the function button of video player
            if(mBackward != null) {
                // Local mode restores full alpha (255) and enables the jump buttons and the menu.
                mBackward.setEnabled(true);
                mBackward.getBackground().setAlpha(255);
            }
            if(mForward != null) {
                mForward.setEnabled(true);
                mForward.getBackground().setAlpha(255);
            }
            if(mMenu != null) {
                mMenu.setEnabled(true);
            }
        }
        // Seeking stays off until the player handler receives a PositionChanged event, so resume and gesture
        // seeks are ignored before then. Multi-zone media are marked seekable directly below.
        mCanSeek = false;
        mSurface.invalidate();

        // Resume data is applied only for an actual location that may be parsed.
        if (mLocation != null && mLocation.length() > 0 && !dontParse) {

            if (!isMultiZoneMode) {
                SharedPreferences preferences = getActivity().getSharedPreferences(NAME, Context.MODE_PRIVATE);

                // A MediaDatabase entry takes precedence over the preference: its time is used
                // unless fromStart is set, and its audio and subtitle tracks are queued for
                // setESTracks. Without an entry, the preference time is used once and reset to -1,
                // and fromStart is not consulted.
                MediaWrapper mw = MediaDatabase.getInstance(getContext()).getMedia(Uri.parse(mLocation));
                if (mw != null) {
                    if (mw.getTime() > 0 && !fromStart)
                        mVLCMediaPlayer.setTime(mw.getTime());
                    mLastAudioTrack = mw.getAudioTrack();
                    mLastSpuTrack = mw.getSpuTrack();
                } else {
                    long rTime = preferences.getLong(VIDEO_RESUME_TIME, -1);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong(VIDEO_RESUME_TIME, -1);
                    editor.commit();
                    if (rTime > 0)
                        mVLCMediaPlayer.setTime(rTime);
                }

                // Restore selected subtitles
                ArrayList<String> listFiles;

                // Stored subtitle paths are merged into mSubtitleSelectedFiles, skipping ones
                // already present; unreadable data leaves the list read here empty.
                String subtitleList_serialized = preferences.getString(VIDEO_SUBTITLE_FILES, null);
                listFiles = new ArrayList<String>();
                if(subtitleList_serialized != null) {
                    ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decode(subtitleList_serialized, Base64.DEFAULT));
                    ObjectInputStream ois;
                    try {
                        ois = new ObjectInputStream(bis);
                        listFiles = (ArrayList<String>) ois.readObject();
                    } catch (ClassNotFoundException e) {
                    } catch (IOException e) {
                    }
                }
                for(String file : listFiles) {
                    if(!mSubtitleSelectedFiles.contains(file)) {
                        mSubtitleSelectedFiles.add(file);
                    }
                }

                // The decoded location is the source for the title, and if decoding fails the
                // resource title is kept. URLDecoder also turns '+' into a space.
                try {
                    title = URLDecoder.decode(mLocation, "UTF-8");
                } catch (UnsupportedEncodingException ulee) {
                } catch (IllegalArgumentException iae) {}
            } else {
                // Multi-zone items are seekable at once, without waiting for PositionChanged.
                mCanSeek = true;
            }

            // Get the title
            if (itemTitle == null) {
                if (title.startsWith("file:")) {
                    // Get a file name
                    String name = new File(title).getName();
                    int dotIndex = name.lastIndexOf('.');
                    title = dotIndex != -1 ? name.substring(0, dotIndex) : name;
                }
            } else {
                title = itemTitle;
            }
        } else if (itemTitle != null) {
            // Without a usable location, only the argument title, if any, replaces the resource
            // title.
            title = itemTitle;
        }

        mTitle.setText(title);
        mTitleLand.setText(title);
    }

    /**
     * Multi-zone only: sizes the surface and the overlay image to the full screen width at 16:9,
     * so width 1080 gives height 1080 × 9 / 16 = 607 in integer math. Both views share one
     * LayoutParams object.
     */
    private void computeSurfaceSize(){
        if (isMultiZoneMode) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int vWidth = metrics.widthPixels;
            int vHeight = metrics.heightPixels;

            Log.i(TAG, "computeSurfaceSize vWidth:" + vWidth);

            ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
            lp.width = vWidth;
            lp.height = vWidth * 9 / 16;
            mSurface.setLayoutParams(lp);
            mMultiZoneImage.setLayoutParams(lp);

            mMultiZoneImage.invalidate();
            mSurface.invalidate();
        }
    }

    private MultiZoneParam mMultiZoneParam;
    
    @Override
    public void enableMultiZoneMode(MultiZoneParam mZoneParam) {
        Bundle bundle = getArguments();

        if(bundle != null) {
            if(mZoneParam != null) {
                mSurface.setKeepScreenOn(true);
                mZoneParam.itemTime = mVLCMediaPlayer.getTime();
                if (mMultiZoneImage != null) {
                    mMultiZoneImage.setVisibility(View.VISIBLE);
                }
                mPopAudioLang.setVisibility(View.GONE);
                mPopAudioLang.setOnClickListener(null);
                mPopSubtitle.setVisibility(View.GONE);
                mPopSubtitle.setOnClickListener(null);
                if(mBackward != null) {
                    mBackward.setEnabled(false);
                    mBackward.getBackground().setAlpha(100);
                }
                if(mForward != null) {
                    mForward.setEnabled(false);
                    mForward.getBackground().setAlpha(100);
                }
                if(mMenu != null) {
                    mMenu.setEnabled(false);
                }
            } else {
                SharedPreferences.Editor editor = getActivity().
                        getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
                if(mMultiZoneParam != null)
                    editor.putLong(VIDEO_RESUME_TIME, mMultiZoneParam.itemTime);
                else
                    editor.putLong(VIDEO_RESUME_TIME, 0);
                editor.commit();
                if (mMultiZoneImage != null) {
                    mMultiZoneImage.setVisibility(View.INVISIBLE);
                }
                if(mBackward != null) {
                    mBackward.setEnabled(true);
                    mBackward.getBackground().setAlpha(255);
                }
                if(mForward != null) {
                    mForward.setEnabled(true);
                    mForward.getBackground().setAlpha(255);
                }
                if(mMenu != null) {
                    mMenu.setEnabled(true);
                }

                // Also enables stop, menu and seek bar through the shared helper.
                updateChromecastUIStatus(false);
            }

            // The parameter, or null, is written to the arguments, which is what load uses to pick
            // the mode.
            bundle.putSerializable("multiZoneParam", mZoneParam);
        }
        load();
    }

    @Override
    public void disableMultiZoneMode() {
        enableMultiZoneMode(null);
    }

    @Override
    public void changeLocation(String newLocation) {
        // Keeps the current position and resumes there.
        changeLocation(newLocation, getPlayTime(), true);
    }

    @Override
    public void changeLocation(String newLocation, long playTime, boolean resume) {
        Bundle bundle = getArguments();
        if(bundle != null) {
            bundle.putString("itemLocation", newLocation);
            if(isMultiZoneMode) {
                mMultiZoneParam.itemTime = playTime;
                bundle.putSerializable("multiZoneParam", mMultiZoneParam);
            } else {
            	SharedPreferences.Editor editor =
                        getActivity().getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
            	editor.putLong(VIDEO_RESUME_TIME, resume ? playTime : -1);
            	editor.commit();
                savedIndexPosition = -1;
                mVLCMediaList.clear();
            }
        }
        load();
    }

    /**
     * Once the reported time reaches the item length, an EndReached event is posted. Its log line in the
     * event handler names it as end reached. It runs the same path as a real end, except that
     * endReached() is skipped in multi-zone mode. Each later update at or past the length posts it
     * again.
     */
    @Override
    public void updateMultiZonePlayTime(long itemTime){
        if(mMultiZoneParam != null) {
            mMultiZoneParam.itemTime = itemTime;
            if(mMultiZoneParam.itemTime >= mMultiZoneParam.itemLength) {
                multiZoneStatus = MultiZonePlayEnd;
                Message msg = eventHandler.obtainMessage();
                // end reached event
                msg.getData().putInt("event", MediaPlayer.Event.EndReached);
                eventHandler.sendMessage(msg);
            }
            // In multi-zone mode showOverlay schedules no fade-out, so here it mainly queues
            // SHOW_PROGRESS and redraws the bar from itemTime.
            showOverlay();
        }
    }

    @Override
    public long getPlayTime() {
        // In multi-zone mode the time is whatever the host last reported.
        return isMultiZoneMode ? mMultiZoneParam.itemTime : mVLCMediaPlayer.getTime();
    }

    /**
     * Only stored; updateVolumeCtrl copies it into the multi-zone parameter the next time the
     * volume dialog opens.
     */
    public void setVolumeSeekBarValue(int volume) {
        mRemoteVolume = volume;
    }

    private int mRemoteVolume = -1;

    @Override
    public void playLocation(String itemLocation, String itemTitle, String[] qualityItem, int qualityIndex, MultiZoneParam mZoneParam) {
        Bundle bundle = getArguments();
        if(bundle == null)
            bundle = new Bundle();
        bundle.putString("itemLocation", itemLocation);
        bundle.putString("itemTitle", itemTitle);
        bundle.putSerializable("multiZoneParam", mZoneParam);
        bundle.putStringArray("qualityItem", qualityItem);
        bundle.putInt("qualityIndex", qualityIndex);

        SharedPreferences.Editor editor =
                getActivity().getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(VIDEO_RESUME_TIME, -1);
        editor.commit();
        savedIndexPosition = -1;
        mVLCMediaList.clear();
        load();
    }

    @Override
    public void playLocation(String itemLocation, String itemTitle, String[] qualityItem, int qualityIndex,
            MultiZoneParam mZoneParam, long playTime) {
    }

    @Override
    public void updateSeekOffset(long offset) {

    }

    @Override
    public void updateSeekControl(boolean seekEnable, boolean next) {
    }

    @Override
    public void enableNextPrevious(boolean enable) {
    }
    
    private PlayerPanel panel;

    /**
     * Toggles only the portrait panel, and the stored flag also gates dimStatusBar.
     */
    public void showPanel(boolean isShowPanel) {
        this.isShowPanel = isShowPanel;
        if(mPanelLayout != null)
            mPanelLayout.setVisibility(isShowPanel ? View.VISIBLE : View.GONE);
    }

    @Override
    public void dismissAllSettingDlg() {
        if(advDialog != null)
            advDialog.dismiss();
        if(mPopupWindow != null)
            mPopupWindow.dismiss();
        if(qualityDialog != null)
            qualityDialog.dismiss();
    }

    @Override
    public void setImportSubtitle(String url, String name, boolean isSelect) {
    }

    /**
     * Rebuilds the volume dialog each time it opens in multi-zone mode, first copying
     * mRemoteVolume into the parameter. The new bar replaces mVolumnSeekbar, so later refreshes
     * and locks act on it.
     */
    private void updateVolumeCtrl() {
        volumeDialog = null;

        mVolumeCtrl = getActivity().getLayoutInflater().inflate(R.layout.volume_ctrl, null);
        mVolumeImg = (ImageView) mVolumeCtrl.findViewById(R.id.volume_img);
        mVolumnSeekbar = (SeekBar) mVolumeCtrl.findViewById(R.id.volumeSeekBar);

        if(mMultiZoneParam != null)
            mMultiZoneParam.volume = mRemoteVolume;
        mVolumnSeekbar.setProgress(mMultiZoneParam.volume);

        mVolumnSeekbar.setOnSeekBarChangeListener(mVolumnSeekListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(mVolumeCtrl);
        volumeDialog = builder.create();
        volumeDialog.setCanceledOnTouchOutside(true);
        volumeDialog.setOwnerActivity(getActivity());
        volumeDialog.show();
    }

    private final View.OnClickListener mVolumeSettingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// Multi-zone mode opens the rebuilt dialog. In local mode, ADJUST_SAME with
        	// FLAG_SHOW_UI shows the system volume panel without changing the level.
        	if(isMultiZoneMode)
        		updateVolumeCtrl();
        	else
        		((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(
        			AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
        }
    };

    /**
     * Marks the remote item ended and posts the same EndReached message that
     * updateMultiZonePlayTime posts.
     */
    public void videoOut() {
    	multiZoneStatus = MultiZonePlayEnd;
    	
        Message msg = eventHandler.obtainMessage();
        // end reached event
        msg.getData().putInt("event", MediaPlayer.Event.EndReached);
        eventHandler.sendMessage(msg);
    }

    /**
     * Applies state codes from the host to the controls: PLAYING enables stop and seeking, PAUSED
     * only updates the status, and IDLE disables them and resets the time label to zero; other
     * codes do nothing.
     */
    public void setPlayerState(int state) {

        Log.i("QNAP", "[QNAP]---setPlayerState playerState:" + state);
        switch(state) {
            case PLAYER_STATE_PLAYING:
                multiZoneStatus = MultiZonePlay;
                if(mStop != null) {
                    mStop.setEnabled(true);
                    mStop.getBackground().setAlpha(255);
                }

                if(mSeekbar != null) {
                    mSeekbar.setEnabled(true);
                }
                showOverlay();
                break;
            case PLAYER_STATE_PAUSED:
                multiZoneStatus =  MultiZonePause;
                showOverlay();
                break;
            case PLAYER_STATE_IDLE:
                if(mStop != null) {
                    mStop.setEnabled(false);
                    mStop.getBackground().setAlpha(100);
                    mTime.setText(Tools.millisToString(0));
                }
                if(mSeekbar != null) {
                    mSeekbar.setEnabled(false);
                }
                break;
        }
    }

    /**
     * With the flag set, stop, menu and seek bar are disabled and the time label is reset;
     * clearing it enables them again. enableMultiZoneMode calls the false case when leaving
     * multi-zone mode.
     */
    public void updateChromecastUIStatus(boolean isChromecast) {
        if(isChromecast) {
            if(mStop != null) {
                mStop.setEnabled(false);
                mStop.getBackground().setAlpha(100);
            }
            if(mMenu != null) {
                mMenu.setEnabled(false);
            }
            if(mSeekbar != null) {
                mSeekbar.setEnabled(false);
                mTime.setText(Tools.millisToString(0));
            }
        } else {
            if(mStop != null) {
                mStop.setEnabled(true);
                mStop.getBackground().setAlpha(255);
            }

            if(mMenu != null) {
                mMenu.setEnabled(true);
            }

            if(mSeekbar != null) {
                mSeekbar.setEnabled(true);
            }
        }
    }

    /**
     * Stored for showOverlay; a FADE_OUT already queued is not cancelled here.
     */
    public void showControlBarLayout(boolean isShowControlBar) {
        isControlBarKeep = isShowControlBar;
    }
}
