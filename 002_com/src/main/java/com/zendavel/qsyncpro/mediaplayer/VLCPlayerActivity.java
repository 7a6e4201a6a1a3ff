/*
 * Plays one video in a full-screen player fragment, either streaming it on the phone or handing it
 * to a cast receiver, and switches between the two as receivers connect and disconnect.
 * setUpUrlContent works out the URL, title, content type, local subtitles and quality list from
 * the intent and from static fields. initMainFrameControl then builds the fragment in cast or
 * streaming mode. Commands from the fragment arrive through the IPlayerCallback methods and are
 * routed by mPlaybackMode, while receiver events arrive through VideoChromecastListener. Seeks and
 * quality changes on real-time transcoded streams run on a processSeekStep worker thread that
 * downloads subtitles and hands URLs back to the main thread through Handlers.
 */
package com.zendavel.qsyncpro.mediaplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.google.android.gms.cast.CastDevice;
import com.zendavel.chromecast.CastMediaItem;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.chromecast.MediaCastListenerImpl;
import com.zendavel.media.DefaultPlayListPlayerPanel;
import com.zendavel.media.IPlayerCallback;
import com.zendavel.media.MultiZoneParam;
import com.zendavel.media.QnapPlayListPlayerFragment;
import com.zendavel.media.component.SubtitleInfoItem;
import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonActionBarActivity;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.ConfigDebugToast;
import com.zendavel.qsyncpro.common.util.HttpRequestUtil;
import com.zendavel.qsyncpro.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qsyncpro.common.videoplaybackprocess.VideoPlaybackProcess;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.parser.QCL_JsonParser;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements IPlayerCallback so the player fragment, which the streaming path creates with this
 * activity as its callback, reports play, pause, seek, quality and end events back here; many of
 * these callbacks branch on mPlaybackMode before acting.
 */
public class VLCPlayerActivity extends CommonActionBarActivity implements IPlayerCallback {

    public static final String  TAG = "VLCPlayerActivity - ";

	/**
	 * Read by getVideoResolutionTable, where only the exact string "1" counts as admin, one
	 * condition for offering on-the-fly transcoding rows. onDestroy does not reset it.
	 */
	private static String mIsAdmin = "";
	/**
	 * On ACTION_VIEW it is set from the "fromQsync" intent extra; otherwise the static value is
	 * kept. It decides whether cast content, thumbnail, MIME type and the quality list are
	 * prepared. onDestroy resets it to false.
	 */
	private static boolean mIsFromQsync = false;

	private ActionBar mActionBar;
	private ChromeCastManager mCastManager;

	/**
	 * When true and no share link is set, setUpUrlContent builds the URL from currentVideoFile's
	 * WebDAV path, inserting URL-encoded credentials when a session exists.
	 */
	private boolean webDavTurnOn = false;

	/**
	 * Labels for the quality picker, one per row of getVideoResolutionTable. Label i selects key i
	 * of mVideoPlaybackResolutionMap, and the field stays null when no table was built.
	 */
	private String[] mQualityList = null;

	/**
	 * Maps a quality index, as passed to onSelectQualityItem, to the VideoPlaybackProcess that
	 * yields that quality's VideoInfo. getVideoResolutionTable fills it in the same order as the
	 * labels.
	 */
	private HashMap<Integer, VideoPlaybackProcess> mVideoPlaybackResolutionMap = new HashMap<Integer, VideoPlaybackProcess>();

	private QnapPlayListPlayerFragment mPlayerFragment = null;

	private String mMediaUrl = "";
	private String mMediaPreviousUrl = ""; /* to store the format of URL that was last passed to VLC */
	private String mMediaTitle = "";
	private String mMediaMime = "";
	private String mMediaImageUrl = "";
	/**
	 * Selected entry of mQualityList. It is 0 when the list has one entry, otherwise chosen by
	 * getSelectResolutionIndex, and it is replaced on each quality selection.
	 */
	private int mQualityIndex = 0;
	private TextView mDeviceNameTextView = null;

	private Context mContext = null;
	/**
	 * Set when playback ended, failed, was stopped or lost its video output. play() then reloads
	 * from position 0 instead of resuming, both in cast mode and for seek-callback streams.
	 */
	private boolean mEndReached = false;

	/**
	 * Worker thread running mProcessSeekRunnable. Each new request interrupts and replaces it, and
	 * the old job also has its stop flag set so it quits before posting if it has not posted yet.
	 */
	private Thread mGetSeekSecondThread = null;

	/**
	 * True while the playing stream is real-time transcoded with seek callbacks.
	 * onSelectQualityItem reads it so that leaving such a stream for a normal quality goes through
	 * the worker and refetches subtitles from second 0.
	 */
	private boolean mLastTimeIsRTT = false;
	private long mOrgSeekPos = 0;

	/**
	 * Last media status reported by the cast listener, or PLAYER_STATE_STOP after
	 * resetPlayerStatus.
	 */
	private int mPlaybackState = PLAYER_STATE_IDLE;

	/**
	 * STREAMING drives the local fragment and CHROMOCAST drives the cast manager.
	 * initMainFrameControl, onRemoteMediaInvoke and onDeviceDisconnected change it.
	 */
	private PlaybackMode mPlaybackMode = PlaybackMode.STREAMING;

	/**
	 * Registered in onResume and removed in onPause, so cast events reach this activity only while
	 * it is in the foreground.
	 */
	private MediaCastListenerImpl mMediaCastListenerImpl = new VideoChromecastListener();

	/**
	 * Server session. When it is null, setUpUrlContent treats the video as a local file. It must
	 * be non-null wherever the firmware version or server address is read, which includes
	 * isLockSeekMode and needSeekCallback for non-null input.
	 */
	private static QCL_Session session;

	/**
	 * File item of the video. It supplies the name, duration in seconds, dimensions and
	 * transcoded-quality flags, and it is cleared in onDestroy.
	 */
	private static FileItem mFileItem;
	/**
	 * Supplies the WebDAV path, and the HTTP path when mVideoInfo gives no URL.
	 */
	private static FileItem currentVideoFile;
	/**
	 * Subtitle name from getSubtitleNameFromNAS. While it is empty, downloadRealtimeSubtitle asks
	 * the server for it only when starting from second "0".
	 */
	private static String subtitleName = "";
	/**
	 * Server folder of the video. An empty value makes getVideoResolutionTable return null, so no
	 * quality list is offered. It is also the folder the subtitle queries use.
	 */
	private static String mCurrentFolderPath = "";
    /**
     * Passed along with each server URL to getUrlFromTransferHttpServer.
     */
    private static String mServerId = "";
    /**
     * Last subtitle file fetched by downloadRealtimeSubtitle. A null or zero-length file counts as
     * a failed download.
     */
    private static File downloadSubtitleFile;
	/**
	 * Describes the stream being played: its URL, MIME type, resolution code and whether it is
	 * real-time transcoded. changeVideoSource replaces it on a quality change.
	 */
	private static VideoInfo mVideoInfo;
	/**
	 * When true, setUpUrlContent disconnects the cast manager at start, and onDeviceDisconnected
	 * skips its return to streaming.
	 */
	private static boolean mDisconnectChromecast = false;

	/**
	 * Values of multiZoneStatus. pause() and stop() record Pause and Stop so that onResume and
	 * metadata updates do not restart playback the user halted.
	 */
	public static final int MultiZoneIdle = 0x0000;
	public static final int MultiZonePlay = 0x0001;
	public static final int MultiZonePause = 0x0002;
	public static final int MultiZonePlayEnd = 0x0003;
	public static final int MultiZoneStop = 0x0004;

	public static final int PLAYER_STATE_NONE = 0;
	/** Player is idle or in the process of media opening */
	public static final int PLAYER_STATE_IDLE = 1;
	/** Player is actually playing content */
	public static final int PLAYER_STATE_PLAYING = 2;
	/** Player is paused. Applicable to video playback */
	public static final int PLAYER_STATE_PAUSED = 3;
	/** Player is buffering. Applicable to video playback */
	public static final int PLAYER_STATE_BUFFERING = 4;

	/**
	 * The PLAYER_STATE values are compared with mCastManager.getPlayerState() and passed to the
	 * fragment's setPlayerState. STOP is only stored in mPlaybackState, by resetPlayerStatus.
	 */
	public static final int PLAYER_STATE_STOP = 5;
	/**
	 * For server content, getVideoDuration reads the duration from mFileItem and quality switching
	 * is offered. For local content, the file is cast through the transfer server and
	 * onStop/onResume pause and resume the receiver.
	 */
	public static final int CONTENT_TYPE_SERVER_FILE = 0;
	public static final int CONTENT_TYPE_LOCAL_FILE = 1;

	private String mRemotedeviceName = "";

	/**
	 * Starts as CONTENT_TYPE_SERVER_FILE (0). setUpUrlContent switches it to local for content:
	 * and file:/ URIs, and for any no-action intent without a session.
	 */
	private int mContentType = 0;

    /**
     * When non-empty and the intent has no action, it becomes the URL ahead of the WebDAV and file
     * paths.
     */
    private static String shareLink;

    /**
     * Duration in milliseconds handed to the cast manager. It comes from mFileItem's seconds for
     * local files without a session, and from getVideoDuration() when mIsFromQsync, a file item
     * and VideoInfo are all present.
     */
    private long mLocalMediaDuration = 0L;
    private long mVideoDuration = 0L;

    /**
     * Set by the first cast seek-bar update. Until then play() in cast mode does not resume the
     * receiver.
     */
    private boolean canPlayVideo = false;

    /**
     * Volume on a 0 to 100 scale in cast mode, handed to MultiZoneParam and to the fragment's
     * volume bar.
     */
    private int mVolumeValue = 0;

    /**
     * Static list of subtitles to import into the fragment. processSeekStep threads add downloads
     * to it, so setSubtitleToVLC, downloadRealtimeSubtitle and resetSubtitle hold its lock.
     */
    static ArrayList<SubtitleInfoItem> mSubtitleInfoList = new ArrayList<>();

    /**
     * Set when the user leaves by back or the up button, so that onStop does not pause a cast
     * local file for that exit.
     */
    private boolean mClickBackKey = false;

    private int multiZoneStatus = MultiZoneIdle;

    /**
     * Last receiver position in milliseconds from updateSeekbar. switchMultiZone restarts a
     * real-time transcoded stream there when casting ends, and resetPlayerStatus zeroes it.
     */
    private int mChromecastSeekBarPos = 0;

    /**
     * Current seek job. stopThread on it stops a replaced job at its next flag check.
     */
    private processSeekStep mProcessSeekRunnable = null;

	private PowerManager mPowerManager;

    /**
     * Handoff from processSeekStep to playLocationHandler's follow-up thread. It holds the URL
     * whose start second is queried and the requested time in milliseconds, which is used when the
     * query gives nothing positive.
     */
    private String mSeekUrlGetPos = "";
    private long mSeekOffsetGetPos = 0;

    /**
     * Created on the main thread with the no-argument constructor, so it runs on the main looper.
     * It applies to the fragment a seek offset that a worker thread got from the server.
     */
    @SuppressLint("HandlerLeak")
    private Handler updateSeekOffsetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (Looper.myLooper() == Looper.getMainLooper())
            {
                // arg1 is the start in milliseconds, or -1 when the resolved start was 0.
                mPlayerFragment.updateSeekOffset(msg.arg1);
            }
        }
    };

    /**
     * Takes a real-time transcoded restart from processSeekStep, where msg.obj is the URL to play
     * and arg1 the position in milliseconds or -1. It starts playback there, then asks the server
     * on a new thread where the stream really begins and sends that to updateSeekOffsetHandler.
     */
    @SuppressLint("HandlerLeak")
    private Handler playLocationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (Looper.myLooper() == Looper.getMainLooper())
            {
                // Subtitles the worker just downloaded are imported before the new location
                // starts, with the first one selected.
                setSubtitleToVLC();
                mMediaUrl = msg.obj.toString();
                mPlayerFragment.playLocation(msg.obj.toString(), mMediaTitle, mQualityList, mQualityIndex, null, msg.arg1);
                // Recorded so that a later quality choice resolving to this same URL only hides
                // the progress dialog.
                mMediaPreviousUrl = mMediaUrl;

                // getSeekPosFromNAS is a blocking HTTP request, so it runs off the main thread.
                Thread newThread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        DebugLog.log("7. playUrl seekUrl: " + mSeekUrlGetPos);
                        DebugLog.log("8. playUrl time: " + mSeekOffsetGetPos);
                        // getSeekPosFromNAS returns -1 on failure and 0 for a reply without a
                        // fractional part; both fall back to mSeekOffsetGetPos. A reply of "37.5"
                        // gives 37500.
                        long seekPos = getSeekPosFromNAS(mContext, mSeekUrlGetPos);
                        if ( seekPos <= 0)
                        {
                            seekPos = mSeekOffsetGetPos;
                        }

                        Message seekOffsetMsg = Message.obtain();
                        if (seekOffsetMsg != null) {
                            // A resolved 0 is sent as -1, the same encoding processSeekStep uses
                            // for position 0.
                            if ( seekPos == 0 )
                            {
                                seekOffsetMsg.arg1 = -1; //Just for force seek offset
                            }
                            else
                            {
                                seekOffsetMsg.arg1 = (int)seekPos;
                            }

                        }
                        updateSeekOffsetHandler.sendMessage(seekOffsetMsg);
                    }
                });
                newThread.start();

            }
        }
    };

    /**
     * Takes the non-real-time case from processSeekStep. It switches the fragment to msg.obj at
     * arg1 milliseconds after importing the freshly downloaded subtitles.
     */
    @SuppressLint("HandlerLeak")
    private Handler changeLocationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (Looper.myLooper() == Looper.getMainLooper()) {

                setSubtitleToVLC();
                mMediaUrl = msg.obj.toString();
                mPlayerFragment.changeLocation(((msg.obj)).toString(), msg.arg1, true);
                mMediaPreviousUrl = mMediaUrl;

            }
        }
    };

	@SuppressLint({"HandlerLeak", "NewApi"})
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Builds the screen in a fixed order. The progress dialog is shown, views and the cast manager
	 * are fetched, then setUpUrlContent runs, because it fills the URL, title and quality fields
	 * that the fragment factories receive. The fragment is then created in cast or streaming mode
	 * and put into content_frame.
	 */
	@Override
	public boolean initMainFrameControl(Bundle savedInstanceState) {
		super.initMainFrameControl(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);

		mContext = this;

        // Message 1 shows the progress dialog and message 2 hides it; see progressDialogHandler.
        progressDialogHandler.sendEmptyMessage(1);

		loadViews();

        // Must be set before setUpUrlContent, which may disconnect it.
        mCastManager = QsyncApplication.getCastManager(this);

		setUpUrlContent();

		if (mIsFromQsync) {
			setUpChromecastContent();
		}

		// Starts directly in cast mode when the session allows casting and a receiver application
		// is already connected.
		if (CommonResource.canEnableChromecastFunction(session) && mCastManager.isApplicationConnected()) {

			mPlaybackMode = PlaybackMode.CHROMOCAST;

			DebugLog.log("VLCPlayerActivity onCreate() init use Multi Zone");

			long videoDuration = getVideoDuration();
			// Device volume is scaled to 0 to 100, so 0.35 becomes 35. MultiZoneParam gets the
			// duration in milliseconds, start 0 and that volume.
			mVolumeValue = (int) (mCastManager.getDeviceVolume() * 100);

            DebugLog.log("VLCPlayerActivity - VLCPlayerActivity mVolumeValue:" + mVolumeValue);

			MultiZoneParam param = new MultiZoneParam(videoDuration, 0, mVolumeValue);

            if (mIsFromQsync) {
                DebugLog.log("VLCPlayerActivity - onCreate() url:" + mMediaUrl);
                mMediaPreviousUrl = mMediaUrl;
                mPlayerFragment = QnapPlayListPlayerFragment.newInstance(new VideoPlayerPanel(), mMediaUrl, mMediaTitle, mQualityList, mQualityIndex, param);
                mPlayerFragment.setVolumeSeekBarValue(mVolumeValue);

                // The prepared cast item is loaded from position 0.
                mCastManager.loadMedia(true, 0);

            } else {
                DebugLog.log("VLCPlayerActivity - onCreate() url:" + mMediaUrl);
                mMediaPreviousUrl = mMediaUrl;
				mPlayerFragment = QnapPlayListPlayerFragment.newInstance(new VideoPlayerPanel(), mMediaUrl, mMediaTitle, mQualityList, mQualityIndex, param);
				mPlayerFragment.setVolumeSeekBarValue(mVolumeValue);

				mCastManager.loadMedia(true, 0);
			}


            // The receiver's name is shown over the video only when the manager reports a
            // non-empty name.
            if (mCastManager.getConnectDeviceName().length() > 0) {
                mRemotedeviceName = mContext.getString(R.string.remote_device_name, mCastManager.getConnectDeviceName());

                mDeviceNameTextView.setText(mRemotedeviceName);
                mDeviceNameTextView.setVisibility(View.VISIBLE);
                mDeviceNameTextView.bringToFront();
            }
		}
		else {
			if (mPlayerFragment == null) {
				DebugLog.log("VLCPlayerActivity - onCreate() url:" + mMediaUrl);
				mMediaPreviousUrl = mMediaUrl;
				// The full player, with the quality list, a VideoPlayerPanel and this activity as
				// callback, needs a session and either a quality list or a title. Otherwise the
				// two-argument factory gets only the URL and title.
				if ((mQualityList != null || !mMediaTitle.isEmpty()) && session != null) {
					mPlayerFragment = QnapPlayListPlayerFragment.newInstance(this, new VideoPlayerPanel(), mMediaUrl, mMediaTitle, mQualityList, mQualityIndex, null);
					// For one VideoInfo, lock-seek and seek-callback modes are never both true;
					// see isLockSeekMode and needSeekCallback.
					mPlayerFragment.updateSeekControl(
							isLockSeekMode(mVideoInfo),
							needSeekCallback(mVideoInfo));

					setSubtitleToVLC();

					// Marks the first stream as real-time with seek callbacks, so that a later
					// switch to a normal quality goes through the worker thread.
					if (mVideoInfo != null && mVideoInfo.isRealTimeTranscode() &&
							needSeekCallback(mVideoInfo)) {
						mLastTimeIsRTT = true;
					} else {
						mLastTimeIsRTT = false;
					}
				} else {
					mPlayerFragment = QnapPlayListPlayerFragment.newInstance(mMediaUrl, mMediaTitle);
					setSubtitleToVLC();
				}
			}
		}

		if ( mPlayerFragment != null ) {
			// This activity plays a single item, so the fragment's next and previous controls are
			// off; next() and previous() are empty.
			mPlayerFragment.enableNextPrevious(false);
		}

		switchContent(mPlayerFragment);

		return true;
	}

    /**
     * Imports every subtitle in mSubtitleInfoList into the fragment and selects only the first; an
     * empty list does nothing. It needs mPlayerFragment to be set, and it holds the list's lock
     * because worker threads append to the same list.
     */
    private void setSubtitleToVLC()
    {
        synchronized (mSubtitleInfoList) {
        if ( mSubtitleInfoList.size() > 0)
        {
            for (int i=0; i<mSubtitleInfoList.size(); i++)
            {
                boolean selectSubtitle = false;
                if (i == 0)
                {
                    selectSubtitle = true;
                }
                mPlayerFragment.setImportSubtitle(mSubtitleInfoList.get(i).getSubtitleFilePath(), mSubtitleInfoList.get(i).getSubtitleDisplayName(), selectSubtitle);
            }
        }
        }
    }

	/**
	 * True only for a real-time transcoded stream when compareNASFWversion("4.1.2", firmware) is
	 * negative. needSeekCallback uses the same comparison with the opposite sign, so the two are
	 * never both true. Both are false for null or non-transcoded input.
	 */
	private boolean isLockSeekMode(VideoInfo videoInfo) {
		if ( videoInfo == null ) {
			return false;
		}
		
		boolean isLockSeek = false;

		boolean isRTT = videoInfo.isRealTimeTranscode();
		boolean newSetFW = QCL_FirmwareParserUtil.compareNASFWversion("4.1.2", session.getFirmwareVersion()) >= 0;
		
		if (isRTT && !newSetFW) {
			isLockSeek = true;
		}

        DebugLog.log("VLCPlayerActivity - isLockSeekMode() lockSeek:" + isLockSeek);

		return isLockSeek;
	}

	/**
	 * True for a real-time transcoded stream when the same firmware comparison is zero or more. In
	 * that mode seeking restarts the stream URL with an "&ss=" offset in seconds; see seek,
	 * onSelectQualityItem and switchMultiZone.
	 */
	private boolean needSeekCallback(VideoInfo videoInfo) {
		if ( videoInfo == null ) {
			return false;
		}
		
		boolean isSeekCallback = false;

		boolean isRTT = videoInfo.isRealTimeTranscode();
		boolean newSetFW = QCL_FirmwareParserUtil.compareNASFWversion("4.1.2", session.getFirmwareVersion()) >= 0;
		
		if (isRTT && newSetFW) {
			isSeekCallback = true;
		}

        DebugLog.log("VLCPlayerActivity - needSeekCallback() seekCallback:" + isSeekCallback);

		return isSeekCallback;
	}
	
	/**
	 * Forwards only the idle, playing and paused states to the fragment. Any other value, such as
	 * PLAYER_STATE_BUFFERING, is logged and ignored.
	 */
	public void setPlaybackStatus(int state) {

        DebugLog.log("VLCPlayerActivity - setPlaybackStatus() state:" + state);

		switch (state) {
			case PLAYER_STATE_IDLE:
				mPlayerFragment.setPlayerState(PLAYER_STATE_IDLE);
				break;
	
			case PLAYER_STATE_PLAYING:
				mPlayerFragment.setPlayerState(PLAYER_STATE_PLAYING);
				break;
	
			case PLAYER_STATE_PAUSED:
				mPlayerFragment.setPlayerState(PLAYER_STATE_PAUSED);
				break;
			default:
				break;
		}
	}

	/**
	 * Returns the cast UI to a stopped state: the displayed time and stored cast position are
	 * zeroed and the refresh timer is cancelled. mEndReached is set so that the next play()
	 * reloads the media from 0 rather than resuming.
	 */
	private void resetPlayerStatus() {
		mPlaybackState  = PLAYER_STATE_STOP;
		mPlayerFragment.videoOut();
		mPlayerFragment.updateMultiZonePlayTime(0);
		mCastManager.cancelRefreshTimer();
		mEndReached = true;
		mChromecastSeekBarPos = 0;
	}

	/**
	 * Rebuilds the cast item from the current mMediaUrl, title, MIME type and thumbnail, and hands
	 * it to the cast manager with mLocalMediaDuration. It is called when a receiver is invoked and
	 * on a cast quality change. Unlike setUpChromecastContent it does not check mCastManager for
	 * null, and any exception is logged and swallowed.
	 */
	private void refreshCastMediaItem() {
		try {
			CastMediaItem castMedia = new CastMediaItem();
			castMedia.setTitle(mMediaTitle);

			String chromecastMediaUrl = mMediaUrl;
			// A local file is served through the transfer HTTP server with an empty server id. An
			// http URL on the loopback address, which on the receiver would name the receiver
			// itself, is passed through it with mServerId, and so is its thumbnail.
			if( mFileItem != null && mContentType == CONTENT_TYPE_LOCAL_FILE ) {
				chromecastMediaUrl = CommonResource.getUrlFromTransferHttpServer(this, CommonResource.getLocalFileUrl(mFileItem, false), "");
			} else if (mMediaUrl.startsWith("http") && mMediaUrl.contains("127.0.0.1")) {
				chromecastMediaUrl = CommonResource.getUrlFromTransferHttpServer(this, mMediaUrl, mServerId);
				mMediaImageUrl = CommonResource.getUrlFromTransferHttpServer(this, mMediaImageUrl, mServerId);
			}

            // The cast URL becomes the previous URL, so onSelectQualityItem's equality checks
            // compare against what the receiver plays.
            mMediaPreviousUrl = chromecastMediaUrl;
			castMedia.setFileUrl(chromecastMediaUrl);

			DebugLog.log(" 1223 refreshCastMediaItem() : chromecastMediaUrl:" + chromecastMediaUrl);

			if (TextUtils.isEmpty(mMediaMime)) {
				mMediaMime = "video/*";
			}
			castMedia.setMimeaType(mMediaMime);

			// Thumbnails are sent only for server content.
			if (mContentType != CONTENT_TYPE_LOCAL_FILE) {
				castMedia.setImageUrl(mMediaImageUrl);
			}

			mCastManager.setPlayMediaContent(castMedia, mContentType);
			mCastManager.setMediaDuration(mLocalMediaDuration);
		} catch (Exception e) {
            DebugLog.log("Exception: " + e.toString());
		}
	}

    /**
     * Replaces whatever is in content_frame with f. commit() schedules the transaction instead of
     * running it at once.
     */
    public void switchContent(Fragment f) {
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f).setTransition(4096).commit();
	}

	/**
	 * onStop uses mPowerManager to tell a stop with the screen on apart from other stops.
	 */
	private void loadViews() {
		mDeviceNameTextView = findViewById(R.id.textView_remoteDeviceName);
		mPowerManager = (PowerManager)getSystemService(POWER_SERVICE);
	}
	
	/**
	 * Prepares the cast item before any receiver is invoked; initMainFrameControl calls it only
	 * when mIsFromQsync is set. It applies the same URL, MIME and thumbnail rules as
	 * refreshCastMediaItem and does nothing without a cast manager.
	 */
	private void setUpChromecastContent() {
		try {
			if (mCastManager != null) {
				CastMediaItem castMedia = new CastMediaItem();
				castMedia.setTitle(mMediaTitle);

				String chromecastMediaUrl = mMediaUrl;
				if( mFileItem != null && mContentType == CONTENT_TYPE_LOCAL_FILE ) {
					chromecastMediaUrl = CommonResource.getUrlFromTransferHttpServer(this, CommonResource.getLocalFileUrl(mFileItem, false), "");
				} else if (mMediaUrl.startsWith("http") && mMediaUrl.contains("127.0.0.1")) {
					chromecastMediaUrl = CommonResource.getUrlFromTransferHttpServer(this, mMediaUrl, mServerId);
					mMediaImageUrl = CommonResource.getUrlFromTransferHttpServer(this, mMediaImageUrl, mServerId);
				}

				mMediaPreviousUrl = chromecastMediaUrl;
				castMedia.setFileUrl(chromecastMediaUrl);

				if (TextUtils.isEmpty(mMediaMime)) {
					mMediaMime = "video/*";
				}
				castMedia.setMimeaType(mMediaMime);

                DebugLog.log("VLCPlayerActivity - setUpChromecastContent() url:" + mMediaUrl);

				if (mContentType != CONTENT_TYPE_LOCAL_FILE) {
					castMedia.setImageUrl(mMediaImageUrl);
				}

				mCastManager.setPlayMediaContent(castMedia, mContentType);
				mCastManager.setMediaDuration(mLocalMediaDuration);
			}
		} catch (Exception e) {
            DebugLog.log("Exception: " + e.toString());
		}
	}

	/**
	 * Re-registers the cast listener, then undoes onStop's automatic pause for local content. When
	 * the user did not pause (multiZoneStatus is not MultiZonePause) and the receiver is paused,
	 * the refresh timer and playback restart.
	 */
	@Override
	protected void onResume() {
		
		if (mCastManager != null) {
			mCastManager.setCastListener(mMediaCastListenerImpl);
		}

		if (mContentType == CONTENT_TYPE_LOCAL_FILE &&
                multiZoneStatus != MultiZonePause && mCastManager.getPlayerState() == PLAYER_STATE_PAUSED) {
			mCastManager.startRefreshTimer();
			mCastManager.play();
		}
		super.onResume();
	}

	/**
	 * Tears down so that queued work cannot reach the dead activity. The seek job is stopped and
	 * its thread interrupted, then every handler drops its queued messages. Static inputs are
	 * cleared, but mCurrentFolderPath, mServerId, shareLink, currentVideoFile, mIsAdmin and
	 * mDisconnectChromecast keep their values.
	 */
	@Override
	protected void onDestroy() {
        super.onDestroy();
		if (mCastManager != null) {
			mCastManager.clearMediaState();
			mCastManager.cancelRefreshTimer();
		}

        if (progressDialogHandler != null) {
            progressDialogHandler.sendEmptyMessage(2);
        }

        if (mProcessSeekRunnable != null)
        {
            mProcessSeekRunnable.stopThread();
        }

        if ( mGetSeekSecondThread != null )
        {
            mGetSeekSecondThread.interrupt();
            mGetSeekSecondThread = null;
        }
        mProcessSeekRunnable = null;

		if (updateSeekOffsetHandler != null) {
            updateSeekOffsetHandler.removeCallbacksAndMessages(null);
		}

        if (playLocationHandler != null) {
            playLocationHandler.removeCallbacksAndMessages(null);
        }

        if (changeLocationHandler != null) {
            changeLocationHandler.removeCallbacksAndMessages(null);
        }

        if (progressDialogHandler != null) {
            progressDialogHandler.removeCallbacksAndMessages(null);
        }

		mIsFromQsync = false;
		mMediaUrl = "";
		mVideoInfo = null;
		session = null;
		mFileItem = null;
		subtitleName = "";

        resetSubtitle();

	}

	@Override
    protected void onPause() {
        if (mCastManager != null) {
            mCastManager.removeCastListener(mMediaCastListenerImpl);
        }
        super.onPause();
    }

    /**
     * Pauses the receiver when a local file is cast and the activity is hidden with the screen on
     * and without back or up having been pressed, for example on switching apps; onResume resumes
     * it. A stop with the screen off leaves the cast running.
     */
    @Override
    protected void onStop() {
        super.onStop();

        DebugLog.log("VLCPlayerActivity - VLCPlayerActivity onStop()");

        if ( mContentType == CONTENT_TYPE_LOCAL_FILE && !mClickBackKey &&
                mPowerManager.isScreenOn() && mCastManager.getPlayerState() == PLAYER_STATE_PLAYING) {
            mCastManager.pause();
            mCastManager.cancelRefreshTimer();
        }

    }

	/**
	 * Back records the exit for onStop and finishes, and the key still goes to super. Enter brings
	 * up the fragment's overlay controls.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
            mClickBackKey = true;
			finish();
		}
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if (mPlayerFragment != null) {
				mPlayerFragment.showOverlay();
			}
		}

        DebugLog.log("0316  onKeyDown keyCode ==: " + keyCode);

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Adds the cast route button only when the session allows casting. Returning true shows the
	 * menu in both cases.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		
		if (CommonResource.canEnableChromecastFunction(session)) {
			inflater.inflate(R.menu.multi_room_menu, menu);
			mCastManager.addMediaRouterButton(menu, R.id.action_media_route);
		}
		
		return true;
	}
	
	/**
	 * The cast manager is told its UI is visible only when mIsFromQsync is set and the session
	 * allows casting; in every other case it is told the UI is hidden.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		if (mIsFromQsync) {
			if (!CommonResource.canEnableChromecastFunction(session)) {
				mCastManager.onUiVisibilityChanged(false);
			} else {
				mCastManager.onUiVisibilityChanged(true);
			}
		}
		else {
			mCastManager.onUiVisibilityChanged(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The up button leaves the same way as back, including setting the mClickBackKey flag that
	 * onStop checks.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

	    if (item.getItemId() == android.R.id.home) {
            mClickBackKey = true;
	        finish();
	        return true;
	    }

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns milliseconds. For server content, mFileItem's duration string in seconds is
	 * multiplied by 1000, so "125" gives 125000. An empty string falls back to mVideoDuration when
	 * positive, and a null mFileItem gives 0. Local content uses mLocalMediaDuration. A
	 * non-numeric string throws NumberFormatException.
	 */
	private long getVideoDuration() {

        long duration = 0;
		if(mContentType == CONTENT_TYPE_SERVER_FILE) {
			if (mFileItem != null) {
				if ( !mFileItem.getDuration().equals("") ) {
					duration = Integer.valueOf(mFileItem.getDuration())*1000;
				} else if (mVideoDuration > 0) {
                    duration = mVideoDuration;
                }
			}
		}
		else {
            duration = mLocalMediaDuration;
		}

		return duration;
	}

	/**
	 * Derives mMediaUrl, mMediaTitle, mContentType and the folder searched for subtitles. With an
	 * intent action only ACTION_VIEW is handled. With no action, the URL comes in priority order
	 * from shareLink, the WebDAV path, a local file when there is no session, or the server
	 * stream. It then collects local .srt files, passes the URL through the transfer server and,
	 * when mIsFromQsync is set, fills the thumbnail, MIME type, duration and quality list.
	 */
	private void setUpUrlContent() {

		Intent intent = getIntent();
		String mediaPath = "";

		if (intent != null) {
			String intentAction = intent.getAction();

			// Runs before anything plays, so a pending request to drop the receiver takes effect
			// at start.
			if(mDisconnectChromecast) {
				mCastManager.disconnect();
			}

			if (intentAction != null) {
                if (intentAction.equals(Intent.ACTION_VIEW)) {
                    mMediaUrl = getIntent().getDataString();
                    mIsFromQsync = getIntent().getBooleanExtra("fromQsync", false);
                    // A content: URI is turned into a file path and display name through the
                    // content resolver, and mediaPath is that file's folder.
                    if (mMediaUrl.contains("content:")) {
                        final Uri uri = Uri.parse(mMediaUrl);
                        mMediaUrl = CommonResource.getFilePathFromContentUri(uri, getContentResolver());
                        mMediaTitle = CommonResource.getFileNameByUri(uri, getContentResolver());
                        mContentType = CONTENT_TYPE_LOCAL_FILE;
                        mediaPath = CommonResource.getFolderPath(mMediaUrl);
                    } else if (mMediaUrl.contains("file:/")) {

                        mContentType = CONTENT_TYPE_LOCAL_FILE;
                        if (mFileItem != null) {
                            mMediaTitle = mFileItem.getName();
                            mediaPath = mFileItem.getOriginalPath();
                        }
                    }
                }
			}
			else
            {
                if ( shareLink != null && !shareLink.equals("") )
                {
                    mMediaUrl = shareLink;
                }
                else if (webDavTurnOn)
                {
                    if (session != null) {

                        String[] webDavPath = currentVideoFile.getWebDavPath().split("://");
                        String webDavFullPath = "";
                        try {
                            webDavFullPath = webDavPath[0] + "://" + URLEncoder.encode(session.getUsername(), "UTF-8") + ":" + URLEncoder.encode(session.getPassword(), "UTF-8") + "@" + webDavPath[1];
                            String getCurrentPlayWebDavFullPath = webDavPath[0] + "://" + session.getUsername() + ":*****@" + webDavPath[1];
                            ConfigDebugToast.show(this, "WebDav Link: " + getCurrentPlayWebDavFullPath, Toast.LENGTH_LONG);
                        } catch (UnsupportedEncodingException e) {
                            DebugLog.log(e);
                        }
                        mMediaUrl = webDavFullPath;
                    }
                    else
                    {
                        mMediaUrl = currentVideoFile.getWebDavPath();
                        ConfigDebugToast.show(this, "WebDav Link: " + mMediaUrl, Toast.LENGTH_LONG);
                    }

                    // mask the password part of the link before logging it
                    DebugLog.log("WebDav Link: " + mMediaUrl.replaceAll(":[^:@/]*@", ":*****@"));
                }
                else
                {
                    // Without a session the video is local. The URL comes from mVideoInfo or the
                    // file item, and the duration string in seconds becomes milliseconds. The
                    // title is the text after the last slash, so "/sdcard/Movies/a.mp4" gives
                    // "a.mp4".
                    if (session == null) {
                        mContentType = CONTENT_TYPE_LOCAL_FILE;
                        if( mVideoInfo != null ) {
                            mMediaUrl = mVideoInfo.getMediaURL();
                        } else {
                            mMediaUrl = CommonResource.getLocalFileUrl(mFileItem, false);
                        }

                        if (!(mFileItem == null) && !mFileItem.getDuration().isEmpty()) {
                            mLocalMediaDuration = Integer.valueOf(mFileItem.getDuration()) * 1000;
                        }

                        int startIdx = mMediaUrl.lastIndexOf("/");
                        // startIdx > 0 leaves the title unchanged when there is no slash or the
                        // only slash is the first character.
                        if (startIdx > 0) {
                            mMediaTitle = mMediaUrl.substring(startIdx + 1, mMediaUrl.length());
                        }
                        mediaPath = CommonResource.getFolderPath(mMediaUrl);

                    } else {

                        // With a session, mVideoInfo's URL is preferred over the file's HTTP path.
                        // If neither exists, mMediaUrl keeps its earlier value.
                        mContentType = CONTENT_TYPE_SERVER_FILE;
                        if (mVideoInfo != null) {
                            mMediaUrl = mVideoInfo.getMediaURL();
                        } else if (currentVideoFile != null) {
                            mMediaUrl = currentVideoFile.getHttpPath();
                        }
                    }
                }
            }
        }

        // Picks up sidecar subtitles from the video's folder. A file matches when its name starts
        // with the title minus its last extension and ends with "srt". For "movie.mp4",
        // "movie.srt", "movie.en.srt" and "movie2.srt" all match.
        if (mContentType == CONTENT_TYPE_LOCAL_FILE && !mediaPath.isEmpty() && !mMediaTitle.isEmpty())
        {
            String fileName =  mMediaTitle;
            if (mMediaTitle.lastIndexOf(".") > 0) {
                fileName = mMediaTitle.substring(0,  mMediaTitle.lastIndexOf("."));
            }

            File mediaDir = new File(mediaPath);
            // listFiles returns null for a missing or unreadable folder, and the loop condition
            // treats that as empty.
            File[] dirFiles = mediaDir.listFiles();

            for (int i=0;dirFiles != null && i<dirFiles.length;i++) {
                File mediaFile = dirFiles[i];
                if (mediaFile.getName().startsWith(fileName) && mediaFile.getName().endsWith("srt"))
                {
                    SubtitleInfoItem subItem = new SubtitleInfoItem();
                    subItem.setSubtitleFilePath(mediaFile.getPath());
                    if ( mSubtitleInfoList != null ) {
                        mSubtitleInfoList.add(subItem);
                    }

                }
            }
        }

        // Every non-empty URL, local or remote, is rewritten through the transfer HTTP server
        // before it reaches the player.
        if(!mMediaUrl.isEmpty()) {
            DebugLog.log("1. playUrl: " + mMediaUrl.toString());
            String targetLoc = CommonResource.getUrlFromTransferHttpServer(this, mMediaUrl.toString(), mServerId);
            DebugLog.log("2. playUrl: " + targetLoc);
            mMediaUrl = targetLoc;
        }

		if ( mIsFromQsync && !mMediaUrl.isEmpty() )
		{
			// Quality options need both a file item and VideoInfo. The thumbnail is the local file
			// itself without a session, and a generated server thumbnail otherwise.
			if (mIsFromQsync && mFileItem != null && mVideoInfo != null)
			{
                mMediaTitle = mFileItem.getName();
                if (session == null) {
                    mMediaImageUrl = CommonResource.getLocalFileUrl(mFileItem, false);
                } else {
                    mMediaImageUrl = CommonResource.generateThumbUrl(session, mFileItem);
                }

				mMediaMime = mVideoInfo.getMimeType();
                // Called after mContentType is settled, so server files take mFileItem's duration.
                mLocalMediaDuration = getVideoDuration();

				ArrayList<HashMap<String, String>> resolutionTable = getVideoResolutionTable(mIsAdmin, mCurrentFolderPath, mFileItem, mVideoInfo);
				if (resolutionTable != null) {
					mQualityList = convertToQualityList(resolutionTable);
				}

				// A single row, the original, is selected directly. Otherwise the row matching
				// mVideoInfo's current resolution is chosen.
				if (mQualityList != null) {
					if (mQualityList.length == 1) {
						mQualityIndex = 0;
					}
					else {
						mQualityIndex = getSelectResolutionIndex(mQualityList);
					}
				}
				DebugLog.log("qualityIndex:" + mQualityIndex);
			}
		}
	}

	/**
	 * Builds the quality rows in ascending order from 240P to 1080P, then an optional on-the-fly
	 * row, and always ends with the original. Row i is paired with a VideoPlaybackProcess under
	 * key i in mVideoPlaybackResolutionMap. It returns null, building nothing, when the folder
	 * path is empty. The first VideoInfo argument is the code 1 to 5 (0 for original) that
	 * getSelectResolutionIndex maps back to a label.
	 */
	private ArrayList<HashMap<String, String>> getVideoResolutionTable(String isAdmin, String currentFolderPath, FileItem fileItem, VideoInfo videoInfo) {
		ArrayList<HashMap<String, String>> items = null;

		if (currentFolderPath == null || currentFolderPath.equals("")) {
			return items;
		}

		// Only the exact string "1" counts as admin; null and any other value do not.
		boolean admin;
		if (isAdmin != null && isAdmin.equals("1")){
			admin = true;
		}
		else
			admin = false;

		items = new ArrayList<HashMap<String, String>>();

		int width = fileItem.getWidth();
		int height = fileItem.getHeight();

		// The smaller dimension decides which heights fit, so both a 1920x1080 video and a
		// portrait 1080x1920 one qualify up to 1080P.
		int minResolution = Math.min(width, height);
		boolean supportedRealtimeTrans = fileItem.getSupportRealTimeTranscoding().equals("1");

		// True when CommonResource's current folder path does not contain "@Transcode". It reads
		// that path, not the currentFolderPath argument.
		boolean isTranscodeFolder = (!CommonResource.getCurrentFolderPath().contains("@Transcode"))? true:false;

		boolean supportVideoTranscoded240P = false;
		boolean supportVideoTranscoded360P = false;
		boolean supportVideoTranscoded480P = false;
		boolean supportVideoTranscoded720P = false;
		boolean supportVideoTranscoded1080P = false;


		HashMap<Integer, Integer> radioButtonIndexs = new HashMap<Integer, Integer>();

		// A height counts as pre-transcoded only when its flag is exactly "1"; null and empty
		// flags count as absent.
		if ( fileItem.getVideoTranscoded240P() != null && !fileItem.getVideoTranscoded240P().equals("")) {
			if ( fileItem.getVideoTranscoded240P().equals("1")) {
				supportVideoTranscoded240P = true;
				radioButtonIndexs.put(1, Integer.valueOf(1));
			}
		}

		if ( fileItem.getVideoTranscoded360P() != null && !fileItem.getVideoTranscoded360P().equals("")) {
			if ( fileItem.getVideoTranscoded360P().equals("1")) {
				supportVideoTranscoded360P = true;
				radioButtonIndexs.put(2, Integer.valueOf(2));
			}
		}

		if ( fileItem.getVideoTranscoded480P() != null && !fileItem.getVideoTranscoded480P().equals("")) {
			if ( fileItem.getVideoTranscoded480P().equals("1")) {
				supportVideoTranscoded480P = true;
				radioButtonIndexs.put(3, Integer.valueOf(3));
			}
		}

		if ( fileItem.getVideoTranscoded720P() != null && !fileItem.getVideoTranscoded720P().equals("")) {
			if ( fileItem.getVideoTranscoded720P().equals("1")) {
				supportVideoTranscoded720P = true;
				radioButtonIndexs.put(4, Integer.valueOf(4));
			}
		}

		if ( fileItem.getVideoTranscoded1080P() != null && !fileItem.getVideoTranscoded1080P().equals("")) {
			if ( fileItem.getVideoTranscoded1080P().equals("1")) {
				supportVideoTranscoded1080P = true;
				radioButtonIndexs.put(5, Integer.valueOf(5));
			}
		}

		int entryIndex = 0;
		// For each height the pre-transcoded file wins. An on-the-fly row is offered only when the
		// flag is unset, real-time transcoding is supported, the folder check holds, the height
		// fits, the comparison with "4.1.1" is zero or more, and the user is admin. A flagged
		// height that does not fit gets no row. For example, a 1280x720 file flagged for 240P and
		// 720P, without real-time support, yields 240P (key 0), 720P (key 1) and original (key 2).
		if (supportVideoTranscoded240P)
		{
			if (minResolution >= 240) {

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("item_master_info", "240P");
				items.add(map);

				mVideoPlaybackResolutionMap.put(entryIndex, new VideoPlaybackProcess(this, session, fileItem, new VideoInfo(1, false)));
				++entryIndex;
			}
		} else if (supportedRealtimeTrans && isTranscodeFolder && minResolution >= 240 &&
				QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0 &&
				admin) {
			
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("item_master_info", "240P" + " (" + getString(R.string.on_the_fly_transcoding)+ ")");
			items.add(map);
			
			mVideoPlaybackResolutionMap.put(entryIndex, new VideoPlaybackProcess(this, session, fileItem, new VideoInfo(1, true)));
			++entryIndex;
		}
		
		if (supportVideoTranscoded360P)
		{
			if (minResolution >= 360) {

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("item_master_info", "360P");
				items.add(map);

				mVideoPlaybackResolutionMap.put(entryIndex, new VideoPlaybackProcess(this, session, fileItem, new VideoInfo(2, false)));
				++entryIndex;
			}
		} else if (supportedRealtimeTrans && isTranscodeFolder && minResolution >= 360 && 
				QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0 &&
				admin) {
			
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("item_master_info", "360P" + " (" + getString(R.string.on_the_fly_transcoding)+ ")");
			items.add(map);
			
			mVideoPlaybackResolutionMap.put(entryIndex, new VideoPlaybackProcess(this, session, fileItem, new VideoInfo(2, true)));
			++entryIndex;
		}	
		

		if (supportVideoTranscoded480P)
		{
			if (minResolution >= 480) {

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("item_master_info", "480P");
				items.add(map);

				mVideoPlaybackResolutionMap.put(entryIndex, new VideoPlaybackProcess(this, session, fileItem, new VideoInfo(3, false)));
				++entryIndex;
			}
		} else if (supportedRealtimeTrans && isTranscodeFolder && minResolution >= 480 && 
				QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0 &&
				admin) {
			
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("item_master_info", "480P" + " (" + getString(R.string.on_the_fly_transcoding)+ ")");
			items.add(map);
			
			mVideoPlaybackResolutionMap.put(entryIndex, new VideoPlaybackProcess(this, session, fileItem, new VideoInfo(3, true)));
			++entryIndex;
		}	
		

		if (supportVideoTranscoded720P)
		{
			if (minResolution >= 720) {

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("item_master_info", "720P");
				items.add(map);

				mVideoPlaybackResolutionMap.put(entryIndex, new VideoPlaybackProcess(this, session, fileItem, new VideoInfo(4, false)));
				++entryIndex;
			}
		} else if (supportedRealtimeTrans && isTranscodeFolder && minResolution >= 720 &&  
				QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0 &&
				admin) {
			
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("item_master_info", "720P" + " (" + getString(R.string.on_the_fly_transcoding)+ ")");
			items.add(map);
			
			mVideoPlaybackResolutionMap.put(entryIndex, new VideoPlaybackProcess(this, session, fileItem, new VideoInfo(4, true)));
			++entryIndex;
		}
		
		if (supportVideoTranscoded1080P)
		{
			if (minResolution >= 1080) {

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("item_master_info", "1080P");
				items.add(map);

				mVideoPlaybackResolutionMap.put(entryIndex, new VideoPlaybackProcess(this, session, fileItem, new VideoInfo(5, false)));
				++entryIndex;
			}
		} else if (supportedRealtimeTrans && isTranscodeFolder && minResolution >= 1080 &&  
				QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0 &&
				admin) {
			
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("item_master_info", "1080P" + " (" + getString(R.string.on_the_fly_transcoding)+ ")");
			items.add(map);
			
			mVideoPlaybackResolutionMap.put(entryIndex, new VideoPlaybackProcess(this, session, fileItem, new VideoInfo(5, true)));
			++entryIndex;
		}		
		
		// A row labelled only with the on-the-fly text, using code 5, is added when the firmware
		// comparison with "4.1.0" is exactly zero.
		if (supportedRealtimeTrans && isTranscodeFolder && admin &&
				QCL_FirmwareParserUtil.compareNASFWversion("4.1.0", session.getFirmwareVersion()) == 0) {
			
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("item_master_info", getString(R.string.on_the_fly_transcoding));
			items.add(map);
			
			mVideoPlaybackResolutionMap.put(entryIndex, new VideoPlaybackProcess(this, session, fileItem, new VideoInfo(5, true)));
			++entryIndex;
		}
		
		// The original quality is always the last row, with VideoInfo(0, false), and
		// getSelectResolutionIndex falls back to it.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("item_master_info", getString(R.string.str_rule_video_quality_original));

		items.add(map);

		mVideoPlaybackResolutionMap.put(entryIndex, new VideoPlaybackProcess(this, session, fileItem, new VideoInfo(0, false)));
		return items;
	}

	/**
	 * Flattens the rows into labels in row order. Each row built by getVideoResolutionTable holds
	 * one entry, so label i matches mVideoPlaybackResolutionMap key i. An empty list gives an
	 * empty array.
	 */
	private String[] convertToQualityList(ArrayList<HashMap<String, String>> list) {
		ArrayList<String> resultList = new ArrayList<String>();
		Iterator<Map.Entry<String, String>> iterator;

		for (int i = 0; i < list.size(); i ++)
		{
			HashMap<String, String> map = list.get(i);

			iterator = map.entrySet().iterator();

			while (iterator.hasNext()) {

				String value = iterator.next().getValue();
				resultList.add(value);
                DebugLog.log("URL value:" + value);
			}
		}
		return resultList.toArray(new String[resultList.size()]);
	}
	
	/**
	 * Maps mVideoInfo's resolution code to a label and returns the last row containing it, or the
	 * last row (the original) when none does. The 0x1000 bit is cleared first, so 0x1004 and 4
	 * both mean "720P"; with rows 240P, 720P and original that gives index 1. Needs a non-null
	 * mVideoInfo, and a null list gives 0.
	 */
	private int getSelectResolutionIndex(String[] qualityList) {

		int qualityDefine = ((mVideoInfo.getResolution() |  0x1000)
				- 0x1000);
		
		String matchStr = "default";

		switch (qualityDefine) {
		case 1:
			matchStr = "240P";
			break;
		case 2:
			matchStr = "360P";
			break;
		case 3:
			matchStr = "480P";
			break;
		case 4:
			matchStr = "720P";
			break;
		case 5:
			matchStr = "1080P";
			break;
		default:
			break;
		}
		
		int indexSelect = 0;
		int foundPos = 0;
		boolean setToDefault = true;
		if (qualityList != null) {
			for (int i = 0; i < qualityList.length; i ++) {
				if (qualityList[i].contains(matchStr)) {
					foundPos = i;
					setToDefault = false;
				}
			}

			if (setToDefault) {
				indexSelect = qualityList.length - 1;
			} else {
				indexSelect = foundPos;
			}
		}

		return indexSelect;
	}

	/**
	 * Receives cast events while registered, from onResume to onPause. It moves the activity
	 * between cast and streaming modes and keeps the fragment's controls in step with the
	 * receiver.
	 */
	public class VideoChromecastListener extends MediaCastListenerImpl {

        /**
         * Only stores the receiver's display name and shows the progress dialog. The switch to
         * cast mode happens in onRemoteMediaInvoke.
         */
        @Override
        public void onDeviceConnected(CastDevice device) {

            String friendlyDeviceName = device.getFriendlyName();

            mRemotedeviceName = mContext.getString(R.string.remote_device_name, friendlyDeviceName);

            DebugLog.log("VLCPlayerActivity - onDeviceConnected() play time:" + mPlayerFragment.getPlayTime());

            progressDialogHandler.sendEmptyMessage(1);
        }

        /**
         * Moves playback to the receiver at the fragment's current position. The cast item is
         * rebuilt from the current URL and loaded at getPlayTime(), the receiver name is shown,
         * and the fragment switches to multi-zone controls.
         */
        @Override
        public void onRemoteMediaInvoke() {
            DebugLog.log("VLCPlayerActivity - onChromecastInvoke()");
            refreshCastMediaItem();
            mCastManager.loadMedia(true, mPlayerFragment.getPlayTime());

            mDeviceNameTextView.setText(mRemotedeviceName);
            mDeviceNameTextView.setVisibility(View.VISIBLE);
            mDeviceNameTextView.bringToFront();

            mPlaybackMode = PlaybackMode.CHROMOCAST;

            switchMultiZone(PlaybackMode.CHROMOCAST);
        }

		/**
		 * Returns to streaming unless mDisconnectChromecast is set: the name is hidden, the
		 * control bar is hidden, and switchMultiZone resumes local playback.
		 */
		@Override
		public void onDeviceDisconnected() {
			DebugLog.log("VLCPlayerActivity - onDeviceDisconnected()");

            if (!mDisconnectChromecast) {
                mDisconnectChromecast = false;
                mDeviceNameTextView.setVisibility(View.INVISIBLE);

                progressDialogHandler.sendEmptyMessage(1);

                mPlayerFragment.showControlBarLayout(false);

                mPlaybackMode = PlaybackMode.STREAMING;

                switchMultiZone(PlaybackMode.STREAMING);
            }
        }

		/**
		 * Receives the receiver's position in milliseconds. Position 0 while the receiver is
		 * neither buffering nor idle is taken as the end, so the fragment goes from idle to paused
		 * and mEndReached makes play() reload from the start. The position is kept for
		 * switchMultiZone.
		 */
		@Override
		public void updateSeekbar(int position, int duration) {
            DebugLog.log("VLCPlayerActivity - updateSeekbar( ) position:" + position);
            if (!canPlayVideo)
                canPlayVideo = true;

			if(position == 0) {

                if (mCastManager.getPlayerState() != PLAYER_STATE_BUFFERING && mCastManager.getPlayerState() != PLAYER_STATE_IDLE) {

                    mEndReached = true;
                    mPlayerFragment.setPlayerState(PLAYER_STATE_IDLE);
                    mPlayerFragment.setPlayerState(PLAYER_STATE_PAUSED);
                }
			} else {
				mEndReached = false;
			}

			mChromecastSeekBarPos = position;
			mPlayerFragment.updateMultiZonePlayTime(position);
		}

		@Override
		public void updateMediaStatus(int status) {
			mPlaybackState = status;
		}

		/**
		 * A failed cast command is handled like the end of the media: the dialog is hidden, the
		 * player is reset to stopped and the fragment's cast controls are refreshed.
		 */
		@Override
		public void onFailed(String resId, int statusCode, int action) {
            DebugLog.log("VLCPlayerActivity - onFailed()");

            if (progressDialogHandler != null) {
                progressDialogHandler.sendEmptyMessage(2);
            }

			resetPlayerStatus();

			mPlayerFragment.updateChromecastUIStatus(true);
		}

		@Override
		public void onMediaPlayEnd() {

            DebugLog.log("VLCPlayerActivity - onMediaPlayEnd() mLocalMediaDuration:" + mLocalMediaDuration);

            if (progressDialogHandler != null) {
                progressDialogHandler.sendEmptyMessage(2);
            }

			resetPlayerStatus();

			mPlayerFragment.updateChromecastUIStatus(true);
		}
		
		/**
		 * Stores the reported volume truncated to an int and mirrors it on the fragment's volume
		 * bar.
		 */
		@Override
		public void onVolumeChanged(double currentVolume) {
			mVolumeValue = (int)currentVolume;
			if (mPlayerFragment != null) {
                DebugLog.log("VLCPlayerActivity - vlc onVolumeChanged() mVolumeValue:" + mVolumeValue);
				mPlayerFragment.setVolumeSeekBarValue(mVolumeValue);
			}
		}

		/**
		 * contentChange 1 and 3 reset the player unless the receiver is idle. Value 2 marks
		 * playback as playing and restarts the refresh timer when the receiver plays and the user
		 * has not stopped it. Other values check the idle reason first, resetting on reason 3.
		 * They then act like 2 without the stop check, and hide the dialog after a user stop.
		 */
		@Override
		public void onRemoteMediaPlayerMetadataUpdated(int contentChange) {
            DebugLog.log("VLCPlayerActivity - onRemoteMediaPlayerMetadataUpdated() contentChange:" + contentChange);
			
			switch (contentChange) {
			case 1:
			case 3:
					
				if (mCastManager.getPlayerState() != PLAYER_STATE_IDLE) {
					resetPlayerStatus();
					mPlayerFragment.updateChromecastUIStatus(true);
				} 

				break;
			case 2: {

                if (multiZoneStatus != MultiZoneStop &&
                        mCastManager.getPlayerState() == PLAYER_STATE_PLAYING) {
					setPlaybackStatus(PLAYER_STATE_PLAYING);
					mCastManager.startRefreshTimer();

					progressDialogHandler.sendEmptyMessage(2);
				}
				break;
			}
			default: {
				int reason = mCastManager.getRemoteMediaPlayer().getMediaStatus().getIdleReason();
				
				if (reason == 3)  {

					resetPlayerStatus();
					mPlayerFragment.updateChromecastUIStatus(true);
					return;
				}
				
				
				if (mCastManager.getPlayerState() == PLAYER_STATE_PLAYING) {
					mCastManager.startRefreshTimer();
					setPlaybackStatus(PLAYER_STATE_PLAYING);

					progressDialogHandler.sendEmptyMessage(2);
				}

				if (multiZoneStatus == MultiZoneStop) {

					progressDialogHandler.sendEmptyMessage(2);
				}
				break;
			}
			}
		}
		
	    @Override
	    public void onRemoteMediaPlayerStatusUpdated(int mediaStatus) {
            DebugLog.log("VLCPlayerActivity - onRemoteMediaPlayerStatusUpdated() mediaStatus:" + mediaStatus);
	    }
	}
	
	/**
	 * Reconfigures the fragment for a mode change. Entering cast mode enables multi-zone controls
	 * with the video duration, start 0 and the current volume. Returning to streaming disables
	 * them, and for a real-time stream with seek callbacks it restarts the stream where the
	 * receiver was.
	 */
	private void switchMultiZone(PlaybackMode mode) {

        DebugLog.log("VLCPlayerActivity - VLCPlayerActivity switchToMultiZone()");

		if (mode == PlaybackMode.CHROMOCAST) {

			if (mPlayerFragment != null) {

				long videoDuration = getVideoDuration();

				if(mContentType == CONTENT_TYPE_SERVER_FILE) {
					MultiZoneParam param = new MultiZoneParam(videoDuration, 0, mVolumeValue);
					mPlayerFragment.enableMultiZoneMode(param);
					
				} else {
					MultiZoneParam param = new MultiZoneParam(videoDuration, 0, mVolumeValue);
               		mPlayerFragment.enableMultiZoneMode(param);
				}
			}
		} else if (mode == PlaybackMode.STREAMING) {

			// Without mVideoInfo the stream is treated as non-RTT. Returning from casting with an
			// RTT stream that uses seek callbacks restarts the stream at the cast position.
			boolean lastTimeIsRTT = mVideoInfo != null && mVideoInfo.isRealTimeTranscode();
			String targetLoc = mVideoInfo != null ? mVideoInfo.getMediaURL() : mMediaUrl;

			if (lastTimeIsRTT ) {
				if (needSeekCallback(mVideoInfo)) {

                    // The stream restarts at the cast position in whole seconds, so 83500 ms
                    // appends "&ss=83". When this equals the previous URL, only the dialog is
                    // hidden.
                    targetLoc = targetLoc + "&ss=" + mChromecastSeekBarPos/1000;

					if (mMediaPreviousUrl.equals(targetLoc)) {
						progressDialogHandler.sendEmptyMessage(2);
						return;
					}

					// Any earlier job is stopped and its thread interrupted, so it quits before
					// posting a stale URL if it has not posted yet.
					if ( mGetSeekSecondThread != null && mGetSeekSecondThread.isAlive() )
					{
						mGetSeekSecondThread.interrupt();
						mGetSeekSecondThread = null;
					}

					mLastTimeIsRTT = true;

                    if (mProcessSeekRunnable != null)
                    {
                        mProcessSeekRunnable.stopThread();
                    }

                    if ( mGetSeekSecondThread != null )
                    {
                        mGetSeekSecondThread.interrupt();
                        mGetSeekSecondThread = null;
                    }

                    String transferTargetLoc;
                    // Only https URLs go through the transfer server. The untransferred URL is
                    // kept for the start-second query.
                    if (targetLoc != null && !targetLoc.isEmpty() && targetLoc.startsWith("https")) {
                        transferTargetLoc = CommonResource.getUrlFromTransferHttpServer(this, targetLoc, mServerId);
                    } else {
                        transferTargetLoc = targetLoc;
                    }

                    // The position is passed in milliseconds. The job downloads subtitles, then
                    // playLocationHandler plays the transferred URL.
                    mProcessSeekRunnable = new processSeekStep(mChromecastSeekBarPos, targetLoc, transferTargetLoc, true);

                    mGetSeekSecondThread = new Thread(mProcessSeekRunnable);
                    mGetSeekSecondThread.start();
                } else {
                    // Without seek callbacks the URL is only recorded and multi-zone mode is
                    // dropped; the stream is not reloaded here.
                    DebugLog.log("VLCPlayerActivity - onSelectQualityItem() isRTT true");
                    mMediaUrl = targetLoc;
                    if( mPlayerFragment != null ) {
                        mPlayerFragment.disableMultiZoneMode();
                    }
                }
            } else {
                if (mPlayerFragment != null) {
                    mPlayerFragment.disableMultiZoneMode();
                }
            }
        }
	}
	
	/**
	 * Hides the action bar only when it is showing. Showing is unconditional.
	 */
	@Override
	public void hideActionBar(boolean isHide) {
		if (isHide) {
			if (mActionBar.isShowing()) {
				mActionBar.hide();
			}
		} else {
			mActionBar.show();
		}
	}

	/**
	 * This activity only sets and compares STREAMING and CHROMOCAST.
	 */
	public enum PlaybackMode { 
		STREAMING, 
		CHROMOCAST, 
		MULTIROOM_AIRPLAY, 
		MULTIROOM_DLNA 
	}

    /**
     * In cast mode, after an end or reset, the media is reloaded from 0 with the progress dialog
     * shown and the refresh timer started. Otherwise the receiver resumes, but only after the
     * first seek-bar update has set canPlayVideo. In streaming mode only a finished seek-callback
     * stream is handled here, by replaying its URL from position 0.
     */
    @Override
    public void play() {
        DebugLog.log("VLCPlayerActivity - VLCPlayerActivity play()");
        if(mPlaybackMode == PlaybackMode.CHROMOCAST){
            if(mEndReached){

				if (progressDialogHandler != null) {
					progressDialogHandler.sendEmptyMessage(1);
				}

                multiZoneStatus = MultiZonePlay;

                mEndReached = false;
				mPlayerFragment.updateMultiZonePlayTime(0);
                mPlayerFragment.setPlayerState(PLAYER_STATE_PLAYING);
                mCastManager.loadMedia(true, 0);

				mCastManager.startRefreshTimer();

            } else {
                if (canPlayVideo)
                    mCastManager.play();
            }
        }
        else if ( mPlaybackMode == PlaybackMode.STREAMING )
        {
            if( mEndReached && needSeekCallback(mVideoInfo)) {
                if (progressDialogHandler != null) {
                    progressDialogHandler.sendEmptyMessage(1);
                }

                String targetLoc = mVideoInfo.getMediaURL();
                if (targetLoc != null && !targetLoc.isEmpty() && targetLoc.startsWith("https")) {
                    DebugLog.log("1. playUrl: " + targetLoc);
                    targetLoc = CommonResource.getUrlFromTransferHttpServer(this, targetLoc, mServerId);
                    DebugLog.log("2. playUrl: " + targetLoc);
                }

                mMediaPreviousUrl = targetLoc;
                mPlayerFragment.playLocation(targetLoc, mMediaTitle, mQualityList, mQualityIndex, null, 0);
            }
        }
    }

    @Override
    public void next() {}

    @Override
    public void previous() {}

    /**
     * Only casting is handled. Recording MultiZonePause keeps onResume from restarting a cast the
     * user paused.
     */
    @Override
    public void pause() {
        DebugLog.log("VLCPlayerActivity - VLCPlayerActivity pause()");
        if(mPlaybackMode == PlaybackMode.CHROMOCAST){

            multiZoneStatus = MultiZonePause;

            mCastManager.pause();
        }
    }

    /**
     * Stops the receiver and resets the UI. MultiZoneStop keeps metadata update 2 from marking
     * playback as playing again, and the default metadata branch hides the dialog shown here.
     */
    @Override
    public void stop() {
        DebugLog.log("VLCPlayerActivity - VLCPlayerActivity stop()");
        if(mPlaybackMode == PlaybackMode.CHROMOCAST){
            resetPlayerStatus();

            multiZoneStatus = MultiZoneStop;

			mPlayerFragment.setPlayerState(PLAYER_STATE_IDLE);
            mCastManager.stop();

            if (progressDialogHandler != null) {
                progressDialogHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Jumps 10 seconds past the fragment's play time; the clamp only acts on a negative result.
     */
    @Override
    public void forward() {
        DebugLog.log("VLCPlayerActivity - VLCPlayerActivity forward() play time:" + mPlayerFragment.getPlayTime());
        long time = mPlayerFragment.getPlayTime() + 10000;
        if(time < 0)
            time =0;
        seek(time);
    }

    /**
     * Jumps 10 seconds back, clamped at 0, so 7000 ms goes to 0.
     */
    @Override
    public void backward() {
        DebugLog.log("VLCPlayerActivity - VLCPlayerActivity backward()");

        long time = mPlayerFragment.getPlayTime() - 10000;
        if (time < 0)
            time = 0;

        seek(time);
    }

    /**
     * Volume is only forwarded while casting.
     */
    @Override
    public void changeVolumn(int volumn) {
        DebugLog.log("VLCPlayerActivity - VLCPlayerActivity changeVolumn() volumn:" + volumn);
        if(mPlaybackMode == PlaybackMode.CHROMOCAST){
            mCastManager.setVolume(volumn);
        }
    }

    @Override
    public void encounterError() {
        if (progressDialogHandler != null) {
            progressDialogHandler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onPlayerStop() {
    }

    /**
     * While streaming, pause and play reports from the fragment hide the progress dialog.
     */
    @Override
    public void onPlayerPause() {
		if(mPlaybackMode == PlaybackMode.STREAMING ) {
			progressDialogHandler.sendEmptyMessage(2);
		}
    }

    @Override
    public void onPlayerPlay() {
		if(mPlaybackMode == PlaybackMode.STREAMING) {
			progressDialogHandler.sendEmptyMessage(2);
		}
    }

    /**
     * play() reads this to restart a finished stream.
     */
    @Override
    public void onPlayerEnd() {
        mEndReached =  true;
    }

    /**
     * A playback error reported by the fragment closes the activity.
     */
    @Override
    public void handlePlayError() {
        DebugLog.log("VLCPlayerActivity - VLCPlayerActivity handlePlayError()");
        finish();
    }

    @Override
    public void onVideoOut() {
        DebugLog.log("VLCPlayerActivity - VLCPlayerActivity videoOut()");
        if(mPlaybackMode == PlaybackMode.CHROMOCAST){
            DebugLog.log("VLCPlayerActivity - videoOut() CHROMOCAST mode");
            mEndReached = true;
        }
    }

    @Override
    public boolean showCustomError() {
        return false;
    }

    /**
     * time is in milliseconds. When casting, the receiver seeks after the refresh timer is
     * cancelled. A seek-callback stream is restarted from a new URL with "&ss=" in whole seconds,
     * so 95400 ms becomes "&ss=95", on a worker thread that downloads subtitles first. Other
     * streams are not handled here.
     */
    @Override
    public void seek(long time) {
        DebugLog.log("VLCPlayerActivity - VLCPlayerActivity seek() time:" + time);
        if(mPlaybackMode == PlaybackMode.CHROMOCAST){
        	progressDialogHandler.sendEmptyMessage(1);
			mCastManager.cancelRefreshTimer();
            mCastManager.seek(time);
        } else if ( mPlaybackMode == PlaybackMode.STREAMING && needSeekCallback(mVideoInfo)) {

            if ( mVideoInfo == null)
            {
                return;
            }

            int seekPos = (int)(time/1000);
            DebugLog.log("0. playUrl time: " + time);

			mOrgSeekPos = seekPos;
            String targetLoc = mVideoInfo.getMediaURL() + "&ss=" + seekPos;

            String transferTargetLoc;
            if (targetLoc != null && !targetLoc.isEmpty() && targetLoc.startsWith("https")) {
                DebugLog.log("1. playUrl: " + targetLoc);
                transferTargetLoc = CommonResource.getUrlFromTransferHttpServer(this, targetLoc, mServerId);
                DebugLog.log("2. playUrl: " + transferTargetLoc);
            } else {
                transferTargetLoc = targetLoc;
            }

            if (mProcessSeekRunnable != null)
            {
                mProcessSeekRunnable.stopThread();
            }

            if ( mGetSeekSecondThread != null )
            {
                mGetSeekSecondThread.interrupt();
                mGetSeekSecondThread = null;
            }

            // The job keeps the untransferred URL for the start-second query and plays the
            // transferred one.
            mProcessSeekRunnable = new processSeekStep(time, targetLoc, transferTargetLoc, true);

            mGetSeekSecondThread = new Thread(mProcessSeekRunnable);
            mGetSeekSecondThread.start();

       }
    }

	/**
	 * Switches to the quality at qualityIndex while keeping position seekBarPos in milliseconds.
	 * changeVideoSource replaces mVideoInfo, and each path compares the new URL with
	 * mMediaPreviousUrl and only hides the dialog when they match. Server streams either restart
	 * through the worker, change location directly, or restart at 0 for real-time streams without
	 * callbacks. Casting reloads the receiver at seekBarPos.
	 */
	@Override
	public void onSelectQualityItem(int qualityIndex, long seekBarPos) {

		progressDialogHandler.sendEmptyMessage(1);

		mQualityIndex = qualityIndex;
		if (mPlayerFragment != null) {

			if ( mPlaybackMode == PlaybackMode.STREAMING ) {

				if(mContentType == CONTENT_TYPE_SERVER_FILE) {
					changeVideoSource(qualityIndex);
					// changeVideoSource leaves mVideoInfo unchanged for an index without a
					// process, so null here means no VideoInfo was ever set.
					if (mVideoInfo == null) {

						progressDialogHandler.sendEmptyMessage(2);
						return;
					}

					String targetLoc = mVideoInfo.getMediaURL();
                    DebugLog.log("VLCPlayerActivity - onSelectQualityItem() url:" + targetLoc);

					String transferTargetLoc;
					if (targetLoc != null && !targetLoc.isEmpty() && targetLoc.startsWith("https")) {
						DebugLog.log("VLCPlayerActivity - 1. playUrl: " + targetLoc);
						transferTargetLoc = CommonResource.getUrlFromTransferHttpServer(this, targetLoc, mServerId);
						DebugLog.log("VLCPlayerActivity - 2. playUrl: " + transferTargetLoc);
					} else {
						transferTargetLoc = targetLoc;
					}

					if ( mVideoInfo.isRealTimeTranscode() ) {
						if (needSeekCallback(mVideoInfo)) {

							// Both URLs get the offset in whole seconds. The comparison uses the
							// transferred one because playLocationHandler records that URL as
							// previous.
							int seekPos = (int)(seekBarPos/1000);
                            String orgTargetLoc = targetLoc + "&ss=" + seekPos;
                            targetLoc = transferTargetLoc + "&ss=" + seekPos;

							if (mMediaPreviousUrl.equals(targetLoc)) {
								progressDialogHandler.sendEmptyMessage(2);
								return;
							}

							mLastTimeIsRTT = true;

                            if (mProcessSeekRunnable != null)
                            {
                                mProcessSeekRunnable.stopThread();
                            }

							if ( mGetSeekSecondThread != null )
							{
								mGetSeekSecondThread.interrupt();
								mGetSeekSecondThread = null;
							}

                            mProcessSeekRunnable = new processSeekStep(seekBarPos, orgTargetLoc, targetLoc, true);

                            mGetSeekSecondThread = new Thread(mProcessSeekRunnable);
                            mGetSeekSecondThread.start();
                        } else {
                            DebugLog.log("VLCPlayerActivity - onSelectQualityItem() isRTT true");
                            setSubtitleToVLC();
                            mMediaUrl = targetLoc = transferTargetLoc;
                            mPlayerFragment.changeLocation(targetLoc, 0, false);
                            mMediaPreviousUrl = targetLoc;
                        }
                    } else 	{

                        if (mMediaPreviousUrl.equals(transferTargetLoc)) {
                            progressDialogHandler.sendEmptyMessage(2);
                            return;
                        }

                        // Leaving a real-time stream goes through the worker with isRealTimeCase
                        // false. It refetches subtitles from "0" and changes location at
                        // seekBarPos through changeLocationHandler.
                        if ( mLastTimeIsRTT )
                        {
                            if (mProcessSeekRunnable != null)
                            {
                                mProcessSeekRunnable.stopThread();
                            }

                            if ( mGetSeekSecondThread != null )
                            {
                                mGetSeekSecondThread.interrupt();
                                mGetSeekSecondThread = null;
                            }

                            mProcessSeekRunnable = new processSeekStep(seekBarPos, transferTargetLoc, transferTargetLoc, false);

                            mGetSeekSecondThread = new Thread(mProcessSeekRunnable);
                            mGetSeekSecondThread.start();

                            mLastTimeIsRTT = false;
                        }
                        else
                        {
                            DebugLog.log("VLCPlayerActivity - onSelectQualityItem() isRTT false");
                            mMediaUrl = transferTargetLoc;
                            setSubtitleToVLC();
                            mPlayerFragment.changeLocation(transferTargetLoc, seekBarPos, true);
                            mMediaPreviousUrl = transferTargetLoc;
                        }
                    }
                } else {

                    DebugLog.log("VLCPlayerActivity - onSelectQualityItem() CONTENT_TYPE_LOCAL_FILE");

                    // Local files have a single URL. When it equals the last one played, nothing
                    // is reloaded.
                    if (mMediaPreviousUrl.equals(mMediaUrl)) {

                        progressDialogHandler.sendEmptyMessage(2);

                        return;
					}

                    setSubtitleToVLC();

					mPlayerFragment.changeLocation(mMediaUrl, 0, false);
					mMediaPreviousUrl = mMediaUrl;
				}

				// Seek controls are refreshed because the new VideoInfo may differ in real-time
				// transcoding.
				if (mPlayerFragment != null) {

                    mPlayerFragment.enableNextPrevious(false);
                    mPlayerFragment.updateSeekControl(
                            isLockSeekMode(mVideoInfo),
                            needSeekCallback(mVideoInfo));
                }

            } else if ( mPlaybackMode == PlaybackMode.CHROMOCAST ) {

                changeVideoSource(qualityIndex);
                if (mVideoInfo == null) {
                    progressDialogHandler.sendEmptyMessage(2);
                    return;
                }


                String targetLoc = mVideoInfo.getMediaURL();
                DebugLog.log("VLCPlayerActivity - onSelectQualityItem() url:" + targetLoc);

                if (targetLoc != null && !targetLoc.isEmpty() && targetLoc.startsWith("https")) {
                    DebugLog.log("VLCPlayerActivity - 1. playUrl: " + targetLoc);
                    targetLoc = CommonResource.getUrlFromTransferHttpServer(this, targetLoc, mServerId);
                    DebugLog.log("VLCPlayerActivity - 2. playUrl: " + targetLoc);
                }

                // The offset is appended in whole seconds, so 61000 ms gives "&ss=61".
                if( mVideoInfo.isRealTimeTranscode() && needSeekCallback(mVideoInfo)) {
                    int pos = (int) (seekBarPos/1000);
                    targetLoc = targetLoc + "&ss=" + pos;
                }

                mMediaUrl = targetLoc;

                // refreshCastMediaItem then overwrites mMediaPreviousUrl with the URL actually
                // handed to the receiver.
                if(!mMediaPreviousUrl.equals(targetLoc)){
                    mMediaPreviousUrl = targetLoc;

                    mCastManager.clearMediaState();
                    mCastManager.cancelRefreshTimer();

                    DebugLog.log("VLCPlayerActivity - onSelectQualityItem() CHROMOCAST");
                    refreshCastMediaItem();

                    mCastManager.loadMedia(true, seekBarPos);
                    mCastManager.startRefreshTimer();
                } else {
                	progressDialogHandler.sendEmptyMessage(2);
                }

				mPlayerFragment.setPlayerState(PLAYER_STATE_PLAYING);
            }
        }
    }

    /**
     * Shows the progress dialog for what 1 and hides it for what 2, on the main looper only; other
     * values are ignored. Showing is skipped once the activity is finishing. Callers send these
     * codes instead of calling showProgressDialog.
     */
    @SuppressLint("HandlerLeak")
    private Handler progressDialogHandler = new Handler(){
        public void handleMessage(Message msg) {
            if ( Looper.myLooper() == Looper.getMainLooper() )
            {
                switch (msg.what)
                {
                    case 1:
                        if(!isFinishing())
                            showProgressDialog(true, false, true, null);

                        break;

                    case 2:
                        showProgressDialog(false, false, true, null);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Looks up the process built for this quality index, runs it with stream processing disabled,
     * and takes its VideoInfo as current. An unknown index changes nothing.
     */
    private void changeVideoSource(int qualityIndex)
	{
		VideoPlaybackProcess videoProcess = mVideoPlaybackResolutionMap.get(qualityIndex);
		if (videoProcess != null)
		{
			videoProcess.enableStreamProcess(false);
			videoProcess.process();
            mVideoInfo = videoProcess.getVideoInfo();
		}
	}

    @Override
	protected int getIdMainContentLayout() {
		return R.layout.activity_video_player;
	}
	
	@Override
	protected boolean processBackPressed() {
	    return false;
	}

	
	/**
	 * Called from processSeekStep's worker thread and blocks on network calls. The subtitle list
	 * is emptied first, so only the new download is offered. The name is looked up on the server
	 * only while none is known and startSecond is "0"; that lookup's m_time becomes the target
	 * time, otherwise "0" is used. Returns true only when a non-empty file was downloaded and
	 * added.
	 */
	public static boolean downloadRealtimeSubtitle(Context context,String startSecond) {
        resetSubtitle();
        boolean downloadSuccess = false;
        String targetTime = "0";
        if (subtitleName.isEmpty() && startSecond.equals("0")) {
            targetTime = getSubtitleNameFromNAS(context);
        }
        if (!subtitleName.isEmpty()) {
            SubtitleInfoItem subItem = new SubtitleInfoItem();
            subItem.setSubtitleDisplayName(subtitleName);
            subItem.setSubtitlePathName(subtitleName);
            ListController.isloading = true;
            downloadSubtitleFile = ListController.downloadRealtimeSubtitlefromServer(session,
                    mCurrentFolderPath, subtitleName, subtitleName,startSecond,targetTime);
            ListController.isloading = false;

            if (downloadSubtitleFile != null && downloadSubtitleFile.length() > 0) {
                subItem.setSubtitleFilePath(downloadSubtitleFile.getPath());
                downloadSuccess = true;
            }

            if ( mSubtitleInfoList != null && downloadSuccess) {
                synchronized (mSubtitleInfoList) {
                    mSubtitleInfoList.add(subItem);
                }
            }
        }
        return downloadSuccess;
    }

    /**
     * One seek or quality-change request run on a worker thread. It downloads subtitles for the
     * new start, then posts the URL to playLocationHandler (real-time case) or
     * changeLocationHandler. isRunning is volatile, so stopThread from the main thread is seen at
     * the checks between steps and a replaced job can quit before posting.
     */
    private class processSeekStep implements Runnable {

        private volatile boolean isRunning = true;
        private long seekTime = 0;
        private String seekUrl = "";
        private String seekTransferUrl = "";
        private boolean isRealTimeCase = true;

        public processSeekStep( long _seekTime, String _seekUrl, String _seekTransferUrl, boolean _isRealTimeCase )
        {
            seekTime = _seekTime;
            seekUrl = _seekUrl;
            seekTransferUrl = _seekTransferUrl;
            isRealTimeCase = _isRealTimeCase;
        }

        @Override
        public void run() {
            if ( isRunning )
            {
                long newPos = this.seekTime;

                if ( !isRunning )
                    return;

                DebugLog.log("4. playUrl download subtitle, newPos = "+ newPos);

                // Real-time streams fetch subtitles from the seek time; the other case fetches
                // them from "0".
                if (isRealTimeCase) {
                    downloadRealtimeSubtitle(mContext, String.valueOf(seekTime));
                } else {
                    downloadRealtimeSubtitle(mContext, "0");
                }

                if ( !isRunning )
                    return;

                DebugLog.log("5. playUrl +++++");


                Message msg = Message.obtain();
                if (isRealTimeCase) {
                    if (msg != null) {
                        msg.obj = seekTransferUrl;
                        DebugLog.log("6. playUrl transferLoaction: " + seekTransferUrl);
                        if ( newPos == 0 )
                        {
                            msg.arg1 = -1; //Just for force seek offset
                        }
                        else
                        {
                            msg.arg1 = (int)newPos;
                        }

                        // Written just before posting, so playLocationHandler's follow-up thread
                        // queries the server for the actual start of this URL.
                        mSeekUrlGetPos = seekUrl;
                        mSeekOffsetGetPos = seekTime;
                    }

                    playLocationHandler.sendMessage(msg);
                } else {
                    if (msg != null) {
                        msg.obj = seekTransferUrl;
                        msg.arg1 = (int)newPos;
                    }

                    changeLocationHandler.sendMessage(msg);
                }
            }
        }

        public void stopThread()
        {
            isRunning = false;
        }
    }

    /**
     * URLEncoder encodes a space as "+" and a literal plus as "%2B", so each remaining "+" was a
     * space. Each becomes "%20": "My Video.mp4" turns into "My+Video.mp4" and then
     * "My%20Video.mp4".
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
     * Clears the subtitle list under its lock, since worker threads add to it.
     */
    private static void resetSubtitle() {
        downloadSubtitleFile = null;
        synchronized (mSubtitleInfoList) {
            mSubtitleInfoList.clear();
        }
    }

    /**
     * Asks the server for a subtitle matching mFileItem in mCurrentFolderPath, with path and name
     * URL-encoded and spaces as %20. When the reply contains both "name" and "m_time", the first
     * datas entry's name goes into subtitleName and its m_time is returned. Any failure, including
     * a null session or file item, is logged and "0" is returned.
     */
    public static String getSubtitleNameFromNAS(Context context) {
        String subtitleTime = "0";
        try {
            String currentFolderPathEncodeFinalWithoutPredix = replaceBlank(URLEncoder.encode(mCurrentFolderPath, "UTF-8"));
            String fileNameUtf = URLEncoder.encode(mFileItem.getName(), "UTF-8");
            String fileNameFinal = replaceBlank(fileNameUtf);
            String destUrl = ListController.getSubtitleInfoFromNASUrl(session,currentFolderPathEncodeFinalWithoutPredix,fileNameFinal);
            String xmlString = HttpRequestUtil.get(context,destUrl,30000,session.getServer(),new QBW_CommandResultController());
            if(!xmlString.equals("") && xmlString.contains("name") && xmlString.contains("m_time")){
                QCL_JsonParser nameParser = new QCL_JsonParser(xmlString,"datas");
                subtitleName = nameParser.getTagValueByIndex("name",0);
                subtitleTime =nameParser.getTagValueByIndex("m_time",0);
            }

        } catch (Exception e) {
            DebugLog.log(e);
        }

        return subtitleTime;
    }
    
    /**
     * Turns a viewer URL into its start-second query by replacing func=get_viewer with
     * func=get_start_second, and returns the reported start in milliseconds. It returns -1 for an
     * empty reply or any error, and 0 when start_second has no fractional part, as with "12",
     * because startSecond then stays "0".
     */
    public static long getSeekPosFromNAS( Context context, String targetLoc )  {
    	long newSeekPos = -1;
        try {
   		 	String destUrl = targetLoc.replace("func=get_viewer", "func=get_start_second");
   		 	DebugLog.log(TAG + " 12345 destUrl: " + destUrl);
   		    String xmlString = HttpRequestUtil.get(context, destUrl, 30000, session.getServer(), new QBW_CommandResultController());
   		    DebugLog.log(TAG + " 12345 xmlString: " + xmlString);

   		    if(!xmlString.equals("")) {
				JSONObject json = new JSONObject(xmlString);
				String startSecond = "0";
				String newStr = json.getString("start_second");

				if(newStr != null && !newStr.isEmpty()) {
					// A reply like "12.345678" becomes "12" + "345" and is parsed as 12345, and
					// "12.3" becomes "12" + "300". That is, whole seconds followed by three
					// fractional digits, cut or padded with zeros, giving a value in milliseconds.
					int dotIdx = newStr.indexOf(".");
					if(dotIdx > 0) {
						String firstStr = newStr.substring(0, dotIdx);
						String secondStr = newStr.substring(dotIdx + 1);

						if (secondStr.length() > 3) {
							secondStr = secondStr.substring(0, 3);
							startSecond = firstStr + secondStr;
						} else {
							startSecond = firstStr + (secondStr + "000").substring(0, 3);
						}
					}

					newSeekPos = Integer.parseInt(startSecond);
				}
			}
		} catch (Exception e) {
			DebugLog.log(e);
		}

		return newSeekPos;
	}

	/**
	 * While casting, touch seek and touch volume gestures are dropped, and playback is controlled
	 * through the IPlayerCallback methods instead.
	 */
	public class VideoPlayerPanel
			extends DefaultPlayListPlayerPanel {

		private static final long serialVersionUID = 1L;
		@Override
		public void doSeekTouch(float coef, float gesturesize, boolean seek) {
			if (coef > 0.5 || (Math.abs(gesturesize) < 1)) {
				return;
			}
			if (mPlaybackMode == PlaybackMode.CHROMOCAST) {
				return;
			}
			super.doSeekTouch(coef, gesturesize, seek);
		}

		@Override
		public void doVolumeTouch(float y_changed) {

			if (mPlaybackMode == PlaybackMode.CHROMOCAST) {
				return;
			}
			super.doVolumeTouch(y_changed);
		}

		@Override
		public void pause() {
            DebugLog.log("VLCPlayerActivity - VideoPlayerPanel() pause");
			super.pause();
		}
	}
}
