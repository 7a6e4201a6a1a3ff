/*
 * Plays a remote video full screen in a custom video view with an optional quality menu. Callers
 * store their input in static fields through the static setters before launching; setVideoInfo
 * also flags the launch as coming from Qsync. initMainFrameControl picks the media URL, builds the
 * quality list from the file's transcoded flags, and wires the controller and player listeners.
 * Choosing a quality rebuilds the video info, saves the position and reloads the source, and
 * onPrepared then restores the position. onDestroy resets most of the static state so the next
 * launch starts fresh.
 */
package com.zendavel.qsyncpro.mediaplayer;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonActionBarActivity;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.ConfigDebugToast;
import com.zendavel.qsyncpro.common.uicomponent.MediaControllerCustom;
import com.zendavel.qsyncpro.common.uicomponent.VideoViewCustom;
import com.zendavel.qsyncpro.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qsyncpro.common.videoplaybackprocess.VideoPlaybackProcess;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Input is passed through static fields rather than intent extras, so every instance sees whatever
 * the last setter call stored.
 */
public class NativeVideoPlayerActivity extends CommonActionBarActivity
{
	private static QCL_Session session;
	private static String mCurrentFolderPath = "";
	private static String mIsAdmin = "";
	private static boolean mIsFromQsync = false;
	private static String mServerId = "";
    /**
     * Set only by setVideoInfo and required, together with mVideoInfo, for the quality menu to be
     * built.
     */
    private static FileItem mFileItem;
    /**
     * Source of the playback URL when no share link is set; replaced each time a quality is
     * selected.
     */
    private static VideoInfo mVideoInfo;
    private VideoViewCustom currentVideoCustom;

	private static FileItem currentVideoFile;
	/**
	 * Stores the file whose HTTP path is the fallback URL; unlike setVideoInfo it leaves
	 * mIsFromQsync untouched.
	 */
	public static void setVideoFile(FileItem downloadFile, QCL_Session mSession) {
		currentVideoFile = downloadFile;
		session = mSession;
	}

	private static String shareLink;
	/**
	 * When the intent has no action and this is non-empty, it takes priority over every other URL
	 * source.
	 */
	public static void setShareLink(String link) {
		shareLink = link;
	}
	
	/**
	 * Marks the launch as coming from Qsync, which enables the quality menu. mServerId becomes the
	 * server's unique ID, or "" when the session has no server, and stays unchanged when session
	 * is null.
	 */
	public static void setVideoInfo(FileItem fileItem, QCL_Session session, VideoInfo videoInfo,
			String currentFolderPath, String isAdmin) {
		mFileItem = fileItem;
		NativeVideoPlayerActivity.session = session;
		mVideoInfo = videoInfo;
		mCurrentFolderPath = currentFolderPath;
		mIsAdmin = isAdmin;
		mIsFromQsync = true;

		if(session != null ) {
			mServerId = session.getServer() != null? session.getServer().getUniqueID() : "";		
		}
	}

    private boolean isPlaying = false;
    private boolean webDavTurnOn = false;
    Handler handler = new Handler();

	@Override
    public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
    }

	private MediaControllerCustom mMediaCtrlCustom = null;
	/**
	 * Keys are positions in the quality list, filled in the same order as the table rows in
	 * getVideoResolutionTable.
	 */
	private HashMap<Integer, VideoPlaybackProcess> mVideoPlaybackResolutionMap = new HashMap<Integer, VideoPlaybackProcess>();
	private OnVideoQualitySelectListener mOnVideoQualitySelectListener = new OnVideoQualitySelectListener();

	/**
	 * Playback position in milliseconds saved just before switching quality; 0 means no position
	 * to restore.
	 */
	private int mCurrentDuration = 0;

	@Override
	public boolean initMainFrameControl(Bundle savedInstanceState) {
		super.initMainFrameControl(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The dialog stays up until the polling below sees the video playing or onPrepared hides
		// it.
		showProgressDialog(true, false, true, null);
		currentVideoCustom = (VideoViewCustom) findViewById(R.id.CurrentVideo);

		 // The first check runs on the new thread; after that the Thread object is reposted to the
		 // main-thread handler as a Runnable every 500 ms until the view reports playing, then the
		 // dialog is dismissed and rescheduling stops.
		 thread = new Thread(new Runnable(){
			
			@Override
			public void run() {
				if(currentVideoCustom != null && currentVideoCustom.isPlaying()) {
					handler.post(mDismissProgressDialogRunnable);
				} else {
					handler.postDelayed(thread, 500);
				}
			}
		});
		thread.start();
		 
		String mediaUrl = "";
		webDavTurnOn = false;
		Intent intent = getIntent();
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				// For ACTION_VIEW the URL comes from the intent data, and the fromQsync extra
				// overrides the static flag.
				if (action.equals(Intent.ACTION_VIEW)) {
					mediaUrl = getIntent().getDataString();
					mIsFromQsync = getIntent().getBooleanExtra("fromQsync", false);
				} 			
			} else {//来自Sharelink，webdav access，remote path
				if(shareLink != null&&!shareLink.equals("")){
					mediaUrl = shareLink;
				} else{
					if(webDavTurnOn) {
						if (session != null) {
							String[] urlPath = currentVideoFile.getWebDavPath().split("://");
							try {
								mediaUrl = urlPath[0] + "://"
										+ URLEncoder.encode(session.getUsername(), "UTF-8")
										+ ":" + URLEncoder.encode(session.getPassword(), "UTF-8")
										+ "@" + urlPath[1];
								// Same link with the password masked, for display only.
								String webDavLink = urlPath[0] + "://" + session.getUsername()
										+ ":" + "*****" + "@" + urlPath[1];
								ConfigDebugToast.show(this,
										"WebDav Link: " + webDavLink, Toast.LENGTH_LONG);
							} catch (UnsupportedEncodingException e) {
								DebugLog.log(e);
							}
						} else {
							String webDavLink = currentVideoFile.getWebDavPath();
							mediaUrl = webDavLink;
							ConfigDebugToast.show(this,
									"WebDav Link: " + webDavLink, Toast.LENGTH_LONG);
						}
						DebugLog.log("WebDav Link: " + mediaUrl);
					} else {
						// The video info URL is preferred over the file's HTTP path; if both are
						// null, mediaUrl stays "".
						if(mVideoInfo != null) {
							mediaUrl = mVideoInfo.getMediaURL();
						} else if(null != currentVideoFile) {
							mediaUrl = currentVideoFile.getHttpPath();
						}
						ConfigDebugToast.show(this, "http Link: " + mediaUrl, Toast.LENGTH_LONG);
						DebugLog.log("http Link: " + mediaUrl);
					}
				}
			}
		}

		DebugLog.log("mediaUrl: " + mediaUrl);
		String[] qualityList = null;
		int qualityIndex = 0;
		// The quality list is built only for Qsync launches that supplied both a file and its
		// video info.
		if (mIsFromQsync && mFileItem != null && mVideoInfo != null) {
			ArrayList<HashMap<String, String>> videoResolutionTable = getVideoResolutionTable(mIsAdmin,
					mCurrentFolderPath, mFileItem, mVideoInfo);

			if (videoResolutionTable != null) {
				qualityList = convertToQualityList(videoResolutionTable);
			}

			// A single-entry list (only the original) keeps index 0, and so does a null list.
			if (qualityList != null && qualityList.length != 1) {
				qualityIndex = getSelectResolutionIndex(qualityList);
			}
			DebugLog.log("qualityIndex:" + qualityIndex);
		}

		mMediaCtrlCustom = new MediaControllerCustom(this);
		mMediaCtrlCustom.setAnchorView((FrameLayout) findViewById(R.id.videoViewContainer));

		// The menu appears only when there is a real choice, i.e. more than one entry.
		if(qualityList != null && qualityList.length > 1) {
			mMediaCtrlCustom.setVideoQualitySelectListener(mOnVideoQualitySelectListener, qualityList);
			mMediaCtrlCustom.setQualityIndex(qualityIndex);
		} else {
			mMediaCtrlCustom.setVideoQualitySelectListener(null, null);
		}

		currentVideoCustom.setVideoURI(Uri.parse(mediaUrl), mServerId);

		currentVideoCustom.setMediaController(mMediaCtrlCustom);

		currentVideoCustom.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer arg0) {
				// Fires again after every changeVideoSource, so the dialog shown on quality
				// selection is hidden here and the saved position is reapplied.
				showProgressDialog(false, false, true, null);
				changeSeekPosition();
			}
		});

		// On a playback error the user sees a toast, the caller gets result code 1 and the
		// activity closes; returning true tells the player the error was handled.
		currentVideoCustom.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				Toast.makeText(NativeVideoPlayerActivity.this, R.string.nosupport_MPEG, Toast.LENGTH_LONG).show();
				DebugLog.logE("what = " + what + ", extra = " + extra);
				setResult(1);
				finish();
				return true;
			}
		});

		currentVideoCustom.requestFocus();
		currentVideoCustom.start();

		// Reaching the end of the video closes the player.
		currentVideoCustom.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				NativeVideoPlayerActivity.this.finish();
			}
		});

		// The action bar is configured and then hidden to keep the view full screen.
		if(mActionBar != null){
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setTitle("");
			mActionBar.hide();
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public Thread thread;
	private CountDownTimer timer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        showProgressDialog(false, false, true, null);
		// Removing all callbacks stops the 500 ms polling loop if the video never started.
		handler.removeCallbacksAndMessages(null);
		// Clearing these keeps a later launch from reusing this video's file, session or Qsync
		// flag.
		mFileItem = null;
		mServerId = "";
		session = null;
		mVideoInfo = null;
		mCurrentFolderPath = null;
		mIsAdmin = null;
		mIsFromQsync = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode)
        {
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
		}
        return super.onKeyDown(keyCode, event);
    }

	@Override
	protected int getIdMainContentLayout() {
		return R.layout.hd_video_player;
	}

	@Override
	protected boolean processBackPressed() {
		return false;
	}

	/**
	 * The index is a position in the quality list and therefore a key of
	 * mVideoPlaybackResolutionMap. The matching process is run with streaming disabled and its
	 * video info replaces mVideoInfo; when no entry exists, the current mVideoInfo is reloaded
	 * unchanged.
	 */
	public class OnVideoQualitySelectListener implements MediaControllerCustom.VideoQualitySelectListener {
		@Override
		public void onSelectQualityItem(int index) {
			DebugLog.log("onSelectQualityItem index:" + index);

			showProgressDialog(true, false, true, null);
			VideoPlaybackProcess videoPlaybackProcess = mVideoPlaybackResolutionMap.get(index);
			if (videoPlaybackProcess != null) {
				videoPlaybackProcess.enableStreamProcess(false);
				videoPlaybackProcess.process();
				mVideoInfo = videoPlaybackProcess.getVideoInfo();
			}

			// Saved before the source changes so changeSeekPosition can resume there.
			mCurrentDuration = currentVideoCustom.getCurrentPosition();
			changeVideoSource();
		}
	}
	
	/**
	 * Maps the current resolution code 1 to 5 to a label and returns the last list entry
	 * containing it, or the last entry when none matches. For example, a code of 0x1003 reduces to
	 * 3, so "480P" in ["240P", "480P", original] gives index 1. Any other code keeps "default",
	 * which falls back to the last entry (the original) unless an entry contains "default".
	 */
	private int getSelectResolutionIndex(String[] resolutionLists) {
		String selectResolution = "default";

		// clear the 0x1000 flag bit before matching the resolution code
		switch ((mVideoInfo.getResolution() | 0x1000) - 0x1000) {
			case 1:
				selectResolution = "240P";
				break;
			case 2:
				selectResolution = "360P";
				break;
			case 3:
				selectResolution = "480P";
				break;
			case 4:
				selectResolution = "720P";
				break;
			case 5:
				selectResolution = "1080P";
				break;
		}

		boolean notFoundMatchResolution = true;
		int index = 0;
		if (resolutionLists != null) {
			for (int i=0; i<resolutionLists.length; i++) {
				// The loop does not break, so the last match wins.
				if (resolutionLists[i].contains(selectResolution)) {
					notFoundMatchResolution = false;
					index = i;
				}
			}

			if (notFoundMatchResolution) {
				index = resolutionLists.length-1;
			}
		}

		return index;
	}

	/**
	 * Relies on mVideoInfo being non-null; it is set by onSelectQualityItem only when a process
	 * exists, otherwise the earlier value is used.
	 */
	private void changeVideoSource() {
		String mediaUrl = null;
		DebugLog.log("change mediaUrl: " + mVideoInfo.getMediaURL());
		mediaUrl = mVideoInfo.getMediaURL();
		currentVideoCustom.setVideoURI(Uri.parse(mediaUrl), mServerId);
		currentVideoCustom.start();
	}
	
	/**
	 * Streams marked real-time transcoded always restart at 0; others resume at the saved
	 * position, e.g. 65000 ms seeks to 65000. With no saved position, both start at 0.
	 */
	private void changeSeekPosition() {
		boolean rtTranscode = false;
		if (mVideoInfo != null) {
			rtTranscode = mVideoInfo.isRealTimeTranscode();
		}
		if (mCurrentDuration > 0) {
			if (rtTranscode) {
				currentVideoCustom.seekTo(0);
			} else {
				currentVideoCustom.seekTo(mCurrentDuration);
			}
		} else {
			currentVideoCustom.seekTo(0);
		}
	}
	
	private Runnable mDismissProgressDialogRunnable = new Runnable() {

		@Override
		public void run() {
			showProgressDialog(false, false, true, null);

		}
	};
	
	/**
	 * Flattens every map's values in iteration order; each map built here has one entry, so the
	 * result holds one label per table row.
	 */
	private String[] convertToQualityList (ArrayList<HashMap<String, String>> videoResolutionList) {
		ArrayList<String> list = new ArrayList<String>();

		for (int i=0; i<videoResolutionList.size(); i++) {
			Iterator iter = videoResolutionList.get(i).entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String mapValue = (String) entry.getValue();
				list.add(mapValue);
				DebugLog.log("URL value:" + mapValue);
			}
		}

		return list.toArray(new String[list.size()]);
	}

	/**
	 * Returns null for an empty or null folder path. Otherwise it returns one row per offered
	 * quality plus the original, and registers a playback process under the same index.
	 */
	private ArrayList<HashMap<String, String>> getVideoResolutionTable(String is_admin, String folderPath, FileItem item, VideoInfo videoInfo) {
		if(folderPath == null || folderPath.equals(""))
			return null;

		if(is_admin != null)
		{
			is_admin.equals("1");
		}

		ArrayList<HashMap<String, String>> videoResolutionTable = new ArrayList<HashMap<String, String>>();

		// The shorter side decides which tiers fit: 1920x1080 gives 1080, so every enabled tier
		// qualifies, while 1280x720 gives 720 and drops 1080P.
		int itemDimension=Math.min(item.getWidth(), item.getHeight());

		// the result is not used
		CommonResource.getCurrentFolderPath().contains("@Transcode");

		boolean enable_240P = false, enable_360P = false, enable_480P = false, enable_720P = false, enable_1080P = false;
		HashMap<Integer, Integer> aliasMap = new HashMap<>();//make a map of resolution and resolution label
		{
			// A tier is enabled only when its transcoded flag is exactly "1"; null, empty or any
			// other value leaves it off.
			if(item.getVideoTranscoded240P() != null && item.getVideoTranscoded240P().equals("") == false){
				if(item.getVideoTranscoded240P().equals("1")) {
					enable_240P = true;
					aliasMap.put(1, 1);
				}
			}
			if(item.getVideoTranscoded360P() != null && item.getVideoTranscoded360P().equals("") == false){
				if(item.getVideoTranscoded360P().equals("1")) {
					enable_360P = true;
					aliasMap.put(2, 2);
				}
			}
			if(item.getVideoTranscoded480P() != null && item.getVideoTranscoded480P().equals("") == false){
				if(item.getVideoTranscoded480P().equals("1")) {
					enable_480P = true;
					aliasMap.put(3, 3);
				}
			}
			if(item.getVideoTranscoded720P() != null && item.getVideoTranscoded720P().equals("") == false){
				if(item.getVideoTranscoded720P().equals("1")) {
					enable_720P = true;
					aliasMap.put(4, 4);
				}
			}
			if(item.getVideoTranscoded1080P() != null && item.getVideoTranscoded1080P().equals("") == false){
				if(item.getVideoTranscoded1080P().equals("1")) {
					enable_1080P = true;
					aliasMap.put(5, 5);
				}
			}
		}

		HashMap<String, String> item_info;
		// Counts only the tiers actually added, so map keys stay consecutive and line up with the
		// table rows and the menu positions.
		int aliasCounter = 0;
		if(enable_240P == true && itemDimension>=240) {
			item_info = new HashMap<String, String>();
			item_info.put("item_master_info", "240P");
			videoResolutionTable.add(item_info);
			mVideoPlaybackResolutionMap.put(aliasCounter, new VideoPlaybackProcess(NativeVideoPlayerActivity.this,
					session, item, new VideoInfo(1, false)));
			aliasCounter ++;
		}

		if(enable_360P == true && itemDimension>=360) {
			item_info = new HashMap<String, String>();
			item_info.put("item_master_info", "360P");
			videoResolutionTable.add(item_info);
			mVideoPlaybackResolutionMap.put(aliasCounter, new VideoPlaybackProcess(NativeVideoPlayerActivity.this,
					session, item, new VideoInfo(2, false)));
			aliasCounter ++;
		}
		if(enable_480P == true && itemDimension>=480) {
			item_info = new HashMap<String, String>();
			item_info.put("item_master_info", "480P");
			videoResolutionTable.add(item_info);
			mVideoPlaybackResolutionMap.put(aliasCounter, new VideoPlaybackProcess(NativeVideoPlayerActivity.this,
					session, item, new VideoInfo(3, false)));
			aliasCounter ++;
		}
		if(enable_720P == true && itemDimension>=720) {
			item_info = new HashMap<String, String>();
			item_info.put("item_master_info", "720P");
			videoResolutionTable.add(item_info);
			mVideoPlaybackResolutionMap.put(aliasCounter, new VideoPlaybackProcess(NativeVideoPlayerActivity.this,
					session, item, new VideoInfo(4, false)));
			aliasCounter ++;
		}
		if(enable_1080P == true && itemDimension>=1080) {
			item_info = new HashMap<String, String>();
			item_info.put("item_master_info", "1080P");
			videoResolutionTable.add(item_info);
			mVideoPlaybackResolutionMap.put(aliasCounter, new VideoPlaybackProcess(NativeVideoPlayerActivity.this,
					session, item, new VideoInfo(5, false)));
			aliasCounter ++;
		}
		// The original entry with resolution code 0 is always added last, which is why
		// getSelectResolutionIndex falls back to the last index.
		item_info = new HashMap<String, String>();

		item_info.put("item_master_info", getString(R.string.str_rule_video_quality_original));
		videoResolutionTable.add(item_info);
		mVideoPlaybackResolutionMap.put(aliasCounter, new VideoPlaybackProcess(NativeVideoPlayerActivity.this,
				session, item, new VideoInfo(0, false)));

		return videoResolutionTable;
	}
}
