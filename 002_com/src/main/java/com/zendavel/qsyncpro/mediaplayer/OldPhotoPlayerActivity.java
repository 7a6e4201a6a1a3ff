/*
 * Shows one photo at a time from a shared static list and lets the user page through it with
 * buttons or swipes, with file actions and casting for the shown photo. A caller fills photoList
 * and currentPhotoItem through setPhotoList before the activity starts. initMainFrameControl then
 * reads the session from the intent, wires the views and calls showPhotoInfo or
 * showOriginalPhotoInfo. Those methods load the photo through the image loader, prefetch its
 * neighbours, update the paging buttons and, in cast mode, push the photo to the cast manager. A
 * null session means the photos are local files; otherwise URLs point at the server's
 * utilRequest.cgi with the session id. Most file actions start another activity with the photo's
 * name and folder and then finish this one.
 */
package com.zendavel.qsyncpro.mediaplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.cast.CastDevice;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zendavel.chromecast.CastMediaItem;
import com.zendavel.chromecast.MediaCastListenerImpl;
import com.zendavel.common.imagezoom.ImageViewMatrix;
import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.backgroundtask.BackgroundTaskListActivity;
import com.zendavel.qsyncpro.common.CommonActionBarActivity;
import com.zendavel.qsyncpro.common.CommonFunctions;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTaskManager;
import com.zendavel.qsyncpro.common.backgroundtask.impl.BackgroundDeleteTask;
import com.zendavel.qsyncpro.common.util.CacheParse;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.controller.NasDaemonTaskState;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.mediaplayer.VLCPlayerActivity.PlaybackMode;
import com.zendavel.qsyncpro.multimediadevicelist.MultiMediaDeviceActivity;
import com.zendavel.qsyncpro.sharelinksetting.ShareLinkSettingExActivity;
import com.zendavel.qsyncpro.uploadfile.UploadFolderSelectorActivity;
import com.zendavel.qsyncpro.zipsettings.ZipSettingsActivity;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_EncodeStringHelper;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

public class OldPhotoPlayerActivity extends CommonActionBarActivity implements View.OnTouchListener {

	private static enum SlideDirection {
		NONE, LEFT, RIGHT
	}

	public static final String TAG = "PhotoPlayer - ";
	public static final int THUMBNAIL_SIZE_SMALL = 80;
	/**
	 * Sent as the size parameter of get_thumb requests when SystemConfig.VIEW_PHOTO_RULE is 0.
	 */
	public static final int THUMBNAIL_SIZE_MEDIUM = 640;
	private static final int MODE_DELETE_FILE = 0;
	private static final int MODE_COPY_FILE = 1;
	private static final int MODE_MOVE_FILE = 2;
	private static final int MODE_RENAME_FILE = 3;
	/**
	 * Minimum swipe length in pixels, along the active axis, for onFling to change the photo.
	 */
	private static final int FLING_MIN_DISTANCE = 100;
	/**
	 * Minimum fling speed in pixels per second along the same axis; both this and the distance
	 * must be exceeded.
	 */
	private static final int FLING_MIN_VELOCITY = 50;
	/**
	 * Shared by every instance and filled only through setPhotoList. Its order sets the paging
	 * order, and indexOf on it locates the shown photo, so a currentPhotoItem that is not in the
	 * list gives index -1.
	 */
	private static ArrayList<FileItem> photoList = new ArrayList<FileItem>();

	/**
	 * The photo on screen. It is read by the URL builders, menus, cast code and the share-now
	 * worker thread, and is replaced by showPreviousPhoto and showNextPhoto. It must be non-null
	 * before initMainFrameControl runs, because the show methods dereference it at once.
	 */
	private static volatile FileItem currentPhotoItem = null;
	/**
	 * Handed to the share-link screen by actionMenuSharelink.
	 */
	private static volatile Bitmap currentPhotoBitmap = null;

	/**
	 * Loaded in initMainFrameControl. slideInLeft plays after moving forward and slideInRight
	 * after moving back.
	 */
	private static Animation slideInRight = null;
	private static Animation slideInLeft = null;
	/**
	 * Picks the swipe axis in onFling: 2 uses vertical swipes and any other value uses horizontal
	 * ones.
	 */
	private int fullPhotoViewMode = 0;
	private QCL_Session session = null;
	/**
	 * Created with the activity on the main thread, so runnables posted to it from
	 * actionMenuShareNow's worker thread run on the UI thread.
	 */
	private final Handler handler = new Handler();
	private GestureDetector gestureDetector = null;
	/**
	 * Set by the paging methods and used once by the next show call, which plays the matching
	 * animation and resets it to NONE.
	 */
	private SlideDirection slideDirection = SlideDirection.NONE;
	private View bottomLayout = null;
	private ImageViewMatrix currentImage = null;
	private TextView currentPhotoTitle = null;
	private ImageButton previousButton = null;
	private ImageButton nextButton = null;
	private View reloadLayout = null;
	private ImageButton reloadButton = null;
	/**
	 * Passed with every cast item; set to 1 when a local photo (null session) is cast.
	 */
	private int mContentType = 0;
	/**
	 * Kept in a field so the same instance is added in onResume and removed in onPause.
	 */
	private MediaCastListenerImpl mMediaCastListenerImpl = new VideoChromecastListener();
	private TextView mDeviceNameTextView = null;
	private String mRemotedeviceName = "";
	/**
	 * CHROMOCAST while a cast session is active; the show methods then also send each new photo to
	 * the cast device.
	 */
	private PlaybackMode mPlaybackMode = PlaybackMode.STREAMING;

	protected GestureDetector.OnGestureListener mGestureListener;
	ImageLoader mImageLoader;
	/**
	 * Shows a stub image while loading and an error image for an empty URL or a failed load, and
	 * caches both in memory and on disc. RGB_565 bitmaps use two bytes per pixel instead of the
	 * four of ARGB_8888. actionMenuShareNow later reads the photo file from this disc cache.
	 */
	DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.photo_default).showImageForEmptyUri(R.drawable.photo_default_error).showImageOnFail(R.drawable.photo_default_error).cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Must be called before the activity starts. It replaces the shared list's entries with the
	 * given ones and marks fileItem as the first photo shown. fileItem should equal an element of
	 * photoList, or paging starts from index -1.
	 */
	public static void setPhotoList(ArrayList<FileItem> photoList, FileItem fileItem) {
		OldPhotoPlayerActivity.photoList.clear();
		OldPhotoPlayerActivity.photoList.addAll(photoList);
		OldPhotoPlayerActivity.currentPhotoItem = fileItem;
	}

	/**
	 * Listener for the preference-sized photo: it shows a cancellable progress dialog while
	 * loading and hides it on every outcome. Dismissing the dialog cancels the display task for
	 * the image view, which ends in onLoadingCancelled and a "canceled" toast.
	 */
	private ImageLoadingListener loadImageListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, final View view) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showProgressDialog(true, false, true, new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							mImageLoader.cancelDisplayTask((ImageView) view);

						}
					});
				}
			});

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			showProgressDialog(false, false, true, null);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			showProgressDialog(false, false, true, null);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			showProgressDialog(false, false, true, null);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(OldPhotoPlayerActivity.this, getString(R.string.str_canceled), Toast.LENGTH_SHORT).show();
				}
			});
		}

	};

	/**
	 * Same dialog handling for the original-size photo, except that onLoadingStarted shows the
	 * dialog directly on the calling thread instead of posting it with runOnUiThread.
	 */
	private ImageLoadingListener loadOriginalSizeImageListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, final View view) {
			showProgressDialog(true, false, true, new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					mImageLoader.cancelDisplayTask((ImageView) view);

				}
			});

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			showProgressDialog(false, false, true, null);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			showProgressDialog(false, false, true, null);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			showProgressDialog(false, false, true, null);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(OldPhotoPlayerActivity.this, getString(R.string.str_canceled), Toast.LENGTH_SHORT).show();
				}
			});
		}

	};

	/**
	 * Treats a click like the Back key with no event object; if that throws a
	 * NullPointerException, the activity is simply finished.
	 */
	private View.OnClickListener backEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			} catch (NullPointerException e) {
				finish();
			}
		}
	};

	private View.OnClickListener previousPhotoClickEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showPreviousPhoto();
		}
	};

	private View.OnClickListener nextPhotoClickEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showNextPhoto();
		}
	};

	/**
	 * Picks which action-list dialog to show. Without a network it only shows a toast, and with a
	 * null session (local photo) no dialog opens. Any exception is logged and the activity
	 * finishes.
	 */
	private View.OnClickListener actionMenuEvent = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				if (!QCL_NetworkCheck.networkIsAvailable(OldPhotoPlayerActivity.this)) {
					Toast.makeText(OldPhotoPlayerActivity.this, R.string.noNetwork, Toast.LENGTH_LONG).show();
					return;
				}

				if (null != session) {
					if (session.isToGoBox()) {
						boolean isReady2Qgenie = false;
						// A ToGoBox that is not charging and reports a battery value of 7 or less
						// gets the reduced list. For example, 7 and not charging shows it, while
						// 8, or charging, shows the full ToGoBox list.
						if (!session.getServer().isCharging() && session.getServer().getBattery() <= 7) {
							isReady2Qgenie = true;
						}
						if (isReady2Qgenie) {
							showQgenieLowBatteryActionMenu();
						} else {
							showQgenieActionMenu();
						}

					} else {
						// Other servers get the full list when validNASFWversion accepts the
						// firmware against "4.0.0", and otherwise the list without compress.
						if (QCL_FirmwareParserUtil.validNASFWversion("4.0.0", session.getFirmwareVersion())) {
							showActionMenu();
						} else {
							showOldActionMenu();
						}
					}
				}
			} catch (Exception e) {
				DebugLog.log(e);
				finish();
			}
		}
	};

	@Override
	protected int getIdMainContentLayout() {
		return R.layout.hd_photo_player;
	}

	@Override
	protected boolean processBackPressed() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean initMainFrameControl(Bundle savedInstanceState) {
		super.initMainFrameControl(savedInstanceState);
		DebugLog.log("onCreate");
		// Full-screen window for the photo.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Intent it = getIntent();
		if (it != null) {
			// A missing session extra leaves session null, which the rest of the class treats as
			// local-file mode.
			session = (QCL_Session) it.getParcelableExtra("session");
		}

		mImageLoader = CommonResource.getImageLoaderInstance(OldPhotoPlayerActivity.this);

		slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);

		// Assigned here before the cast checks below and before onResume, which both use it.
		mCastManager = QsyncApplication.getCastManager(this);

		bottomLayout = findViewById(R.id.BottomMenu);
		mGestureListener = new GestureListener();
		// The detector gets every touch on the image through onTouch and drives tap toggling and
		// swipe paging in GestureListener.
		gestureDetector = new GestureDetector(this, mGestureListener, null, true);
		currentImage = ((ImageViewMatrix) findViewById(R.id.CurrentPhoto));
		currentImage.setFitToScreen(true);
		currentImage.setLongClickable(true);
		currentImage.setOnTouchListener(this);
		currentPhotoTitle = ((TextView) findViewById(R.id.CurrentPhotoTitle));
		nextButton = ((ImageButton) findViewById(R.id.imageButton_Next));
		previousButton = ((ImageButton) findViewById(R.id.imageButton_Previous));
		previousButton.setOnClickListener(previousPhotoClickEvent);
		nextButton.setOnClickListener(nextPhotoClickEvent);
		mDeviceNameTextView = (TextView) findViewById(R.id.textView_remoteDeviceName);

		if (mActionBar != null) {
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setTitle("");
		}
		// Sets the first controller layout from the current display shape; onConfigurationChanged
		// redoes it on rotation.
		resizePlayerControllerContainer(OldPhotoPlayerActivity.this, getScreenOrientation(OldPhotoPlayerActivity.this));
		// Starts in cast mode only if casting is allowed for this session and a cast application
		// is already connected. The device-name label is shown only when the connected name is
		// non-empty; otherwise playback stays local streaming.
		if (CommonResource.canEnableChromecastFunction(session) && mCastManager.isApplicationConnected()) {
			mPlaybackMode = PlaybackMode.CHROMOCAST;
			if (mCastManager.getConnectDeviceName().length() > 0) {
				mRemotedeviceName = getResources().getString(R.string.remote_device_name, mCastManager.getConnectDeviceName());
				mDeviceNameTextView.setText(mRemotedeviceName);
				mDeviceNameTextView.setVisibility(View.VISIBLE);
				mDeviceNameTextView.bringToFront();
			}
		} else {
			mPlaybackMode = PlaybackMode.STREAMING;
		}

		// Prepares the cast item for the starting photo whatever the playback mode.
		setUpChromecastContent();

		// Same branch as in the paging methods: original-size display unless
		// isSupportQgenieThumbnail accepts the session.
		if (!CommonResource.isSupportQgenieThumbnail(session))
			showOriginalPhotoInfo();
		else
			showPhotoInfo();

		return true;
	}

	/**
	 * Builds the cast item for currentPhotoItem with a title, a MIME type from the file name and a
	 * play URL from the view-rule preference, then hands it to the cast manager. Nothing happens
	 * when the cast manager or the current photo is null.
	 */
	private void setUpChromecastContent() {
		if (mCastManager != null && currentPhotoItem != null) {
			CastMediaItem chromecastMediaItem = new CastMediaItem();
			chromecastMediaItem.setTitle(currentPhotoItem.getName());
			String playUrl = generateDownloadUrlByPreference(session, currentPhotoItem);
			chromecastMediaItem.setMimeaType(getPhotoMimeaType(currentPhotoItem.getName()));
			if (session == null) {
				// A local photo's file URL is stripped and served again by the transfer HTTP
				// server with an empty id.
				mContentType = 1;
				if (!playUrl.isEmpty()) {
					playUrl = CommonResource.removeFileUrl(playUrl);
					playUrl = CommonResource.getUrlFromTransferHttpServer(this, playUrl, "");
				}
			} else {
				if (!playUrl.isEmpty() && (playUrl.startsWith("https") || playUrl.contains("127.0.0.1"))) {// support chromecast play
					DebugLog.log("1. playUrl: " + playUrl);
					playUrl = CommonResource.getUrlFromTransferHttpServer(this, playUrl, session.getServer() != null ? session.getServer().getUniqueID() : "");
					DebugLog.log("2. playUrl: " + playUrl);
				}
			}
			chromecastMediaItem.setFileUrl(playUrl);
			DebugLog.log("1. playUrl: " + playUrl);
			mCastManager.setPlayMediaContent(chromecastMediaItem, mContentType);
		}
	}

	private String getPhotoMimeaType(String fileName) {
		MimeTypes mimetypes = null;
		String mimeaType = "image/*";
		MimeTypeParser mtp = new MimeTypeParser();
		XmlResourceParser in = getResources().getXml(R.xml.mimetypes);
		try {
			mimetypes = mtp.fromXmlResource(in);
		} catch (XmlPullParserException e) {
			DebugLog.log(e);
		} catch (IOException e) {
			DebugLog.log(e);
		} finally {
			in.close();
		}
		if (mimetypes != null)
			mimeaType = mimetypes.getMimeType(fileName);
		return mimeaType;
	}

	/**
	 * Clears the cast media state, stops its refresh timer and hides any open progress dialog
	 * before the base teardown.
	 */
	@Override
	protected void onDestroy() {
		DebugLog.log("onDestroy");
		mCastManager.clearMediaState();
		mCastManager.cancelRefreshTimer();
		showProgressDialog(false, false, true, null);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (mCastManager != null) {
			mCastManager.removeCastListener(mMediaCastListenerImpl);
		}
		super.onPause();
		DebugLog.log("onPause");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		DebugLog.log("onRestart");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		DebugLog.log("onRestoreInstanceState");
	}

	/**
	 * Registers the cast listener before the base resume, then tells the cast manager whether this
	 * UI may show cast controls for the current session.
	 */
	@Override
	protected void onResume() {
		if (mCastManager != null) {
			mCastManager.setCastListener(mMediaCastListenerImpl);
		}
		super.onResume();
		if (!CommonResource.canEnableChromecastFunction(session)) {
			mCastManager.onUiVisibilityChanged(false);
		} else {
			mCastManager.onUiVisibilityChanged(true);
		}
		DebugLog.log("onResume");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		DebugLog.log("onSaveInstanceState");
	}

	@Override
	protected void onStart() {
		super.onStart();
		DebugLog.log("onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		DebugLog.log("onStop");
	}

	/**
	 * Every touch on the photo goes to the gesture detector; its return value tells the view
	 * whether the event was consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		resizePlayerControllerContainer(OldPhotoPlayerActivity.this, newConfig.orientation);
	}

	/**
	 * Adds the media route button only when casting is allowed for this session and a cast manager
	 * exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_photo_player_actions, menu);
		if (CommonResource.canEnableChromecastFunction(session) && mCastManager != null) {
			mCastManager.addMediaRouterButton(menu, R.id.action_media_route);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Sets menu visibility by session kind. With a null session every file action is hidden.
	 * ToGoBox shows move, copy, rename, delete and share-now, but not share link or compress.
	 * Other sessions show all of those plus share link, and compress only when the firmware check
	 * against "4.0.0" passes. The two device entries stay hidden in every case.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean isToGoBox = false;
		boolean validFirmwareVersion = false;
		boolean unvalidFirmwareVersion = false;
		if (null != session) {
			if (session.isToGoBox()) {
				isToGoBox = true;
			} else {
				if (QCL_FirmwareParserUtil.validNASFWversion("4.0.0", session.getFirmwareVersion())) {
					validFirmwareVersion = true;
				} else {
					unvalidFirmwareVersion = true;
				}
			}
		}
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			switch (item.getItemId()) {
				case R.id.action_from_nas_to_airplay:
				case R.id.action_from_nas_to_dlna:
					item.setVisible(false);
					break;
				case R.id.action_share_link:
					// True for any non-ToGoBox session, whichever way the firmware check went.
					item.setVisible(validFirmwareVersion | unvalidFirmwareVersion);
					break;
				case R.id.action_move:
				case R.id.action_copy:
				case R.id.action_rename:
				case R.id.action_delete:
				case R.id.action_share_now:
					item.setVisible(isToGoBox | validFirmwareVersion | unvalidFirmwareVersion);
					break;
				case R.id.action_compress:
					item.setVisible(validFirmwareVersion);
					break;
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Returns true for the handled ids; the two device entries are consumed without any action.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_copy:
				actionMenuCopy();
				return true;
			case R.id.action_share_link:
				actionMenuSharelink();
				return true;
			case R.id.action_delete:
				actionMenuDelete();
				return true;
			case R.id.action_move:
				actionMenuMove();
				return true;
			case R.id.action_rename:
				actionMenuRename();
				return true;
			case R.id.action_compress:
				actionMenuCompress();
				return true;
			case R.id.action_from_nas_to_dlna:
				return true;
			case R.id.action_from_nas_to_airplay:
				return true;
			case R.id.action_share_now:
				actionMenuShareNow();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Classifies by the default display size. Equal width and height gives ORIENTATION_SQUARE,
	 * narrower than tall gives portrait, and anything else landscape; for example, 1080 by 1920 is
	 * portrait.
	 */
	public static int getScreenOrientation(Activity activity) {
		Display getOrient = activity.getWindowManager().getDefaultDisplay();
		int orientation = Configuration.ORIENTATION_UNDEFINED;
		if (getOrient.getWidth() == getOrient.getHeight()) {
			orientation = Configuration.ORIENTATION_SQUARE;
		} else {
			if (getOrient.getWidth() < getOrient.getHeight()) {
				orientation = Configuration.ORIENTATION_PORTRAIT;
			} else {
				orientation = Configuration.ORIENTATION_LANDSCAPE;
			}
		}
		return orientation;
	}

	/**
	 * Sets the controller container's share of the controller bar: weight 1 of 3 (a third) in
	 * landscape, otherwise 2 of 4 (half). The container gets zero width plus that weight, so
	 * LinearLayout sizes it by the share alone. Views that are not found are skipped.
	 */
	public static void resizePlayerControllerContainer(Activity activity, int orientation) {
		float weightSum = 4;
		float leftViewWeight = 2;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			weightSum = 3;
			leftViewWeight = 1;
		}
		LinearLayout lp = (LinearLayout) activity.findViewById(R.id.PlayerControllerBar);
		if (lp != null) {
			lp.setWeightSum(weightSum);
		}
		View v = activity.findViewById(R.id.PlayerControllerContainer);
		if (v != null)
			v.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, leftViewWeight));
	}

	/**
	 * Turns gestures on the photo into actions: a confirmed single tap toggles the action bar and
	 * bottom menu, and a fling pages through photoList. The other callbacks keep the default
	 * behaviour.
	 */
	public class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return super.onDoubleTapEvent(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Hides or shows the action bar together with the bottom menu, so both always switch
			// state at the same tap.
			if (bottomLayout.getVisibility() == View.VISIBLE) {
				if (mActionBar != null)
					mActionBar.hide();
				bottomLayout.setVisibility(View.GONE);
			} else {
				if (mActionBar != null)
					mActionBar.show();
				bottomLayout.setVisibility(View.VISIBLE);
			}

			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			Log.d("status", "On Fling");
			// A zoomed photo keeps its swipes for panning, so paging happens only at scale 1.
			if (currentImage.getScale() != 1f) {
				return false;
			}

			if (e1 == null || e2 == null) {
				return false;
			}
			// Both the distance and the speed thresholds must be exceeded. A finger moving from
			// x=500 to x=350 at 800 px/s covers 150 pixels leftwards and shows the next photo; a
			// move of 90 pixels does nothing.
			if (fullPhotoViewMode != 2) {
				if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
					showNextPhoto();

				} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
					showPreviousPhoto();

				}
			} else {
				if (e1.getY() - e2.getY() > FLING_MIN_DISTANCE && Math.abs(velocityY) > FLING_MIN_VELOCITY) {
					showNextPhoto();

				} else if (e2.getY() - e1.getY() > FLING_MIN_DISTANCE && Math.abs(velocityY) > FLING_MIN_VELOCITY) {
					showPreviousPhoto();

				}
			}

			// Returns the default result whether or not the photo changed.
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return super.onSingleTapUp(e);
		}
	}

	/**
	 * Builds the full-size download URL: a local file URL with a null session, otherwise a
	 * func=download request with the session id, encoded folder and name, and source_total=1. The
	 * name comes from photoItem, but the folder comes from currentPhotoItem's search path, or the
	 * current folder when that is empty. The session read is the field. Any exception is logged
	 * and gives an empty string.
	 */
	private String generatePhotoOriginalSizeDownloadUrl(QCL_Session session, FileItem photoItem) {
		String photoUrl = "";
		if (this.session == null) {
			photoUrl = CommonResource.getLocalFileUrl(photoItem, true);
			return photoUrl;
		}
		try {
			// URLEncoder turns spaces into '+', and the result then goes through replaceBlank; the
			// folder path gets the same treatment.
			String photoFileNameEncoded = URLEncoder.encode(photoItem.getName(), "UTF-8");
			photoFileNameEncoded = QCL_EncodeStringHelper.replaceBlank(photoFileNameEncoded);
			String photoFileFullPathEncoded = "";
			if (null != currentPhotoItem.getSearchPath() && !currentPhotoItem.getSearchPath().equals(""))
				photoFileFullPathEncoded = URLEncoder.encode(currentPhotoItem.getSearchPath(), "UTF-8");
			else
				photoFileFullPathEncoded = URLEncoder.encode(CommonResource.getCurrentFolderPath(), "UTF-8");
			photoFileFullPathEncoded = QCL_EncodeStringHelper.replaceBlank(photoFileFullPathEncoded);
			// The SSL prefix, host and port are joined with no separators added here.
			String photoDownloadUrl = this.session.getSSL() + this.session.getServerHost() + this.session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi";
			photoUrl = photoDownloadUrl + "?func=download&sid=" + this.session.getSid() + "&isfolder=0&source_path=" + photoFileFullPathEncoded + "&source_file=" + photoFileNameEncoded + "&source_total=1";
		} catch (Exception e) {
			DebugLog.log(e);
		}
		return photoUrl;
	}

	/**
	 * Same construction as the original-size builder, but with func=get_thumb and size set to
	 * thunumbnailType, for example size=640 for THUMBNAIL_SIZE_MEDIUM.
	 */
	private String generatePhotoThumbnailDownloadUrl(QCL_Session session, FileItem photoItem, int thunumbnailType) {
		String photoUrl = "";
		if (this.session == null) {
			photoUrl = CommonResource.getLocalFileUrl(photoItem, true);
			return photoUrl;
		}
		try {
			String photoFileNameEncoded = URLEncoder.encode(photoItem.getName(), "UTF-8");
			photoFileNameEncoded = QCL_EncodeStringHelper.replaceBlank(photoFileNameEncoded);
			String photoFileFullPathEncoded = "";
			if (null != currentPhotoItem.getSearchPath() && !currentPhotoItem.getSearchPath().equals(""))
				photoFileFullPathEncoded = URLEncoder.encode(currentPhotoItem.getSearchPath(), "UTF-8");
			else
				photoFileFullPathEncoded = URLEncoder.encode(CommonResource.getCurrentFolderPath(), "UTF-8");
			photoFileFullPathEncoded = QCL_EncodeStringHelper.replaceBlank(photoFileFullPathEncoded);
			String photoThumbnailUrl = this.session.getSSL() + this.session.getServerHost() + this.session.getPort() + "/cgi-bin/filemanager/utilRequest.cgi";
			photoUrl = photoThumbnailUrl + "?func=get_thumb&sid=" + this.session.getSid() + "&path=" + photoFileFullPathEncoded + "&name=" + photoFileNameEncoded + "&size=" + thunumbnailType;
		} catch (Exception e) {
			DebugLog.log(e);
		}
		return photoUrl;
	}

	/**
	 * Chooses the builder from SystemConfig.VIEW_PHOTO_RULE. Any other value returns an empty
	 * string, which the loader treats as an empty URI and answers with the error image set in
	 * mImageOptions.
	 */
	private String generateDownloadUrlByPreference(QCL_Session session, FileItem photoItem) {
		String photoUrl = "";
		try {
			// 1: original size, 0: medium thumbnail
			if (SystemConfig.VIEW_PHOTO_RULE == 1) {
				photoUrl = generatePhotoOriginalSizeDownloadUrl(this.session, photoItem);
			} else if (SystemConfig.VIEW_PHOTO_RULE == 0) {
				photoUrl = generatePhotoThumbnailDownloadUrl(this.session, photoItem, THUMBNAIL_SIZE_MEDIUM);
			}
		} catch (Exception e) {
			DebugLog.log(e);
		}
		return photoUrl;
	}

	/**
	 * Original-size URL regardless of the view rule, with any exception turned into an empty
	 * string.
	 */
	private String generateOriginalSizeDownloadUrl(QCL_Session session, FileItem photoItem) {
		String photoUrl = "";
		try {
			photoUrl = generatePhotoOriginalSizeDownloadUrl(this.session, photoItem);
		} catch (Exception e) {
			DebugLog.log(e);
		}
		return photoUrl;
	}

	/**
	 * Enables previous only when the shown photo's index is above 0, and next only when another
	 * photo follows. For example, index 0 of 3 disables previous and enables next, and index 2 of
	 * 3 does the reverse. An index of -1 disables previous.
	 */
	private void setChangePhotoButtons() {
		int index = photoList.indexOf(currentPhotoItem);

		if ((index - 1) < 0) {
			previousButton.setEnabled(false);
		} else {
			previousButton.setEnabled(true);
		}
		DebugLog.log("photoList.size(): " + photoList.size() + ", currentPhotoIndex: " + index);

		if ((index + 1) >= photoList.size()) {
			nextButton.setEnabled(false);
		} else {
			nextButton.setEnabled(true);
		}
	}

	/**
	 * Loads currentPhotoItem into the image view from the preference URL, with the progress-dialog
	 * listener.
	 */
	private void displayImage(QCL_Session session, FileItem photoItem) {
		String filePath = generateDownloadUrlByPreference(this.session, currentPhotoItem);
		mImageLoader.displayImage(filePath, currentImage, mImageOptions, loadImageListener);
	}

	private void displayOriginalSizeImage(QCL_Session session, FileItem photoItem) {
		String filePath = generateOriginalSizeDownloadUrl(this.session, currentPhotoItem);
		mImageLoader.displayImage(filePath, currentImage, mImageOptions, loadOriginalSizeImageListener);
	}

	/**
	 * Only warms the loader's caches for photoItem: no target view and no listener, so no progress
	 * dialog appears.
	 */
	private void downloadImage(QCL_Session session, FileItem photoItem) {
		String filePath = generateDownloadUrlByPreference(this.session, photoItem);
		mImageLoader.loadImage(filePath, mImageOptions, null);
	}

	private void downloadOriginalSizeImage(QCL_Session session, FileItem photoItem) {
		String filePath = generateOriginalSizeDownloadUrl(this.session, photoItem);
		mImageLoader.loadImage(filePath, mImageOptions, null);
	}

	/**
	 * Refreshes everything for currentPhotoItem: title, cast content in cast mode, the "n / total"
	 * counter, the displayed image, neighbour prefetch, slide animation and paging buttons. At
	 * index 3 of 6 the counter reads "4 / 6", and photos 2, 5 and 4 are prefetched in that order.
	 */
	private void showPhotoInfo() {
		currentPhotoTitle.setText(currentPhotoItem.getName());
		if (mPlaybackMode == PlaybackMode.CHROMOCAST) {
			showCurrentImageInCromecast();
		}
		if (mActionBar != null) {
			String title = String.valueOf(photoList.indexOf(currentPhotoItem) + 1) + " / " + String.valueOf(photoList.size());
			mActionBar.setTitle(title);
		}

		displayImage(session, currentPhotoItem);

		int index = photoList.indexOf(currentPhotoItem);
		int preIndex = index - 1;
		int nextIndex = index + 1;
		int afterNextIndex = index + 2;

		if (preIndex >= 0) {
			downloadImage(session, photoList.get(preIndex));
		}
		if (afterNextIndex < photoList.size()) {
			downloadImage(session, photoList.get(afterNextIndex));
		}
		if (nextIndex < photoList.size()) {
			downloadImage(session, photoList.get(nextIndex));
		}

		// Plays the animation once for the pending direction and then clears it, so a redisplay
		// without paging does not animate.
		if (slideDirection != SlideDirection.NONE) {
			switch (slideDirection) {
				case LEFT:
					currentImage.startAnimation(slideInLeft);
					break;
				case RIGHT:
					currentImage.startAnimation(slideInRight);
					break;
			}
		}

		slideDirection = SlideDirection.NONE;

		setChangePhotoButtons();

	}

	/**
	 * Same sequence as showPhotoInfo, but every load uses the original-size URL and the action-bar
	 * counter is not updated.
	 */
	private void showOriginalPhotoInfo() {
		currentPhotoTitle.setText(currentPhotoItem.getName());
		if (mPlaybackMode == PlaybackMode.CHROMOCAST) {
			showCurrentImageInCromecast();
		}

		displayOriginalSizeImage(session, currentPhotoItem);

		int index = photoList.indexOf(currentPhotoItem);
		int preIndex = index - 1;
		int nextIndex = index + 1;
		int afterNextIndex = index + 2;

		if (preIndex >= 0) {
			downloadOriginalSizeImage(session, photoList.get(preIndex));
		}
		if (afterNextIndex < photoList.size()) {
			downloadOriginalSizeImage(session, photoList.get(afterNextIndex));
		}
		if (nextIndex < photoList.size()) {
			downloadOriginalSizeImage(session, photoList.get(nextIndex));
		}

		if (slideDirection != SlideDirection.NONE) {
			switch (slideDirection) {
				case LEFT:
					currentImage.startAnimation(slideInLeft);
					break;
				case RIGHT:
					currentImage.startAnimation(slideInRight);
					break;
			}
		}

		slideDirection = SlideDirection.NONE;

		setChangePhotoButtons();

	}

	/**
	 * Deletes one file on the server in the background behind a cancellable progress dialog.
	 * Whatever the outcome, it then opens the background task list and finishes this activity.
	 */
	public class AsyncDeleteTask extends AsyncTask<Void, Void, NasDaemonTaskState> {
		private NasDaemonTaskState mResult = new NasDaemonTaskState();
		private String mPath, mName;

		public AsyncDeleteTask(String name, String path) {
			mName = name;
			mPath = path;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Dismissing the dialog cancels the task, and if showing the dialog throws, the
				// task is cancelled at once.
				showProgressDialog(true, false, true, new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						AsyncDeleteTask.this.cancel(true);

					}
				});
			} catch (Exception e) {
				DebugLog.log(e);
				AsyncDeleteTask.this.cancel(true);
			}
		}

		@Override
		protected NasDaemonTaskState doInBackground(Void... params) {
			try {
				// When the returned status is 1 or 6, the deletion is added to
				// BackgroundTaskManager with its pid and state. The cached listing for the folder,
				// named by the URL-encoded path under the cache dir, is also removed. Exceptions
				// are logged and the last result is returned.
				mResult = ListController.deletePath(session, mPath, mName, null);
				if (mResult.getStatus() == 1 || mResult.getStatus() == 6) {
					ArrayList<String> fileList = new ArrayList<String>();
					fileList.add(mName);
					BackgroundDeleteTask task = new BackgroundDeleteTask.Builder().setContext(getApplicationContext()).setSession(session).setStartTime(QCL_HelperUtil.getDateTimeNow()).setPid(mResult.getPid()).setSource(mPath).setFileList(fileList).setState(mResult).build();
					BackgroundTaskManager.getInstance().add(task);
					CacheParse.deleteCache(getCacheDir() + "/" + URLEncoder.encode(mPath, "UTF-8"));
				}
			} catch (Exception e) {
				DebugLog.log(e);
			}
			return mResult;
		}

		@Override
		protected void onCancelled() {
			// Hides the dialog only if the activity is not already finishing.
			DebugLog.log("onCancelled() called");
			if (!isFinishing()) {
				showProgressDialog(false, false, true, null);
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(NasDaemonTaskState result) {
			super.onPostExecute(result);
			if (!isFinishing()) {
				showProgressDialog(false, false, true, null);
			}
			Intent intent = new Intent(OldPhotoPlayerActivity.this, BackgroundTaskListActivity.class);
			startActivity(intent);
			finish();
		}

	}

	/**
	 * Builds a plain list dialog. The which index in the click handler is the position in
	 * menuList, so adding or reordering an entry means changing the switch too. Download runs only
	 * when CommonResource.checkFile returns false for the current photo.
	 */
	private void showActionMenu() {
		try {
			ArrayList<String> menuList = new ArrayList<String>();

			menuList.add(getResources().getString(R.string.download));
			menuList.add(getResources().getString(R.string.str_from_nas_to_airplay));
			menuList.add(getResources().getString(R.string.str_from_nas_to_dlna));
			menuList.add(getResources().getString(R.string.share_link_title));
			menuList.add(getResources().getString(R.string.str_share_now));
			menuList.add(getResources().getString(R.string.str_compress));
			menuList.add(getResources().getString(R.string.rename));
			menuList.add(getResources().getString(R.string.copy));
			menuList.add(getResources().getString(R.string.move));
			menuList.add(getResources().getString(R.string.delete));

			ArrayAdapter<String> MenuDataAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item);
			for (int i = 0; i < menuList.size(); i++) {
				MenuDataAdapter.add(menuList.get(i));
			}
			AlertDialog.Builder bMenuDialog = new AlertDialog.Builder(this);

			bMenuDialog.setAdapter(MenuDataAdapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case 0:// DownLoad
							if (!CommonResource.checkFile(OldPhotoPlayerActivity.this, currentPhotoItem))
								actionMenuDownload();
							break;
						case 1:// Airplay
							actionMenuAirplay();
							break;
						case 2:// DLNA
							actionMenuDLNA();
							break;
						case 3:
							actionMenuSharelink();// share link
							break;
						case 4:
							actionMenuShareNow();
							break;
						case 5:
							actionMenuCompress();
							break;
						case 6:
							actionMenuRename();
							break;
						case 7:
							actionMenuCopy();
							break;
						case 8:
							actionMenuMove();
							break;
						case 9:// DELETE
							actionMenuDelete();
							break;
					}
					dialog.dismiss();
				}
			});
			AlertDialog MenuDialog = bMenuDialog.create();
			MenuDialog.show();
		} catch (Throwable e) {
			DebugLog.log(e);
		}
	}

	/**
	 * Same as showActionMenu without the compress entry, so every position from 5 on is one lower
	 * than there.
	 */
	private void showOldActionMenu() {
		try {
			ArrayList<String> menuList = new ArrayList<String>();

			menuList.add(getResources().getString(R.string.download));
			menuList.add(getResources().getString(R.string.str_from_nas_to_airplay));
			menuList.add(getResources().getString(R.string.str_from_nas_to_dlna));
			menuList.add(getResources().getString(R.string.share_link_title));
			menuList.add(getResources().getString(R.string.str_share_now));
			menuList.add(getResources().getString(R.string.rename));
			menuList.add(getResources().getString(R.string.copy));
			menuList.add(getResources().getString(R.string.move));
			menuList.add(getResources().getString(R.string.delete));

			ArrayAdapter<String> MenuDataAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item);
			for (int i = 0; i < menuList.size(); i++) {
				MenuDataAdapter.add(menuList.get(i));
			}
			AlertDialog.Builder bMenuDialog = new AlertDialog.Builder(this);

			bMenuDialog.setAdapter(MenuDataAdapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case 0:// DownLoad
							if (!CommonResource.checkFile(OldPhotoPlayerActivity.this, currentPhotoItem))
								actionMenuDownload();
							break;
						case 1:// Airplay
							actionMenuAirplay();
							break;
						case 2:// DLNA
							actionMenuDLNA();
							break;
						case 3:
							actionMenuSharelink();// share link
							break;
						case 4:
							actionMenuShareNow();
							break;
						case 5:
							actionMenuRename();
							break;
						case 6:
							actionMenuCopy();
							break;
						case 7:
							actionMenuMove();
							break;
						case 8:// DELETE
							actionMenuDelete();
							break;
					}
					dialog.dismiss();
				}
			});
			AlertDialog MenuDialog = bMenuDialog.create();
			MenuDialog.show();
		} catch (Throwable e) {
			DebugLog.log(e);
		}
	}

	/**
	 * Prefers the external cache directory and falls back to the internal one when the external
	 * one is null or does not exist.
	 */
	public File getAvailableCacheDir() {
		File dir = getExternalCacheDir();

		if (dir == null || !dir.exists()) {
			dir = getCacheDir();
		}

		return dir;
	}

	/**
	 * Copies in 1024-byte chunks until read returns 0 or less, which marks the end of the stream.
	 */
	private static void copyFileUsingFileStreams(File source, File dest) throws IOException {
		InputStream input = null;
		OutputStream output = null;
		try {
			input = new FileInputStream(source);
			output = new FileOutputStream(dest);
			byte[] buf = new byte[1024];
			int bytesRead;
			while ((bytesRead = input.read(buf)) > 0) {
				output.write(buf, 0, bytesRead);
			}
		} finally {
			input.close();
			output.close();
		}
	}

	/**
	 * Runs on a new thread because it reads the disc cache and copies a file. The cached photo is
	 * copied into the cache dir under the photo's own name, replacing an older copy, and offered
	 * through an ACTION_SEND chooser. A failed delete of the old copy, a missing copy or any
	 * exception shows a failure toast instead.
	 */
	private void actionMenuShareNow() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The disc cache is looked up by the URL the photo was displayed with, so nothing
					// is shared, and no message is shown, unless that exact URL was loaded before.
					File imageFile = mImageLoader.getDiscCache().get(CommonResource.isSupportQgenieThumbnail(session) ? generateDownloadUrlByPreference(session, currentPhotoItem) : generateOriginalSizeDownloadUrl(session, currentPhotoItem));

					if (null != imageFile && imageFile.exists()) {
						final File transferCachePhotoFile = new File(getAvailableCacheDir(), currentPhotoItem.getName());

						// A leftover copy with the same name must be removed first; if that fails,
						// the share stops with a toast.
						if (transferCachePhotoFile.exists()) {
							if (!transferCachePhotoFile.delete()) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(OldPhotoPlayerActivity.this, R.string.str_message_failed, Toast.LENGTH_SHORT).show();
									}
								});
								return;
							}
						}

						copyFileUsingFileStreams(imageFile, transferCachePhotoFile);

						if (transferCachePhotoFile.exists()) {
							// Switches to the main thread through handler before building and
							// starting the chooser.
							handler.post(new Runnable() {
								@Override
								public void run() {
									Intent intent = new Intent(Intent.ACTION_SEND);
									intent.setType("image/*");
									intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(transferCachePhotoFile));
									startActivity(Intent.createChooser(intent, getResources().getString(R.string.str_share_now)));
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(OldPhotoPlayerActivity.this, R.string.str_message_failed, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				} catch (Exception e) {
					DebugLog.log(e);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(OldPhotoPlayerActivity.this, R.string.str_message_failed, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Offers download, share-now and copy to everyone, and rename, move and delete only when the
	 * session is admin. Positions 3 to 5 exist only for admins, so their cases are reached only
	 * then.
	 */
	private void showQgenieActionMenu() {
		try {
			ArrayList<String> menuList = new ArrayList<String>();
			menuList.add(getResources().getString(R.string.download));
			menuList.add(getResources().getString(R.string.str_share_now));
			menuList.add(getResources().getString(R.string.copy));
			if (session != null && session.isAdmin()) {
				menuList.add(getResources().getString(R.string.rename));
				menuList.add(getResources().getString(R.string.move));
				menuList.add(getResources().getString(R.string.delete));
			}
			ArrayAdapter<String> MenuDataAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item);
			for (int i = 0; i < menuList.size(); i++) {
				MenuDataAdapter.add(menuList.get(i));
			}
			AlertDialog.Builder bMenuDialog = new AlertDialog.Builder(this);

			bMenuDialog.setAdapter(MenuDataAdapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case 0: // download
							if (!CommonResource.checkFile(OldPhotoPlayerActivity.this, currentPhotoItem))
								actionMenuDownload();
							break;
						case 1:
							actionMenuShareNow();
							break;
						case 2:
							actionMenuCopy();
							break;
						case 3:
							actionMenuRename();
							break;
						case 4:
							actionMenuMove();
							break;
						case 5:// DELETE
							actionMenuDelete();
							break;
					}
					dialog.dismiss();
				}
			});
			AlertDialog MenuDialog = bMenuDialog.create();
			MenuDialog.show();
		} catch (Throwable e) {
			DebugLog.log(e);
		}
	}

	/**
	 * Low-battery variant: download and share-now, plus rename for admins.
	 */
	private void showQgenieLowBatteryActionMenu() {
		try {
			ArrayList<String> menuList = new ArrayList<String>();
			menuList.add(getResources().getString(R.string.download));
			menuList.add(getResources().getString(R.string.str_share_now));
			if (session != null && session.isAdmin())
				menuList.add(getResources().getString(R.string.rename));
			ArrayAdapter<String> MenuDataAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item);
			for (int i = 0; i < menuList.size(); i++) {
				MenuDataAdapter.add(menuList.get(i));
			}
			AlertDialog.Builder bMenuDialog = new AlertDialog.Builder(this);

			bMenuDialog.setAdapter(MenuDataAdapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case 0: // download
							if (!CommonResource.checkFile(OldPhotoPlayerActivity.this, currentPhotoItem))
								actionMenuDownload();
							break;
						case 1:
							actionMenuShareNow();
							break;
						case 2:
							actionMenuRename();
							break;
						case 3:
							actionMenuRename();
							break;
					}
					dialog.dismiss();
				}
			});
			AlertDialog MenuDialog = bMenuDialog.create();
			MenuDialog.show();
		} catch (Throwable e) {
			DebugLog.log(e);
		}
	}

	/**
	 * Steps back one photo. At the first photo currentPhotoItem stays put and the same photo is
	 * shown again without animation. The RIGHT direction makes the next show call play
	 * slideInRight.
	 */
	private void showPreviousPhoto() {
		previousButton = ((ImageButton) findViewById(R.id.imageButton_Previous));
		int index = photoList.indexOf(currentPhotoItem);
		index--;

		if (index < 0) {
			slideDirection = SlideDirection.NONE;
		} else {
			currentPhotoItem = photoList.get(index);
			slideDirection = SlideDirection.RIGHT;
		}
		if (!CommonResource.isSupportQgenieThumbnail(session))
			showOriginalPhotoInfo();
		else
			showPhotoInfo();

	}

	/**
	 * Steps forward one photo. At the last photo nothing moves and the photo is redisplayed
	 * without animation. Starting from index -1 goes to index 0.
	 */
	private void showNextPhoto() {
		int index = photoList.indexOf(currentPhotoItem);
		index++;

		if (index < photoList.size()) {
			currentPhotoItem = photoList.get(index);
			slideDirection = SlideDirection.LEFT;
		} else {
			slideDirection = SlideDirection.NONE;
		}
		if (!CommonResource.isSupportQgenieThumbnail(session))
			showOriginalPhotoInfo();
		else
			showPhotoInfo();

	}

	/**
	 * Opens the folder picker in MODE_COPY_FILE with the photo name and the current folder path,
	 * then finishes this screen.
	 */
	private void actionMenuCopy() {
		Intent intent = new Intent();
		intent.setClass(OldPhotoPlayerActivity.this, UploadFolderSelectorActivity.class);
		intent.putExtra("server", SelServer);
		intent.putExtra("function", MODE_COPY_FILE).putExtra("filename", currentPhotoItem.getName()).putExtra("filepath", CommonResource.getCurrentFolderPath());
		startActivity(intent);
		finish();
	}

	/**
	 * Asks for a new name, prefilled with the current one. A name that
	 * CommonFunctions.validateFileName rejects shows a warning. A valid name starts the rename on
	 * a background thread, removes the folder's listing cache and finishes.
	 */
	private void actionMenuRename() {
		AlertDialog.Builder alertFolder = new AlertDialog.Builder(OldPhotoPlayerActivity.this);
		final EditText nameInput = new EditText(OldPhotoPlayerActivity.this);
		nameInput.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		nameInput.setSingleLine();
		nameInput.setText(currentPhotoItem.getName());
		alertFolder.setTitle(R.string.rename).setView(nameInput).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (!CommonFunctions.validateFileName(nameInput.getText().toString())) {
					QBU_MessageDialog.show(OldPhotoPlayerActivity.this, R.string.warning, R.string.str_folder_name_is_empty);
				} else {
					try {
						// The photo's search path if it has one, otherwise the current folder.
						final String renamePath = getCurrentPhotoFolderPath();
						new Thread(new Runnable() {

							@Override
							public void run() {
								ListController.rename(session, renamePath, currentPhotoItem.getName(), nameInput.getText().toString(), null);
							}
						}).start();

						// Runs right after the thread starts, without waiting for the rename call
						// to return.
						CacheParse.deleteCache(getCacheDir() + "/" + URLEncoder.encode(renamePath, "UTF-8"));
						finish();

					} catch (UnsupportedEncodingException e) {
						DebugLog.log(e);
					}
				}
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		final AlertDialog renameDialog = alertFolder.create();

		// Forces the soft keyboard visible as soon as the name field gains focus.
		nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					renameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});

		renameDialog.show();

	}

	/**
	 * Same as actionMenuCopy but with MODE_MOVE_FILE.
	 */
	private void actionMenuMove() {
		Intent intent = new Intent();
		intent.setClass(OldPhotoPlayerActivity.this, UploadFolderSelectorActivity.class);
		intent.putExtra("server", SelServer);
		intent.putExtra("function", MODE_MOVE_FILE).putExtra("filename", currentPhotoItem.getName()).putExtra("filepath", CommonResource.getCurrentFolderPath());
		startActivity(intent);
		finish();
	}

	/**
	 * Captures the path and name before the confirmation dialog, so the task deletes the photo
	 * shown when the action was chosen. Confirm starts AsyncDeleteTask; cancel does nothing.
	 */
	private void actionMenuDelete() {
		final String deletePath = getCurrentPhotoFolderPath();
		final String deleteFile = currentPhotoItem.getName();
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(OldPhotoPlayerActivity.this);
		alertBuilder.setTitle(R.string.delete);
		alertBuilder.setMessage(R.string.areYouSure);
		alertBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					new AsyncDeleteTask(deleteFile, deletePath).execute();
				} catch (Exception e) {
					DebugLog.log(e);
				}
			}
		});
		alertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertBuilder.show();
	}

	/**
	 * Proposes the archive name as the photo name minus its last extension, and lists the full
	 * name as the only content. For example, holiday.photo.jpg gives the zip name holiday.photo; a
	 * name without a dot is used as it is. A null name leaves the content list empty.
	 */
	private void actionMenuCompress() {
		String selectedFileName = currentPhotoItem.getName();
		ArrayList<String> selectedFileNameList = new ArrayList<String>();
		if (selectedFileName != null) {
			selectedFileNameList.add(selectedFileName);
			if (selectedFileName.contains(".")) {
				selectedFileName = selectedFileName.substring(0, selectedFileName.lastIndexOf("."));
			}
		}
		Intent intent = new Intent();
		intent.setClass(OldPhotoPlayerActivity.this, ZipSettingsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("zip_file_path", CommonResource.getCurrentFolderPath());
		bundle.putString("zip_file_name", selectedFileName);
		bundle.putStringArrayList("zip_content_item_list", selectedFileNameList);
		intent.putExtras(bundle);
		intent.putExtra("server", SelServer);
		startActivity(intent);
		finish();
	}

	private void actionMenuDownload() {
	}

	/**
	 * Uses the photo's own search path when it is non-empty, otherwise the current folder path.
	 */
	private String getCurrentPhotoFolderPath() {
		if (null != currentPhotoItem.getSearchPath() && !currentPhotoItem.getSearchPath().isEmpty())
			return currentPhotoItem.getSearchPath();
		return CommonResource.getCurrentFolderPath();
	}

	/**
	 * Hands the whole photo list, not just the current photo, to MultiMediaDeviceActivity through
	 * its static setter with "DLNA" as the device type, then finishes.
	 */
	private void actionMenuDLNA() {
		ArrayList<FileItem> FileItemListToShare = new ArrayList<FileItem>();
		FileItemListToShare.addAll(photoList);
		Intent intent = new Intent(this, MultiMediaDeviceActivity.class);

		Bundle b = new Bundle();
		b.putString("MultiMediaDeviceType", "DLNA");
		intent.putExtras(b);
		intent.putExtra("server", SelServer);
		MultiMediaDeviceActivity.setFileList(FileItemListToShare);
		this.startActivity(intent);
		finish();
	}

	/**
	 * Same as actionMenuDLNA with the other device-type string.
	 */
	private void actionMenuAirplay() {
		ArrayList<FileItem> FileItemListToShare = new ArrayList<FileItem>();
		FileItemListToShare.addAll(photoList);
		Intent intent = new Intent(this, MultiMediaDeviceActivity.class);

		Bundle b = new Bundle();
		b.putString("MultiMediaDeviceType", "Airplay");
		intent.putExtras(b);
		intent.putExtra("server", SelServer);
		MultiMediaDeviceActivity.setFileList(FileItemListToShare);
		this.startActivity(intent);
		finish();
	}

	/**
	 * Allowed for admins, or when validNASFWversion accepts the firmware against "4.1.0";
	 * otherwise only a toast appears. The share screen gets the photo, its folder and
	 * currentPhotoBitmap, and this screen finishes.
	 */
	private void actionMenuSharelink() {
		if (session != null && (session.isAdmin() || QCL_FirmwareParserUtil.validNASFWversion("4.1.0", session.getFirmwareVersion()))) {
			String folderPath = "";
			if (null != currentPhotoItem.getSearchPath() && !currentPhotoItem.getSearchPath().isEmpty())
				folderPath = currentPhotoItem.getSearchPath();
			else
				folderPath = CommonResource.getCurrentFolderPath();
			Intent shareLinkIntent = ShareLinkSettingExActivity.createIntent(OldPhotoPlayerActivity.this, SelServer, folderPath, currentPhotoItem);
			ShareLinkSettingExActivity.setFileImageBitmap(currentPhotoBitmap);
			startActivity(shareLinkIntent);
			finish();
		} else {
			Toast.makeText(OldPhotoPlayerActivity.this, R.string.only_admin, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Cast callbacks for this screen, registered in onResume and removed in onPause. Progress
	 * changes go through progressDialogHandler, where message 1 shows the dialog and 2 hides it.
	 */
	public class VideoChromecastListener extends MediaCastListenerImpl {

		@Override
		public void onRemoteMediaInvoke() {
			DebugLog.log("PhotoPlayer - onChromecastInvoke()");
			refreshCastMediaItem();
			mCastManager.loadMedia(true, 0L);
			mDeviceNameTextView.setText(mRemotedeviceName);
			mDeviceNameTextView.setVisibility(View.VISIBLE);
			mDeviceNameTextView.bringToFront();
			mPlaybackMode = PlaybackMode.CHROMOCAST;
		}

		@Override
		public void onDeviceConnected(CastDevice castDevice) {
			DebugLog.log("PhotoPlayer - onDeviceConnected()");
			String deviceName = castDevice.getFriendlyName();
			mRemotedeviceName = getResources().getString(R.string.remote_device_name, deviceName);
			progressDialogHandler.sendEmptyMessage(1);
		}

		@Override
		public void onDeviceDisconnected() {
			DebugLog.log("PhotoPlayer - onDeviceDisconnected()");
			mDeviceNameTextView.setVisibility(View.INVISIBLE);
			mPlaybackMode = PlaybackMode.STREAMING;
		}

		@Override
		public void updateSeekbar(int position, int duration) {
			DebugLog.log("PhotoPlayer - updateSeekbar( ) position:" + position);

		}

		@Override
		public void onFailed(String resId, int statusCode, int resCodeChromecast) {
			DebugLog.log("PhotoPlayer - onFailed()");
			if (progressDialogHandler != null) {
				progressDialogHandler.sendEmptyMessage(2);
			}

		}

		@Override
		public void onVolumeChanged(double value) {

		}

		@Override
		public void onRemoteMediaPlayerStatusUpdated(int mediaStatus) {
			DebugLog.log("PhotoPlayer - onRemoteMediaPlayerStatusUpdated() mediaStatus:" + mediaStatus);

		}

		@Override
		public void updateMediaStatus(int mediaStatus) {

			DebugLog.log("PhotoPlayer - updateMediaStatus() mediaStatus:" + mediaStatus);
			if (progressDialogHandler != null) {
				progressDialogHandler.sendEmptyMessage(2);
			}

		}

		@Override
		public void onMediaPlayEnd() {

		}
	}

	/**
	 * Acts only when running on the main looper, and never shows or hides the dialog once the
	 * activity is finishing.
	 */
	private Handler progressDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				switch (msg.what) {
					case 1:
						if (!isFinishing()) {
							showProgressDialog(true, false, true, null);
						}
						break;
					case 2:
						if (!isFinishing()) {
							showProgressDialog(false, false, true, null);
						}
						break;
				}
			}
		}
	};

	/**
	 * Same construction as setUpChromecastContent but without its null checks, so mCastManager and
	 * currentPhotoItem must already be set.
	 */
	private void refreshCastMediaItem() {
		CastMediaItem chromecastMediaItem = new CastMediaItem();
		chromecastMediaItem.setTitle(currentPhotoItem.getName());
		String playUrl = generateDownloadUrlByPreference(session, currentPhotoItem);
		chromecastMediaItem.setMimeaType(getPhotoMimeaType(currentPhotoItem.getName()));
		if (session == null) {
			mContentType = 1;
			if (!playUrl.isEmpty()) {
				playUrl = CommonResource.removeFileUrl(playUrl);
				playUrl = CommonResource.getUrlFromTransferHttpServer(this, playUrl, "");
			}
		} else {
			if (!playUrl.isEmpty() && (playUrl.startsWith("https") || playUrl.contains("127.0.0.1"))) {// support chromecast play
				DebugLog.log("1. playUrl: " + playUrl);
				playUrl = CommonResource.getUrlFromTransferHttpServer(this, playUrl, session.getServer() != null ? session.getServer().getUniqueID() : "");
				DebugLog.log("2. playUrl: " + playUrl);
			}
		}
		chromecastMediaItem.setFileUrl(playUrl);
		DebugLog.log("1. playUrl: " + playUrl);
		mCastManager.setPlayMediaContent(chromecastMediaItem, mContentType);
	}

	/**
	 * Sequence for each photo change in cast mode: clear the previous media state and stop its
	 * timer, set the new item, load it from the start and restart the timer.
	 */
	private void showCurrentImageInCromecast() {
		mCastManager.clearMediaState();
		mCastManager.cancelRefreshTimer();
		refreshCastMediaItem();
		mCastManager.loadMedia(true, 0L);
		mCastManager.startRefreshTimer();
	}

}
