/*
 * Shows the playback screen for the audio queue held by a shared MediaPlayerManager, and turns the
 * user's taps into player calls. The manager reports status codes through
 * mAudioPlayerStatusListener. That listener forwards each code to playbackStatusHandler, which
 * updates buttons, header and cover, and posts UIINFOUPDATE codes to uiInfoUpdataHandler for the
 * seek bar, time texts and list. The queue, the current file and a coarse player status live in
 * static fields, so callers can set them before the screen opens. initMainFrameControl builds the
 * views and the manager. onResume then attaches the listeners through an
 * UIINFOUPDATE_UPDATEHANDLER message, and onDestroy detaches them and clears the handlers.
 */
package com.zendavel.qsyncpro.mediaplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonActionBarActivity;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.uicomponent.AudioSimpleAdapter;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.mediaplayer.component.AudioErrorListener;
import com.zendavel.qsyncpro.mediaplayer.component.AudioPlayerService;
import com.zendavel.qsyncpro.mediaplayer.component.HandlerCallbackDefineValue;
import com.zendavel.qsyncpro.mediaplayer.component.MediaPlayerDefineValue;
import com.zendavel.qsyncpro.mediaplayer.component.MediaPlayerStatusListener;
import com.zendavel.qsyncpro.multizone.MultiZoneManager;
import com.zendavel.qsyncpro.multizone.MultiZoneUtil;
import com.zendavel.qsyncpro.postevent.MultiZoneSwitchEvent;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.common.library.util.QCL_MessageEvent;
import com.lanmetro.debugtools.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * mActionBar, mCastManager, mMultiZoneManager and getServer are not declared here and come from
 * the base class; every handler below is created on the thread that builds the activity and checks
 * for the main looper before touching views.
 */
public class AudioPlayerActivity extends CommonActionBarActivity{

	public static final String TAG = "AudioPlayer - ";
	/**
	 * Message codes dispatched by uiInfoUpdataHandler, kept apart from the MediaPlayerDefineValue
	 * status codes that go to playbackStatusHandler.
	 */
	private static final int UIINFOUPDATE_EDITMODE = 1;
	private static final int UIINFOUPDATE_SEEKTIMEPROGRESS = 2;
	private static final int UIINFOUPDATE_SLIDE_THUMB_GALLERY = 3;
	private static final int UIINFOUPDATE_LIST_ITEM = 4;
	private static final int UIINFOUPDATE_PLAYSTATUS_BUTTON = 5;
	private static final int UIINFOUPDATE_UPDATEHANDLER=6;

	private boolean bindFlag;

	/**
	 * Set to the newest instance in initMainFrameControl; getInstance and closePlayer read it, so
	 * both see null until the first instance has been set up.
	 */
	static AudioPlayerActivity activityAudio;
	public static AudioPlayerActivity getInstance(){
		return activityAudio;
	}
	
	/**
	 * The single loading dialog; progressDialogShow replaces it and progressDialogDismiss
	 * dismisses it and sets it back to null.
	 */
	public ProgressDialog loadingProgressDialog;
	private ProgressDialog mLoadingProgressDialog;
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	
	/**
	 * Size of the now-playing list, refreshed by doGetOperationTask and setFileList; 0 when the
	 * manager returns no list.
	 */
	private int mFileCount = 0;
	private int currentMode = 0;

	private LinearLayout progressLayout = null;
	private AudioManager audioManager = null;

	/**
	 * Static, so setAudioList can fill it before an instance exists; regetAudioPlayerService,
	 * doGetOperationTask and setFileList later overwrite it with the manager's list.
	 */
	private static ArrayList<FileItem> audioList = null;
	private AudioSimpleAdapter audioSimpleAdapter = null;
	private MediaPlayerManager mPlayerManager = null;

	/**
	 * Static for the same reason as audioList; setHeader and the PREPARED status refresh it from
	 * the manager's current playback file.
	 */
	private static FileItem currentAudioFile = null;
	/**
	 * Written only through setCurrentPlayerStatus; initPlayerCtrl reads it to choose the first
	 * play or pause icon.
	 */
	private static SystemConfig.PlayerStatus currentPlayerStatus = SystemConfig.PlayerStatus.STOP;
	
	private ImageButton imageButtonVolume = null;

	private AlertDialog mVolumeDialog;
	private View mVolumeCtrl;
	private ImageView mVolumeImg;
	private SeekBar mVolumnSeekbar;
	/**
	 * Filled in initVolumeBar and used by both volume paths to read and set the music stream
	 * volume.
	 */
	private AudioManager mAudioManager = null;
	private boolean mVolumeCtrlTurnOn = false;

	private QCL_Session mSession = null;
	
	private TextView mDeviceNameTextView = null;
	private boolean mChromecastConnected = false;
	private String mRemotedeviceName = "";
	private ImageButton playButton = null;
	private ImageButton stopButton = null;
	private ImageButton previousButton = null;
	private ImageButton nextButton = null;
	private TextView audioDurationTextView = null;
	private TextView currentPosttionTextView = null;
	private SeekBar mSeekTimeBar = null;
	private ImageView albumImageView = null;
	private TextView titleTextView = null;
	private TextView noSuchTypeofFileTextView = null;
	private RelativeLayout mNoticeTextViewLayout = null;
	private LinearLayout mAudioContentLayout = null;
	private LinearLayout mPlayerControllLayout = null;
	private Drawable pauseBackground = null;
	private Drawable playBackground = null;

	/**
	 * Stays true until the first initPlayerCtrl run, which then shows the pause icon whatever the
	 * stored status is.
	 */
	private boolean firstFlag = true; 
	private Activity mActivity = this;
	private Menu mMenu = null;
	/**
	 * From the "dmcviewmode" intent extra; hides the media route button and shows the remote
	 * device name once the player status is ready.
	 */
	private boolean isDmcViewMode = false;

	/**
	 * Options for setAudioCover's thumbnail load: cached in memory and on disk, decoded as RGB_565
	 * at 2 bytes per pixel.
	 */
	private DisplayImageOptions.Builder mDisplayImageOptionsBuilder = new DisplayImageOptions.Builder()
																	.cacheInMemory(true)
																	.cacheOnDisc(true)
																	.bitmapConfig(Bitmap.Config.RGB_565);

	/**
	 * Stores the given references as they are, without copying; currentAudioFile2 should be an
	 * element of audioList2, because setHeader finds its position by reference.
	 */
	public static void setAudioList(ArrayList<FileItem> audioList2,FileItem currentAudioFile2){
		audioList = audioList2;
		currentAudioFile= currentAudioFile2;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.multi_room_menu, menu);
		// The media route button is added only when the session allows casting and the screen is
		// not in DMC view mode.
		if(CommonResource.canEnableChromecastFunction(mSession) && !isDmcViewMode)
			mCastManager.addMediaRouterButton(menu, R.id.action_media_route);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Kept so outputModeIconChange can update the output device icon after the menu is built.
		mMenu = menu;
		// The route item is hidden when casting is not allowed, in DMC view mode, or while output
		// goes to a DMC device.
		if(!CommonResource.canEnableChromecastFunction(mSession) || isDmcViewMode || mPlayerManager.getOutputMode() == AudioPlayerService.OUTPUTMODE_DMC_DEVICE_DLNA ||mPlayerManager.getOutputMode() == AudioPlayerService.OUTPUTMODE_DMC_DEVICE_AIRPLAY)
			menu.findItem(R.id.action_media_route).setVisible(false);
		// The output device item keeps its icon updated only when the multi-zone manager allows
		// the menu and a session exists; otherwise it is hidden.
		if(mMultiZoneManager.isCanShowDeviceOutputMenu() && mSession != null){
			outputModeIconChange(mMultiZoneManager.getRenderDeviceOutputMode());
			menu.findItem(R.id.action_streamingto);
		}else{
			if(menu.findItem(R.id.action_select_output_device)!=null)
				menu.findItem(R.id.action_select_output_device).setVisible(false);
		}
		// Runs after both branches, so the streaming-to item is hidden in every case.
		menu.findItem(R.id.action_streamingto).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Resizes the controller container to fit the new orientation.
		OldPhotoPlayerActivity.resizePlayerControllerContainer(this, newConfig.orientation);
	}

	public ProgressDialog getprogressDialog(){
		return loadingProgressDialog;
	}

	/**
	 * Returns early while a dialog is showing, so repeated PREPARING messages never stack dialogs.
	 * Otherwise it drops any stale dialog and builds a new one whose cancel button and back-key
	 * cancel both stop the player. Touch outside does not cancel it.
	 */
	public void progressDialogShow(){
		if(loadingProgressDialog != null && loadingProgressDialog.isShowing())
			return;
		progressDialogDismiss();
		loadingProgressDialog = new ProgressDialog(this);
		loadingProgressDialog.setButton(getResources().getString(R.string.cancel), cancelLoadingAudiolistener);
		loadingProgressDialog.setMessage(getResources().getString(R.string.loading));
		loadingProgressDialog.setCancelable(true);
		loadingProgressDialog.setCanceledOnTouchOutside(false);
		loadingProgressDialog.setOnCancelListener(dialogOnCancelListener);
		// The dialog is still stored when the page is off or finishing, so a later
		// progressDialogDismiss can release it without showing it.
		if(isAudioPlayerPageOn()&&!isFinishing()){
			loadingProgressDialog.show();
		}
	}

	public void progressDialogDismiss(){
		// Also runs while finishing, so the dialog window does not outlive the activity.
		if(loadingProgressDialog!=null){
			loadingProgressDialog.dismiss();
			loadingProgressDialog = null;
		}
	}

	/**
	 * True between initMainFrameControl or onResume and the next onPause or onDestroy;
	 * setAudioPlayerPageOn copies each change to the manager.
	 */
	private boolean audioPlayerPageOn = false;

	@SuppressWarnings("unchecked")
	private void regetAudioPlayerService(){
		if(mPlayerManager!=null){
			currentAudioFile = mPlayerManager.getCurrentPlaybackFile();
			audioList = mPlayerManager.getNowPlayingList();
		}
	}

	/**
	 * Runs on the manager's side. Only onPlayerStatusChanged and notifyChange act: both post
	 * messages, so every view change happens later on the main looper. The other callbacks do
	 * nothing.
	 */
	private MediaPlayerStatusListener mAudioPlayerStatusListener = new MediaPlayerStatusListener() {

		@Override
		public void onProgressBarShow(boolean isShow) {

		}

		@Override
		public void updateButtonStatus() {
			
		}

		@Override
		public void updateMediaTitle(String mediaTitle) {
			
		}

		@Override
		public void updateMiniPlayerStatus(int status) {
			
		}

		@Override
		public void updatePlayListAndIndex(ArrayList<FileItem> fileList, int index) {
			
		}

		@Override
		public void updatePlayListStatus() {
			
		}
		
		@Override
		public void onPlayerStatusChanged(int status) {
			// The status code becomes the message's what, so playbackStatusHandler switches on
			// MediaPlayerDefineValue codes.
			playbackStatusHandler.sendEmptyMessage(status);
		}

		@Override
		public void notifyChange(int status) {
			// On a queue change the list is refreshed first, then LIST_READY is posted if the
			// manager's queue is ready, then the play button is set from the manager's status.
			if ( status == MediaPlayerDefineValue.NOTIFY_QUEUE_CHANGED ) {
				uiInfoUpdataHandler.sendEmptyMessage(UIINFOUPDATE_LIST_ITEM);
				if(mPlayerManager.isNowPlayinglistReady()){
					playbackStatusHandler.sendEmptyMessage(MediaPlayerDefineValue.PLAYER_STATUS_NOW_PLAYING_LIST_READY);
				}
				uiInfoUpdataHandler.sendEmptyMessage(UIINFOUPDATE_PLAYSTATUS_BUTTON);
			}
		}
	};

	/**
	 * Drops any message that arrives off the main looper. The default branch treats an unknown
	 * code as no player: NONE button state and a zeroed progress.
	 */
	private Handler playbackStatusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if ( Looper.myLooper() == Looper.getMainLooper() ) {
				switch (msg.what) {
				case MediaPlayerDefineValue.PLAYER_STATUS_PREPARED:
					DebugLog.log("SystemConfig - PLAYER_STATUS_PREPARED!!!!  progressDialogDismiss");
					progressDialogDismiss();
					// The file is read again here because PREPARED marks a newly loaded track;
					// header, buttons, time texts and cover all follow it.
					currentAudioFile = mPlayerManager.getCurrentPlaybackFile();
					setHeader();
					setPlayerCtrlBtnStatus(MediaPlayerDefineValue.PLAYER_STATUS_PREPARED);
					uiInfoUpdataHandler.sendEmptyMessage(UIINFOUPDATE_SEEKTIMEPROGRESS);
					setAudioCover();
					break;
				case MediaPlayerDefineValue.PLAYER_STATUS_PLAYING:
					DebugLog.log("SystemConfig - PLAYER_STATUS_PLAYING!!!!  progressDialogDismiss");

					progressDialogDismiss();
					setPlayerCtrlBtnStatus(MediaPlayerDefineValue.PLAYER_STATUS_PLAYING);
					break;
				case MediaPlayerDefineValue.PLAYER_STATUS_PAUSED:
					setPlayerCtrlBtnStatus(MediaPlayerDefineValue.PLAYER_STATUS_PAUSED);
					break;
				case MediaPlayerDefineValue.PLAYER_STATUS_STOP:
					progressDialogDismiss();
					setPlayerCtrlBtnStatus(MediaPlayerDefineValue.PLAYER_STATUS_STOP);
					resetProgress();
					break;
				case MediaPlayerDefineValue.PLAYER_STATUS_PREPARING:
				// Both preparing codes show the loading dialog and lock the play button and seek
				// bar until PREPARED, PLAYING or STOP.
				case MediaPlayerDefineValue.PLAYER_STATUS_PREPARING_SSL_CACHE_FILE:
					progressDialogShow();
					setPlayerCtrlBtnStatus(MediaPlayerDefineValue.PLAYER_STATUS_PREPARING);
					break;
				case MediaPlayerDefineValue.PLAYER_STATUS_FILE_CHANGE:
					// The menu is rebuilt so onPrepareOptionsMenu applies its visibility rules
					// again for the new file.
					invalidateOptionsMenu();
					setHeader();
					uiInfoUpdataHandler.sendEmptyMessage(UIINFOUPDATE_SEEKTIMEPROGRESS);
					break;
				case MediaPlayerDefineValue.PLAYER_STATUS_OPERATION_PROCESSING:
					setPlayerCtrlBtnStatus(MediaPlayerDefineValue.PLAYER_STATUS_OPERATION_PROCESSING);
					break;
				case MediaPlayerDefineValue.PLAYER_STATUS_NOW_PLAYING_LIST_READY:
					// With a null or empty queue the dialog goes away and updateListItem shows the
					// no-file notice. With a queue, the dialog is dismissed only once the player
					// status is ready; otherwise it stays until a later status.
					if((mPlayerManager.getNowPlayingList() == null)||(mPlayerManager.getNowPlayingList()!=null&& mPlayerManager.getNowPlayingList().size()==0)){
						progressDialogDismiss();
						updateListItem();
					}else if(mPlayerManager.isPlayerStatusReady()){
						progressDialogDismiss();
						DebugLog.log("SystemConfig - PLAYER_STATUS_NOW_PLAYING_LIST_READY!!!!  mPlayerManager.isPlayerStatusReady() progressDialogDismiss");

					}
					uiInfoUpdataHandler.sendEmptyMessage(UIINFOUPDATE_SEEKTIMEPROGRESS);
					setHeader();
					break;
				case MediaPlayerDefineValue.PLAYER_STATUS_PLAYER_STATUS_READY:
					setHeader();
					// Buttons follow the manager's live status, not the status code of this
					// message.
					setPlayerCtrlBtnStatus(mPlayerManager.getPlayerStatus());
					if (isDmcViewMode) {
						showRemoteDeviceName(true);
					}
					uiInfoUpdataHandler.sendEmptyMessage(UIINFOUPDATE_SEEKTIMEPROGRESS);
					break;
				case MediaPlayerDefineValue.PLAYER_STATUS_PROGRESS_CHANGED:
					uiInfoUpdataHandler.sendEmptyMessage(UIINFOUPDATE_SEEKTIMEPROGRESS);
					break;
				case MediaPlayerDefineValue.PLAYER_STATUS_DEVICE_CONNECTING:
					// Only refreshes the buttons from the manager's current status.
					setPlayerCtrlBtnStatus(mPlayerManager.getPlayerStatus());
					break;
				default:
					setPlayerCtrlBtnStatus(MediaPlayerDefineValue.PLAYER_STATUS_NONE);
					resetProgress();
					break;
				}
			}
		}
	};

	/**
	 * Refreshes seek bar and texts, the list, the play button, and attaches the manager's
	 * listeners; main-looper only, like playbackStatusHandler.
	 */
	private Handler uiInfoUpdataHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if ( Looper.myLooper() == Looper.getMainLooper() ) {
				switch (msg.what) {
				case UIINFOUPDATE_EDITMODE:
					break;
				case UIINFOUPDATE_SEEKTIMEPROGRESS:
					if(mPlayerManager!=null){
						int duration = mPlayerManager.getDuration();
						int currentPosition = mPlayerManager.getCurrentPosition();
						// A zero duration counts as unknown: both texts show "00:00", the bar gets
						// max 100 and progress 0, and seeking is disabled.
						if (duration == 0 && currentPosition >= 0 ) {
                            setAudioDuration(-1);
                            setCurrentPosition(-1);
                            mSeekTimeBar.setEnabled(false);
                        } else {
                            // A position past the end is clamped, e.g. position 185000 with
                            // duration 180000 shows "03:00 / 03:00" and fills the bar.
                            if (currentPosition > duration) {
                                currentPosition = duration;
                            }
						
							setAudioDuration(duration);
							setCurrentPosition(currentPosition);
							mSeekTimeBar.setEnabled(true);
						}
					}
					break;
				case UIINFOUPDATE_SLIDE_THUMB_GALLERY:
					break;
				case UIINFOUPDATE_LIST_ITEM:
					updateListItem();
					break;
				case UIINFOUPDATE_PLAYSTATUS_BUTTON:
					setPlayerCtrlBtnStatus(mPlayerManager.getPlayerStatus());
					break;
				// Posted from onResume's background thread. It attaches the status listener, the
				// error listener and handlerCallback to the manager, which may already be playing
				// from an earlier screen.
				case UIINFOUPDATE_UPDATEHANDLER:
					if(mPlayerManager!=null){
						mPlayerManager.setOnPlayerStatusChangeListener(mAudioPlayerStatusListener);
						mPlayerManager.setOnAudioErrorListener(mAudioErrorListener);
						mPlayerManager.setHandlerCallback(handlerCallback);
						DebugLog.log("audio player status: "+mPlayerManager.getPlayerStatus());
						// Restores the loading dialog when the manager is still preparing an SSL
						// cache file at the moment the screen attaches.
						if(mPlayerManager.getPlayerStatus()== MediaPlayerDefineValue.PLAYER_STATUS_PREPARING_SSL_CACHE_FILE){
							progressDialogShow();
						}

						// When already playing, the screen takes the file and queue from the
						// manager instead of changing playback.
						if (mPlayerManager != null && mPlayerManager.isPlaying()) {
							regetAudioPlayerService();
							setHeader();
						} else {
							setAudioPlayerService();
						}
						// Session and context are set again on every attach; onDestroy sets the
						// context back to null.
						mPlayerManager.setSession(mSession);
						mPlayerManager.setContext(AudioPlayerActivity.this);
					}
					break;
				}
			}
		}
	};

	/**
	 * Runs once per instance, before onResume's refresh. The manager must exist before setHeader,
	 * which calls it without a null check. initPlayerCtrl must run before setHeader, which writes
	 * to titleTextView.
	 */
	@Override
	public boolean initMainFrameControl(Bundle savedInstanceState) {
		super.initMainFrameControl(savedInstanceState);
		activityAudio = AudioPlayerActivity.this;
		firstFlag = true;
		setAudioPlayerPageOn(true);
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		// Cancels the audio notification, whose id is derived from the package name plus the audio
		// type, since the full screen is now shown.
		notificationManager.cancel(CommonResource.generateNotificationID(getApplication().getPackageName() + CommonResource.AUDIO_TYPE));

		mCastManager = QsyncApplication.getCastManager(this);
		boolean isFromSameAudio = false;
		if(getIntent()!=null){
			// Intent extras: "session" (may be absent, giving a null session), "issameaudio" and
			// "dmcviewmode", both false by default.
			mSession = (QCL_Session) getIntent().getParcelableExtra("session");
			isFromSameAudio = getIntent().getBooleanExtra("issameaudio",false);
			isDmcViewMode = getIntent().getBooleanExtra("dmcviewmode", false);
		}
		if (mActionBar != null) {
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setTitle("");
		}
		// The server is taken from the session and is null when there is no session.
		mPlayerManager = MediaPlayerManager.initialize(mActivity, ((mSession==null)?null:mSession.getServer()), mSession, "audio");
		mPlayerManager.setOnPlayerStatusChangeListener(mAudioPlayerStatusListener);
		OldPhotoPlayerActivity.resizePlayerControllerContainer(this,OldPhotoPlayerActivity.getScreenOrientation(this));
		mDeviceNameTextView = (TextView) findViewById(R.id.textView_remoteDeviceName);
		if(mPlayerManager != null){
			mPlayerManager.setCurrentPlaybackFileType(MediaPlayerDefineValue.FILE_TYPE_AUDIO);
			mPlayerManager.setContext(this);
            mPlayerManager.setSession(mSession);
		}
		mMultiZoneManager = MultiZoneManager.getInstance(this, multiZoneResultHandler, getServer());
		EventBus.getDefault().register(this);
        // While a cast device is connected and nothing is playing, the loading dialog waits for
        // the remote status.
        mChromecastConnected = CommonResource.canEnableChromecastFunction(mSession) && mCastManager.isApplicationConnected();
		if(mChromecastConnected && ((mPlayerManager == null) || ((mPlayerManager != null) && !mPlayerManager.isPlaying()))){
			progressDialogShow();
		}
		showChromecastDeviceName(mChromecastConnected);
		initPlayerCtrl();
		initVolumeBar();
		initChromecastVolumeCtrl();
		setHeader();
		// Reopening for the same audio restarts the progress updates without reloading the track.
		if(isFromSameAudio){
			mPlayerManager.startUpdatePlayProgress(true);
		}
		// DMC output modes show the dialog until the remote device reports a status.
		if(mPlayerManager.getOutputMode() == AudioPlayerService.OUTPUTMODE_DMC_DEVICE_DLNA|| mPlayerManager.getOutputMode() == AudioPlayerService.OUTPUTMODE_DMC_DEVICE_AIRPLAY) {
			progressDialogShow();
		}
		return true;
	}

	@Override
	protected int getIdMainContentLayout() {
		return R.layout.hd_layout_audioplayer;
	}

	@Override
	protected boolean processBackPressed() {
		return false;
	}

	/**
	 * Handed to the manager in the UIINFOUPDATE_UPDATEHANDLER case; it receives device connection
	 * events from the manager.
	 */
	private Handler handlerCallback = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				switch (msg.what) {
				// Remote media invoke and device disconnect call the same switch with true and
				// false. Device connect only records the connection and hides the device output
				// menu, which device disconnect enables again.
				case HandlerCallbackDefineValue.CHROMECAST_REMOTE_MEDIA_INVOKE:
					// The loading dialog covers the switch to casting until a PREPARED, PLAYING or
					// STOP status dismisses it.
					progressDialogShow();
					if(mPlayerManager != null){
						mPlayerManager.localStreamingPlaybackAndChromecastSwitch(true, MediaPlayerDefineValue.FILE_TYPE_AUDIO);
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
						mPlayerManager.localStreamingPlaybackAndChromecastSwitch(false,MediaPlayerDefineValue.FILE_TYPE_AUDIO);
					}
					if(mMultiZoneManager != null){
						mMultiZoneManager.setCanShowDeviceOutputMenu(true);
					}
					updateActionbarIcon();
					showChromecastDeviceName(mChromecastConnected);
					break;
				// Multi-zone connect and disconnect only show or hide the remote device label.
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
		}
	};
	
	/**
	 * A what of -1 shows a no-network toast. Every error returns true, so the error counts as
	 * handled.
	 */
	private AudioErrorListener mAudioErrorListener = new AudioErrorListener() {
		
		@Override
		public boolean onAudioError(int what, int extra) {
			if(what == -1){
				Toast.makeText(AudioPlayerActivity.this, R.string.noNetwork, Toast.LENGTH_SHORT).show();
			}
			return true;
		}
    };

	/**
	 * Skipped while a cast app is connected, so the cast device label wins. An absent output
	 * device gives an empty name, and showMultizoneDeviceName then keeps the old text.
	 */
	protected void showRemoteDeviceName(boolean isShow) {
		if(!mCastManager.isApplicationConnected()){
			showMultizoneDeviceName(isShow,getString(R.string.remote_device_name,(mMultiZoneManager != null && mMultiZoneManager.getOutputDeviceInfo() != null)?mMultiZoneManager.getOutputDeviceInfo().getRenderDeviceName():""));
		}
	}
	
	/**
	 * Opens the output device popup below the clicked view, moved 30 pixels left.
	 */
	private View.OnClickListener deviceOutputDeviceOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			mMultiZoneManager.deviceOutputPopupWindowsShowAsDropDown(view, -30, 0);
		}
	};
	/**
	 * Given to MultiZoneManager.getInstance. Result code 6 rebuilds the menu so the output icon is
	 * refreshed; other codes are only logged.
	 */
	private Handler multiZoneResultHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		if (Looper.myLooper() == Looper.getMainLooper()) {//must in uiThread
				DebugLog.log(Tag + "multiZoneResultHandler() msg.what:" + msg.what);
			switch(msg.what){
				case 6:
						updateActionbarIcon();
					break;
			}
		}
		};
	};
	/**
	 * Looks the label up again when it is still null. A null or empty name leaves the existing
	 * text but still applies visibility.
	 */
	private void showMultizoneDeviceName(boolean isShow,String deviceName){
		if(mDeviceNameTextView == null){
			mDeviceNameTextView = (TextView) findViewById(R.id.textView_remoteDeviceName);
		}
		if(mDeviceNameTextView != null){
			if(deviceName!=null && !deviceName.equals(""))
				mDeviceNameTextView.setText(deviceName);
			if(isShow){
				mDeviceNameTextView.setVisibility(View.VISIBLE);
			}else{
				mDeviceNameTextView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Does nothing until onPrepareOptionsMenu has stored the menu.
	 */
	private void outputModeIconChange(int outputMode){
		if(mMenu != null){
			MenuItem item = mMenu.findItem(R.id.action_select_output_device);
			if(item != null){
				MultiZoneUtil.menuItemIconChange(item, outputMode, true);
			}
		}
	}

	/**
	 * Both calls make the system call onPrepareOptionsMenu again; the support call is used below
	 * Honeycomb.
	 */
	private void updateActionbarIcon(){
		if(QCL_AndroidVersion.isHoneycombOrLater()){
			mActivity.invalidateOptionsMenu();
		}else{
			supportInvalidateOptionsMenu();
		}
	}
	
	/**
	 * At most one remote cover fetch is kept; setRemoteAudioCover interrupts the previous thread
	 * before starting another.
	 */
	private Thread mUpdateRemoteAudioCoverThread = null;
	private View.OnClickListener albumClickEvent = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			DebugLog.log("album visiblity: "+progressLayout.getVisibility());
			if(progressLayout.getVisibility()==View.VISIBLE){
				progressLayout.setVisibility(View.GONE);
			}else{
				progressLayout.setVisibility(View.VISIBLE);
			}
		}
	};
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.action_select_output_device:
				// The popup is anchored to the view of the output device action item.
				deviceOutputDeviceOnClickListener.onClick(findViewById(R.id.action_select_output_device));
				return true;
			case R.id.action_streamingto:
				actionMenuStreamingTo();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Needs a session. The start index is the current file's position by equals, -1 when absent,
	 * and 0 when the list is empty or no file is set.
	 */
	private void actionMenuStreamingTo(){
		if(mSession == null){
			return;
		}
		int startPoint = 0;
		if(audioList != null && audioList.size() > 0 && currentAudioFile != null)
			startPoint = audioList.indexOf(currentAudioFile);
				
		MultiZoneUtil.showDMCListDlg(this, mSession, ((mSession == null)?null:mSession.getServer()), "audio", false, audioList, startPoint);
	}
	
	
    private void showChromecastDeviceName(boolean isShow) {
    	String friendlyName = "";
    	// An empty connected device name falls back to a fixed label; the text is set even when
    	// the label is being hidden.
    	if (mCastManager.getConnectDeviceName().length() > 0) {
    	    friendlyName = mCastManager.getConnectDeviceName();
		} else {
		    friendlyName = "Chromecast";
		}
    	mRemotedeviceName = getResources().getString(R.string.remote_device_name, friendlyName);
        mDeviceNameTextView.setText(mRemotedeviceName);
		if(isShow){
			mDeviceNameTextView.setVisibility(View.VISIBLE);
			// Brought to the front so the label stays above the cover and controls.
			mDeviceNameTextView.bringToFront();
		}else{
			mDeviceNameTextView.setVisibility(View.GONE);
		}
		
	}

    /**
     * With no current file the cover is left as it is; otherwise the thumbnail loads
     * asynchronously into the cover view.
     */
    private void setAudioCover() {
        if (currentAudioFile == null) {
            return;
        }

        ImageView image = (ImageView) findViewById(R.id.imageView_AudioCover);
		CommonResource.showThumbnailByImageLoader(mActivity, mSession, currentAudioFile, image, mDisplayImageOptionsBuilder);
    }
	@Deprecated
	private void setRemoteAudioCover() {
		// Falls back to the manager's session; with neither one there is no URL to fetch from, so
		// it returns.
		if(mSession == null){
			if(mPlayerManager != null){
				mSession = mPlayerManager.getSession();
			}
			if(mSession == null){
				return;
			}
		}
		if(mUpdateRemoteAudioCoverThread != null){
			mUpdateRemoteAudioCoverThread.interrupt();
		}
		mUpdateRemoteAudioCoverThread = new Thread(new Runnable() {

			@Override
			public void run() {
				final String imgTempPath = MultiSelectAdapter.generateUrl(mSession, currentAudioFile);
				final Bitmap bitmap = CommonResource.getBitmapFromServer(imgTempPath);
				// An interrupted fetch ends here, so a superseded thread cannot overwrite a newer
				// cover.
				if(Thread.interrupted()){
					return;
				}
				// The bitmap is applied on the main handler; a null bitmap shows the default music
				// icon.
				handler.post(new Runnable() {
					@Override
					public void run() {

						DebugLog.log("bitmap: "+bitmap);
						if(bitmap!=null){
							albumImageView.setImageBitmap(bitmap);
						}else{
							Drawable d = getResources().getDrawable(
									R.drawable.ic_player_music_default);
							albumImageView.setImageDrawable(d);
						}
					}
				});
			}
		});
		mUpdateRemoteAudioCoverThread.start();
	}

	@Deprecated
	private void setLocalAudioCover(){
		Drawable d = getResources().getDrawable(
				R.drawable.ic_player_music_default);
		albumImageView.setImageDrawable(d);
	}

	/**
	 * Main-thread handler for the cover posts; onDestroy clears its queue.
	 */
	private final Handler handler = new Handler();
	private View.OnClickListener backEvent = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			try{
				// Calls onKeyDown with a null event; the back branch finishes before the event is
				// used.
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}catch(NullPointerException e){
				finish();
			}
		}
	};

	/**
	 * Back-key cancel of the loading dialog stops playback, so cancelling does not leave a track
	 * loading in the background.
	 */
	private DialogInterface.OnCancelListener dialogOnCancelListener= new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			if(mPlayerManager!=null){
				mPlayerManager.stop();
			}
			DebugLog.log("dialogOnCancelListener");
			if(dialog!=null)
				dialog.dismiss();
		}
	};

	/**
	 * The dialog's cancel button does the same as a back-key cancel: it stops the player and
	 * closes the dialog.
	 */
	private DialogInterface.OnClickListener cancelLoadingAudiolistener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(mPlayerManager!=null){
				mPlayerManager.stop();
			}
			if(dialog!=null){
				dialog.dismiss();
			}
		}
	};

	/**
	 * Outside streaming mode each click builds a fresh volume dialog, replacing the one made in
	 * initChromecastVolumeCtrl. In streaming mode it only shows the system volume panel, since
	 * ADJUST_SAME leaves the level unchanged.
	 */
	class VolumeBtnOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View View){
			if (mPlayerManager.getOutputMode() != AudioPlayerService.OUTPUTMODE_STREAMING) {
				mVolumeDialog = null;
				mVolumeCtrl = getLayoutInflater().inflate(R.layout.volume_ctrl, null);
				mVolumeImg = (ImageView) mVolumeCtrl.findViewById(R.id.volume_img);
				mVolumnSeekbar = (SeekBar) mVolumeCtrl.findViewById(R.id.volumeSeekBar);
				AlertDialog.Builder builder = new AlertDialog.Builder(AudioPlayerActivity.this);
				builder.setView(mVolumeCtrl);

				mVolumeDialog = builder.create();
				mVolumeDialog.setCanceledOnTouchOutside(true);
				mVolumeDialog.setOwnerActivity(AudioPlayerActivity.this);
				mVolumeDialog.show();
			
				// The start level is set before the listener is attached, so seeding the slider
				// does not fire a volume change.
				mVolumnSeekbar.setProgress(mAudioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC));
				mVolumnSeekbar.setOnSeekBarChangeListener(mVolumnSeekListener);
			}else{
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_SAME,
						AudioManager.FLAG_SHOW_UI);
			}

	}
	}

	public int getCurrentMode() {
		return currentMode;
	}

	public AudioSimpleAdapter getAudioSimpleAdapter() {
		return audioSimpleAdapter;
	}
	
	/**
	 * Marks the page off and shows the playback notification, so playback stays controllable after
	 * the screen is left.
	 */
	protected void onPause() {
		super.onPause();
		setAudioPlayerPageOn(false);
		if(mPlayerManager != null)
			mPlayerManager.showNotification();
	}

	public boolean isAudioPlayerPageOn() {
		return audioPlayerPageOn;
	}

	/**
	 * The manager keeps its own copy of this flag, so both sides must be updated together.
	 */
	public void setAudioPlayerPageOn(boolean audioPlayerPageOn) {
		this.audioPlayerPageOn = audioPlayerPageOn;
		if(mPlayerManager!=null){
			mPlayerManager.setActivityPageOn(audioPlayerPageOn);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setAudioPlayerPageOn(true);
		
		// A missing extras bundle throws inside the try and leaves intentFrom empty. A non-empty
		// "CLASS" extra, or no queue or file yet, means data is still coming, so the dialog is
		// shown.
		String intentFrom = "";
		try{
			Bundle extrasData = getIntent().getExtras();
			intentFrom = extrasData.getString("CLASS");
		}catch(Exception e){}
		DebugLog.log("intentFrom: "+intentFrom);
		if((intentFrom!=null&&!intentFrom.equals("")) || currentAudioFile ==null ||audioList == null){
			progressDialogShow();
		}
		(new Thread() {
			@Override
			public void run() {
				uiInfoUpdataHandler
						.sendEmptyMessage(UIINFOUPDATE_UPDATEHANDLER);
			}
		}).start();
		// If the UI refresh throws, the activity is started again as a new task and this instance
		// finishes.
		try{
			if(mPlayerManager!=null)
				setPlayerCtrlBtnStatus(mPlayerManager.getPlayerStatus());
			if(mSeekTimeBar==null){
				initPlayerCtrl();
			}
			if(imageButtonVolume==null){
				initVolumeBar();
			}
			seekTimeProgressUpdate();
		}catch(Exception e){
			Intent mIntent = new Intent();
			mIntent.setClass(AudioPlayerActivity.this, AudioPlayerActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mIntent);
			finish();
		}
		invalidateOptionsMenu();
	}

	/**
	 * The dialog is dismissed first so its window does not outlive the activity. The queue and
	 * notification are cleared only when nothing is playing, so background playback keeps both.
	 */
	protected void onDestroy() {
		progressDialogDismiss();
		setAudioPlayerPageOn(false);
		EventBus.getDefault().unregister(this);
		if(mPlayerManager!=null){
			mPlayerManager.removePlayerStatusChangeListener(mAudioPlayerStatusListener);
			mPlayerManager.removeAudioErrorListener(mAudioErrorListener);
			mPlayerManager.setContext(null);
			if(!mPlayerManager.isPlaying()){
				mPlayerManager.clearNowPlayingList();
				mPlayerManager.hideNotificationBar();
			}
		}

		// Pending messages are removed so no handler touches views after destroy.
		handler.removeCallbacksAndMessages(null);
		uiInfoUpdataHandler.removeCallbacksAndMessages(null);
		playbackStatusHandler.removeCallbacksAndMessages(null);

		// In DMC output modes the manager is reset and switched back to local streaming with no
		// file type, so later screens start from streaming.
		if(mPlayerManager.getOutputMode() == AudioPlayerService.OUTPUTMODE_DMC_DEVICE_DLNA|| mPlayerManager.getOutputMode() == AudioPlayerService.OUTPUTMODE_DMC_DEVICE_AIRPLAY) {
			mPlayerManager.clearNowPlayingList();
			mPlayerManager.hideNotificationBar();
			mPlayerManager.reset();
			mPlayerManager.switchOutputMode(AudioPlayerService.OUTPUTMODE_STREAMING,null,MediaPlayerDefineValue.FILE_TYPE_NONE);
		}
		super.onDestroy();
	}

	/**
	 * Skipped while the page is off. The time is refreshed only when playing or paused, and the
	 * list-ready status is posted when the manager's queue is ready.
	 */
	private void seekTimeProgressUpdate() {
		if(!audioPlayerPageOn){
			return;
		}
		if(mPlayerManager!=null){
			if(mPlayerManager.getPlayerStatus()== MediaPlayerDefineValue.PLAYER_STATUS_PLAYING
					|| mPlayerManager.getPlayerStatus()== MediaPlayerDefineValue.PLAYER_STATUS_PAUSED){
				uiInfoUpdataHandler.sendEmptyMessage(UIINFOUPDATE_SEEKTIMEPROGRESS);
			}
			if(mPlayerManager.isNowPlayinglistReady()){
				playbackStatusHandler.sendEmptyMessage(MediaPlayerDefineValue.PLAYER_STATUS_NOW_PLAYING_LIST_READY);
			}
		}
	}

	private void initVolumeBar() {
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		imageButtonVolume = (ImageButton) findViewById(R.id.imageButton_Volume);
		imageButtonVolume.setOnClickListener(new VolumeBtnOnClickListener());
	}

	/**
	 * PLAYING and PREPARED show the pause icon with the bar enabled. STOP and NONE show play and
	 * disable the bar. PREPARING and OPERATION_PROCESSING lock play and the bar, and PAUSED only
	 * swaps the icon.
	 */
	private void setPlayerCtrlBtnStatus(int statusID){
		if(statusID==MediaPlayerDefineValue.PLAYER_STATUS_PLAYING){
			playButton.setEnabled(true);
			mSeekTimeBar.setEnabled(true);
			playButton.setImageDrawable(pauseBackground);
		}else if(statusID==MediaPlayerDefineValue.PLAYER_STATUS_PREPARED){
			playButton.setEnabled(true);
			mSeekTimeBar.setEnabled(true);
			playButton.setImageDrawable(pauseBackground);
		}else if(statusID==MediaPlayerDefineValue.PLAYER_STATUS_STOP || statusID==MediaPlayerDefineValue.PLAYER_STATUS_NONE) {
			
			playButton.setEnabled(true);
			previousButton.setEnabled(false);
			nextButton.setEnabled(false);
			mSeekTimeBar.setEnabled(false);
			playButton.setImageDrawable(playBackground);
		}else if(statusID==MediaPlayerDefineValue.PLAYER_STATUS_PREPARING){
			playButton.setEnabled(false);
			mSeekTimeBar.setEnabled(false);
			playButton.setImageDrawable(playBackground);
		}else if(statusID==MediaPlayerDefineValue.PLAYER_STATUS_OPERATION_PROCESSING){
			playButton.setEnabled(false);
			mSeekTimeBar.setEnabled(false);
		}else if (statusID == MediaPlayerDefineValue.PLAYER_STATUS_PAUSED) {
            playButton.setImageDrawable(playBackground);
		}

		// Runs for every status; with a manager it enables previous and next, also right after the
		// STOP or NONE branch.
		checkPlayerButtonStatus();
		// PREPARING also refreshes the header, which zeroes the progress for the incoming track.
		if(statusID == MediaPlayerDefineValue.PLAYER_STATUS_PREPARING)
			setHeader();
	}


	/**
	 * Reloads the queue and its size from the manager, then replaces the list rather than
	 * appending.
	 */
	private void updateListItem() {
		doGetOperationTask();
		setFileList(audioList, mFileCount, false);
	}

	/**
	 * Replaces the audio list, or appends fileList to it when clickClear is set,
	 * then refreshes the header and the no-file notice.
	 */
	private void setFileList(ArrayList<FileItem> fileList, int fileCount,
			boolean clickClear) {
		if (clickClear && audioList != null) {
			audioList.addAll(fileList);
		} else {
			audioList = fileList;
		}
		mFileCount = fileCount;
		setHeader();
		// The notice views are touched only on the main thread; off it, only the list and header
		// are updated.
		if(Looper.myLooper()== Looper.getMainLooper()){
			int fileListsize = 0;
			if(audioList!=null){
				fileListsize =audioList.size();
			}

			// The notice follows the fileList argument, not the merged list, so an empty append
			// shows the notice even if audioList has items.
			if ( fileList != null && fileList.size()>0 ) {
				initNoFileNoticeView(false);
			}else{
				initNoFileNoticeView(true);
			}
		}
	}

	/**
	 * The player controls stay visible in both states; with no file the content area is hidden and
	 * the title reads "N/A".
	 */
	private void initNoFileNoticeView(boolean isNoFile) {
		noSuchTypeofFileTextView.setText(R.string.no_multimedia_file_is_playing_now);
		if(isNoFile){
			mNoticeTextViewLayout.setVisibility(View.VISIBLE);
			mAudioContentLayout.setVisibility(View.GONE);
			mPlayerControllLayout.setVisibility(View.VISIBLE);
			titleTextView.setText("N/A");

		}else{
			mNoticeTextViewLayout.setVisibility(View.GONE);
			mAudioContentLayout.setVisibility(View.VISIBLE);
			mPlayerControllLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A null list from the manager leaves audioList null and sets the count to 0.
	 */
	@SuppressWarnings("unchecked")
	private void doGetOperationTask() {
		if(mPlayerManager!=null){
			audioList = mPlayerManager.getNowPlayingList();
			if ( audioList == null ) {
				mFileCount = 0;
			}else{
				mFileCount = audioList.size();
			}
		}
	}

	/**
	 * The position is in milliseconds, converted to mm:ss, e.g. 125000 gives 125 s, 2 min 5 s,
	 * "02:05". Minutes above 99 print in full, so 6000000 gives "100:00". The bar progress uses
	 * the same milliseconds.
	 */
	private void setCurrentPosition(int currentPosition) {
		int minutes;
		int seconds;
		seconds = currentPosition / 1000;
		minutes = seconds / 60;
		seconds = seconds % 60;

		if ( currentPosition > -1 ) {
			mSeekTimeBar.setProgress(currentPosition);
		}else{
			mSeekTimeBar.setProgress(0);
		}

		// -1 marks an unknown position: the bar goes to 0 and the text to "00:00".
		if (currentPosition == -1) {
			currentPosttionTextView.setText("00:00");
		} else {
			currentPosttionTextView.setText( ((minutes > 9)?minutes:"0"+minutes) +":"
			+ ((seconds > 9)?seconds:"0"+seconds));
		}
	}

	/**
	 * The bar max is the duration in milliseconds, matching setCurrentPosition. -1 sets max 100
	 * and "00:00", e.g. 3723000 gives "62:03".
	 */
	private void setAudioDuration(int duration) {
		int minutes;
		int seconds;
		seconds = duration / 1000;
		minutes = seconds / 60;
		seconds = seconds % 60;

		if ( duration > -1 ) {
			mSeekTimeBar.setMax(duration);
		}else{
			mSeekTimeBar.setMax(100);
		}

		if (duration == -1) {
			audioDurationTextView.setText("00:00");
		} else {

			audioDurationTextView.setText( 
					((minutes > 9)?minutes:"0"+minutes) +":"
			+ ((seconds > 9)?seconds:"0"+seconds)
			);
		}
	}

	/**
	 * Shows the loading dialog, asks for the previous track and zeroes progress; PREPARED or
	 * PLAYING later dismiss the dialog.
	 */
	class PreviousOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View View){
			if(mPlayerManager!=null){
				progressDialogShow();
				mPlayerManager.previous();
				resetProgress();
			}
		}
	}

	/**
	 * The icon is swapped at once, before any status callback. With an empty or null queue a press
	 * shows play and calls pause instead of play.
	 */
	class PlayCtrlOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View View){
			if(mPlayerManager!=null){
				if (mPlayerManager.getPlayerStatus() == MediaPlayerDefineValue.PLAYER_STATUS_PLAYING) {
					((ImageButton)View).setImageDrawable(playBackground);
					mPlayerManager.pause();
				} else {
					if (mPlayerManager.getNowPlayingList() != null && mPlayerManager.getNowPlayingList().size() > 0 ) {
						((ImageButton)View).setImageDrawable(pauseBackground);
						mPlayerManager.play();
					}else{
						((ImageButton)View).setImageDrawable(playBackground);
						mPlayerManager.pause();
					}
				}
			}
		}
	}
	
	/**
	 * Zeroes the progress for the file now in the manager. In DMC output modes the seek listener
	 * is removed, so dragging the bar no longer seeks.
	 */
	private void setHeader() {
		if ( mSeekTimeBar != null ) {
			mSeekTimeBar.setProgress(0);
		}
		if(mPlayerManager.getOutputMode() == AudioPlayerService.OUTPUTMODE_DMC_DEVICE_DLNA|| mPlayerManager.getOutputMode() == AudioPlayerService.OUTPUTMODE_DMC_DEVICE_AIRPLAY) {
			mSeekTimeBar.setOnSeekBarChangeListener(null);
		}
		if(currentPosttionTextView!=null)
			currentPosttionTextView.setText("00:00");
		if(mPlayerManager!=null)
			currentAudioFile = mPlayerManager.getCurrentPlaybackFile();
		if(currentAudioFile != null){
			// A null or empty title falls back to the file name.
			titleTextView.setText(
					(currentAudioFile.getTitle()==null||(currentAudioFile.getTitle()!=null&&currentAudioFile.getTitle().equals("")))?
							currentAudioFile.getName():currentAudioFile.getTitle());
			DebugLog.log("SystemConfig - setHeader currentAudioFile.getName() :"+currentAudioFile.getName() );

		}
		if(mActionBar!=null){
			// The position is found by reference, not equals, e.g. the third of 10 items gives "3
			// / 10". A file not found by reference leaves the previous title.
			if(audioList!=null&&audioList.size()>0 && currentAudioFile !=null){
				int audioListSize = audioList.size();
				for(int i=0;i<audioListSize;i++){
					if(audioList.get(i) == currentAudioFile){
						mActionBar.setTitle(String.valueOf((i+1)) + " / "+ String.valueOf(audioListSize));
						break;
					}
				}
			}else{
				mActionBar.setTitle("");
			}
		}
	}
	
	private void resetProgress() {
		if(currentPosttionTextView != null){
			currentPosttionTextView.setText("00:00");
		}
		if(mSeekTimeBar != null){
			mSeekTimeBar.setProgress(0);
		}
	}
	
	/**
	 * Enables previous and next whenever a manager exists; it never disables them.
	 */
	private void checkPlayerButtonStatus() {
		if ( mPlayerManager == null ) {
			return;
		}

		if(mPlayerManager!=null){
			previousButton.setEnabled(true);
			nextButton.setEnabled(true);
		}
	}
	
	/**
	 * Can run again from onResume when the bar is missing. The stop button is hidden but gets a
	 * play/pause listener like the play button.
	 */
	private void initPlayerCtrl(){
		mSeekTimeBar = (SeekBar) findViewById(R.id.seekBar_SeekTime);
		mSeekTimeBar.setOnSeekBarChangeListener(new SeekTimeBarChangeListener());
		currentPosttionTextView = (TextView) findViewById(R.id.textView_CurrentPosition);
		albumImageView = (ImageView) findViewById(R.id.imageView_AudioCover);
		audioDurationTextView = (TextView) findViewById(R.id.textView_Duration);
		mNoticeTextViewLayout = (RelativeLayout) findViewById(R.id.NoSuchTypeFileNoticeLayout);
		mAudioContentLayout = (LinearLayout) findViewById(R.id.AudioContentLayout);
		mPlayerControllLayout = (LinearLayout) findViewById(R.id.PlayerControllLayout);
		titleTextView = (TextView) findViewById(R.id.textView_TitleName);
		playButton = (ImageButton) findViewById(R.id.imageButton_Play);
		stopButton = (ImageButton) findViewById(R.id.imageButton_Stop);
		noSuchTypeofFileTextView = (TextView) findViewById(R.id.NoSuchTypeofFileTextView);
		stopButton.setVisibility(View.GONE);

		pauseBackground = getResources().getDrawable(R.drawable.hd_btn_player_pause);
		playBackground = getResources().getDrawable(R.drawable.hd_btn_player_play);

		previousButton = (ImageButton) findViewById(R.id.imageButton_Previous);
		previousButton.setOnClickListener(new PreviousOnClickListener());
		nextButton = (ImageButton) findViewById(R.id.imageButton_Next);
		nextButton.setOnClickListener(new NextOnClickListner());
		// The first call always shows the pause icon; later calls show it only when the stored
		// status is PLAYING.
		if(getCurrentPlayerStatus().equals(SystemConfig.PlayerStatus.PLAYING)||firstFlag){
			playButton.setImageDrawable(pauseBackground);
			firstFlag = false;
		}else{
			playButton.setImageDrawable(playBackground);
		}
		playButton.setOnClickListener(new PlayCtrlOnClickListener());
		stopButton.setOnClickListener(new PlayCtrlOnClickListener());
	}


	/**
	 * Shows the loading dialog, asks for the next track and zeroes progress until the new track's
	 * status arrives.
	 */
	class NextOnClickListner implements View.OnClickListener{
		@Override
		public void onClick(View View){
			if(mPlayerManager!=null){
				progressDialogShow();
				mPlayerManager.next();
				resetProgress();
			}
		}
	}


	/**
	 * Seeks only when the drag ends, to the bar progress in milliseconds. The loading dialog is
	 * skipped in cast output mode.
	 */
	class SeekTimeBarChangeListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar mSeekTimeBar,int progress, boolean fromUser) {

		}
		@Override
		public void onStartTrackingTouch(SeekBar mSeekTimeBar) {

		}
		@Override
		public void onStopTrackingTouch(SeekBar mSeekTimeBar) {
			if (mPlayerManager.getOutputMode() != AudioPlayerService.OUTPUTMODE_CHROMECAST) {
				progressDialogShow();
			}
			mPlayerManager.seek(mSeekTimeBar.getProgress());
		}

	}


	/**
	 * Finishes the last set instance, if any.
	 */
	public static void closePlayer() {

		if ( getInstance() != null ) {
			getInstance().finish();
		}
	}

	public static void setCurrentPlayerStatus(SystemConfig.PlayerStatus currentStatus) {
		currentPlayerStatus = currentStatus;

	}

	public static SystemConfig.PlayerStatus getCurrentPlayerStatus() {
		return currentPlayerStatus;
	}

	/**
	 * Builds a volume dialog ahead of use with the listener already attached;
	 * VolumeBtnOnClickListener replaces it on each click outside streaming mode.
	 */
	private void initChromecastVolumeCtrl() {
		mVolumeCtrl = getLayoutInflater().inflate(R.layout.hd_volume_ctrl, null);
		mVolumeImg = (ImageView) mVolumeCtrl.findViewById(R.id.volume_img);
		mVolumnSeekbar = (SeekBar) mVolumeCtrl.findViewById(R.id.volumeSeekBar);
		mVolumnSeekbar.setOnSeekBarChangeListener(mVolumnSeekListener);

		mVolumeDialog = new AlertDialog.Builder(AudioPlayerActivity.this).setView(mVolumeCtrl).create();
        mVolumeDialog.setCanceledOnTouchOutside(true);
        mVolumeDialog.setOwnerActivity(AudioPlayerActivity.this);
	}

	/**
	 * Outside streaming mode every slider change sets both the manager volume and the system music
	 * volume to the same progress, with flag 0 so no system panel appears. At 0 it shows the mute
	 * icon.
	 */
	private final SeekBar.OnSeekBarChangeListener mVolumnSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
		
		}
	
		@Override
		public void onStopTrackingTouch(SeekBar bar) {
		
		}
	
		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			if (mPlayerManager.getOutputMode() != AudioPlayerService.OUTPUTMODE_STREAMING) {
				if (mPlayerManager != null) {
                    mPlayerManager.setVolume(progress);
                }
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                mVolumeImg.setImageResource(progress > 0 ?
                        R.drawable.ic_audio_vol_am : R.drawable.ic_audio_vol_mute_am);
            }
		}
	};

	private void setAudioPlayerService() {
	}

	/**
	 * Back always finishes the screen and consumes the key; other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	public void onEvent(QCL_MessageEvent event){
		// Message 4 is the output device picked in the multi-zone menu: the queue moves to it.
		if (event.message == null || event.message.what != 4 || !audioPlayerPageOn)
			return;
		// The event carries the chosen output mode and device info, passed on with the audio file
		// type.
		MultiZoneSwitchEvent zone = (MultiZoneSwitchEvent) event.message.obj;
		mPlayerManager.moveNowPlayingList(zone.getOutputMode(), zone.getOutputDeviceInfo(), MediaPlayerDefineValue.FILE_TYPE_AUDIO);
	}
	
	/**
	 * Log prefix used by multiZoneResultHandler; TAG is a separate prefix.
	 */
	private final static String Tag = "[AudioPlayerService] --->";
}
