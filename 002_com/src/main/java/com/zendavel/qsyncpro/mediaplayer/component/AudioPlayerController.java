/*
 * Plays a playlist of audio FileItems through one shared IMediaPlayer, handling track changes,
 * repeat and shuffle, and reporting status to a listener. A play request stores the item, sets
 * status PREPARING and posts playRunnable 100 ms later on mAudioPlayerHandler. That runnable
 * starts an AudioMediaPlayerThread, which picks a data source (a file descriptor for local files,
 * a URL for remote ones, with https rewritten through the local transfer server) and calls
 * prepareAsync. The prepared, error and completion callbacks post runnables back to the handler,
 * which set the status, start playback, seek to a pending position or move to another track.
 * mAudioList, mCurrentAudioFile and mMediaPlayer are shared by the worker thread, the handler
 * runnables and the public methods, and list positions are always found by reference comparison
 * rather than equals.
 */
package com.zendavel.qsyncpro.mediaplayer.component;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.zendavel.playerlibrary.IMediaPlayer;
import com.zendavel.playerlibrary.QMediaPlayerFactory;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.mediaplayer.MediaPlayerManager;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.common.library.util.QCL_HashUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Audio implementation of MediaPlayerInterface; the members near the end that return null, 0, -1
 * or true, or have empty bodies, do nothing beyond that.
 */
public class AudioPlayerController implements MediaPlayerInterface {
	/**
	 * Message codes for mHandler; MESSAGE_DECODER_ANDROIDSDK, which the worker sends on every
	 * play, has no case there and is ignored.
	 */
	private final static int MESSAGE_DECODER_OPLAYERLIB = 0;
	private final static int MESSAGE_DECODER_ANDROIDSDK = 1;
	private final static int MESSAGE_UNSUPPORT_FORMAT = 2;
	private static String Tag = "[AudioPlayerService] ---> AudioPlayerController ";
	private FileItem mCurrentAudioFile = null;
	private IMediaPlayer mMediaPlayer = null;
	private ArrayList<IMediaPlayer> mPlayerList = new ArrayList<IMediaPlayer>();
	private AudioMediaPlayerThread mCurrentAudioMediaPlayerThread = null;
	private MediaPlayerStatusListener mAudioPlayerStatusListener = null;
	private AudioErrorListener mAudioPlayerErrorListener = null;

	/**
	 * A no-argument Handler binds to the looper of the thread that builds the controller, so every
	 * runnable posted here runs on that thread in posting order.
	 */
	private final Handler mAudioPlayerHandler = new Handler();

	/**
	 * Changed only through updatePlayerStatus, so every change also reaches the status listener.
	 */
	private int mAudioPlayerStatus = MediaPlayerDefineValue.PLAYER_STATUS_NONE;
	/**
	 * Repeat mode: LOOP_SINGLE replays the current track (player looping, and next/previous keep
	 * the same index), LOOP_ALL wraps around the list ends, and any other value stops at the ends.
	 */
	private int mCurrentAudioLoopStatus = MediaPlayerDefineValue.LOOP_ALL;
	/**
	 * SHUFFLE_ON makes next/previous pick a random index; any other value walks the list in
	 * order.
	 */
	private int mCurrentShuffleStatus = MediaPlayerDefineValue.SHUFFLE_OFF;
	/**
	 * Pending start position in milliseconds set by play(item, pos); -1 means none, and it is
	 * reset to -1 once a seek consumes it.
	 */
	private int mPlayThenSeekPos = -1;
	private ArrayList<FileItem> mAudioList = new ArrayList<FileItem>();
	private Context mContext = null;
	private AudioManager mAudioManager = null;

	/**
	 * Set true when each play attempt begins and false when the worker is interrupted;
	 * errorHandlingRunnable recovers only while it is true, so errors left over from an
	 * interrupted attempt do not advance the list.
	 */
	private boolean mPlayNextAfterException = true;
	private Toast mToast = null;

	private boolean mNowPlayingListReady = false;
	private boolean mPlayerStatusReady = false;
	/**
	 * Decides whether https streams are rewritten; setServerId ignores null or empty values, so
	 * the previous id stays in place.
	 */
	private String mServerId = "";
	private QCL_Session mSession = null;

	/**
	 * One thread per play request: run() sets up the player once and ends, and the rest happens in
	 * the player callbacks.
	 */
	public class AudioMediaPlayerThread extends Thread {
		private FileItem currentAudioFile = null;
		/**
		 * Kept open so its file descriptor stays valid while the player reads it; closed on
		 * interrupt or when setup fails.
		 */
		FileInputStream fs = null;

		public AudioMediaPlayerThread(FileItem currentAudioFile) {
			this.currentAudioFile = currentAudioFile;
		}

		@Override
		public void run() {
			play();
		}

		/**
		 * Releases the player shared by the whole controller, not only this thread's resources.
		 */
		public void destroy() {
			releaseMediaPlayer();
		}

		@Override
		public void interrupt() {
			// The flag is cleared before the stream is closed, so an error caused by that close is
			// not treated as a track failure.
			mPlayNextAfterException = false;
			super.interrupt();
			DebugLog.log("AudioMediaPlayerThread interrupt()");
			closeFS();
		}

		private void closeFS() {
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Opens the item on the shared player and starts async preparation; the result arrives
		 * later through audioPreparedEvent or audioErrorEvent.
		 */
		private void play() {
			String playUrl = "";
			if (currentAudioFile != null) {
				playUrl = currentAudioFile.getPath();
			}

			if (currentAudioFile == null || currentAudioFile.equals("")) {
				return;
			}

			boolean isLocalFile = false;

			if (playUrl.equals("")) {
				return;
			}
			// For local items getPath holds the folder, so the full path is the folder, "/" and
			// the name; remote items use getPath as the URL unchanged.
			if (CommonResource.isLocalFile(playUrl)) {
				isLocalFile = true;
				playUrl = currentAudioFile.getPath() + "/"
						+ currentAudioFile.getName();
			}

			DebugLog.log("AudioMediaPlayerThread play()");

			mPlayNextAfterException = true;
			DebugLog.log("playAudio URL: " + playUrl);
			try {

				// Only non-local URLs containing "http" are checked; with no network the worker
				// stops here and noNetworkHandlingRunnable pauses and reports error -1.
				if (isLocalFile == false && playUrl.contains("http")) {
					if (QCL_NetworkCheck.networkIsAvailable(mContext) == false) {
						mAudioPlayerHandler.post(noNetworkHandlingRunnable);
						return;
					}
				}

				if (playUrl.contains("https")) {
					// This status is set directly on the worker thread, so the listener is called
					// off the handler thread; the non-https branch posts PREPARING to the handler
					// instead.
					updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PREPARING_SSL_CACHE_FILE);
				} else {
					mAudioPlayerHandler.post(deactivateRunnable);
				}

				// The first play creates an Android-type player and keeps it as the only list
				// entry; later plays reset the existing player to idle so setDataSource can be
				// called again.
				if (mMediaPlayer == null) {
					mPlayerList.clear();

					mPlayerList.add(QMediaPlayerFactory
							.getMediaPlayer(mContext,
									QMediaPlayerFactory.MEDIAPLAYER_TYPE_ANDROID));
				} else {
					mMediaPlayer.reset();
				}

				mMediaPlayer = mPlayerList.get(0);
				DebugLog.log("Using Media player");
				mHandler.sendEmptyMessage(MESSAGE_DECODER_ANDROIDSDK);

				boolean enteredPrepareAsync = false;
				if (isLocalFile == true) {
					if (QMediaPlayerFactory
							.getPlayerType(mMediaPlayer) != QMediaPlayerFactory.MEDIAPLAYER_TYPE_ANDROID) {
						playUrl = "file://" + playUrl;
						mMediaPlayer.setDataSource(playUrl);
					} else {
						QCL_File path = new QCL_File(mContext, playUrl);
						// The stream is wrapped in QCL_File with the context, and only its
						// descriptor is passed to the player; fs stays open for the player to
						// read.
						fs = new FileInputStream(path);
						mMediaPlayer.setDataSource(fs.getFD());
						enteredPrepareAsync = true;
					}
				} else {

					// https streams are routed through the local transfer server
					if ((playUrl.startsWith("https") && (QCL_AndroidVersion.isKitKatOrLater()==true||mServerId.isEmpty()||
							(mServerId.isEmpty()==false&&CertificateHelper.getCertification(mServerId)!=null)))) {
						// On Android before KitKat, with a server id but no stored certificate,
						// this branch is skipped and the https URL goes to the player unchanged.
						DebugLog.log("1. playUrl: " + playUrl);

						playUrl = CommonResource.getUrlFromTransferHttpServer(
								mContext, playUrl, mServerId);

						DebugLog.log("2. playUrl: " + playUrl);
					}

					mMediaPlayer.setDataSource(playUrl);
					enteredPrepareAsync = true;
				}

				if (mMediaPlayer != null) {
					// Every completed seek sets PLAYING, including the seek that startPlayRunnable
					// always makes after start.
					mMediaPlayer
							.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {

								@Override
								public void onSeekComplete(
										IMediaPlayer player) {
									DebugLog.log("onSeekComplete");
									updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PLAYING);
								}
							});
				}

				if (enteredPrepareAsync == true) {
					// The listeners are attached before prepareAsync, so the prepared and error
					// callbacks for this preparation cannot be missed.
					mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mMediaPlayer.setOnCompletionListener(audioPlayCompletedEvent);
					mMediaPlayer.setOnPreparedListener(audioPreparedEvent);
					mMediaPlayer.setOnErrorListener(audioErrorEvent);
					mMediaPlayer
							.setOnBufferingUpdateListener(audioBufferingUpdateEvent);
					mMediaPlayer.prepareAsync();
					DebugLog.log("AudioMediaPlayerThread prepareAsync: ");

				} else {
					next();
				}
				// Looping follows LOOP_SINGLE. setRepeatMode applies the same rule to a live
				// player.
				if (mCurrentAudioLoopStatus == MediaPlayerDefineValue.LOOP_SINGLE) {
					mMediaPlayer.setLooping(true);
				} else {
					mMediaPlayer.setLooping(false);
				}
			} catch (Exception e) {
				DebugLog.log(e);
				DebugLog.logE("AudioMediaPlayerThread Exception play audio");
				mAudioPlayerHandler.post(errorHandlingRunnable);
				closeFS();
			}
		}

		/**
		 * Builds a path in the app cache directory whose file name is the SHA-256 hex digest of
		 * the item's path.
		 */
		private File getCacheFile(FileItem fileItem) {
			String cachePath = QCL_StorageHelper.getCacheDirectory(mContext)
					.getPath();
			String cacheFn = QCL_HashUtil.computeSha256HexString(fileItem
					.getPath());
			return new QCL_File(mContext, cachePath, cacheFn);

		}

	}

	/**
	 * Must be called on a thread with a Looper, because both Handler fields are created during
	 * construction.
	 */
	public AudioPlayerController(Context context) {
		mContext = context;
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
	}

	private boolean isSupportRTT(FileItem fileItem) {
		return false;
	}

	/**
	 * Acts only when the message is handled on the main looper; for an unsupported format it shows
	 * a short toast and schedules a skip to the next track after one second.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				switch (msg.what) {
				case MESSAGE_DECODER_OPLAYERLIB: {
					if (mContext != null) {
						DebugToast
								.show(mContext, "Decoder oplayer lib", Toast.LENGTH_LONG);
					}
				}
					break;
				case MESSAGE_UNSUPPORT_FORMAT:
					if (mContext != null) {
						mToast = Toast
								.makeText(
										mContext,
										R.string.currently_not_support_this_music_format,
										Toast.LENGTH_SHORT);
						mToast.show();
					}
					mAudioPlayerHandler.postDelayed(nextRunnable, 1000);
					break;
				}
			}
		}
	};
	/**
	 * Errors are handled on the handler thread through errorHandlingRunnable; returning true marks
	 * the error as handled by this listener.
	 */
	private IMediaPlayer.OnErrorListener audioErrorEvent = new IMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(IMediaPlayer mediaPlayer,
				int what, int extra) {
			DebugLog.logE("onError" + Integer.toString(what) + " "
					+ Integer.toString(extra));
			mAudioPlayerHandler.post(errorHandlingRunnable);
			return true;
		}
	};

	/**
	 * The two posts run in order, so status reaches PREPARED before startPlayRunnable starts
	 * playback.
	 */
	private IMediaPlayer.OnPreparedListener audioPreparedEvent = new IMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(IMediaPlayer player) {
			mAudioPlayerHandler.post(activateRunnable);
			mAudioPlayerHandler.post(startPlayRunnable);
		}
	};

	/**
	 * Passes true so that, at the end of the list without LOOP_ALL, the player is stopped rather
	 * than left as it is.
	 */
	private IMediaPlayer.OnCompletionListener audioPlayCompletedEvent = new IMediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(IMediaPlayer player) {
			DebugLog.log("AudioMediaPlayerThread audioPlayCompletedEvent");
			next(true);
		}
	};

	/**
	 * The single place where the status is stored; the listener is called on the caller's thread,
	 * which is the worker thread in the https case.
	 */
	private void updatePlayerStatus(int status) {
		DebugLog.log("SystemConfig - " + " audioPlayerControll" + " -----> "
				+ "updatePlayerStatus :" + status);
		mAudioPlayerStatus = status;
		if (mAudioPlayerStatusListener != null) {
			mAudioPlayerStatusListener
					.onPlayerStatusChanged(mAudioPlayerStatus);
		}
	}

	Runnable errorHandlingRunnable = new Runnable() {
		@Override
		public void run() {
			if (mPlayNextAfterException == true) {
				exceptionHandle();
			}
		}
	};

	/**
	 * Despite its name, this reports PREPARING for non-https sources.
	 */
	Runnable deactivateRunnable = new Runnable() {
		@Override
		public void run() {
			updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PREPARING);
		}
	};

	Runnable activateRunnable = new Runnable() {
		@Override
		public void run() {
			updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PREPARED);
			DebugLog.log(" activateRunnable = new Runnable() PLAYER_STATUS_PREPARED !!!");
		}
	};

	/**
	 * Shows the notification, starts the player if it is not already running, then always seeks so
	 * the pending position is applied.
	 */
	Runnable startPlayRunnable = new Runnable() {
		@Override
		public void run() {
			updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PLAYING);
			MediaPlayerManager.getInstance("audio")
					.showNotification();
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying() == false) {
					try {
						mMediaPlayer.start();
						DebugLog.log("mediaplayer: start");
					} catch (Exception e) {
						DebugLog.logE("mediaplayer: start() error");
						DebugLog.log(e);
						// A failed start calls exceptionHandle directly, without the
						// mPlayNextAfterException check that errorHandlingRunnable makes.
						exceptionHandle();
					}
				} else {
					DebugLog.log("Media player is playing");
				}
				// Duration is read after start, since getDuration returns 0 unless the player is
				// playing or paused; for example, a pending 90000 with duration 60000 seeks to
				// 60000, and no pending position seeks to 0.
				int pos = 0;
				if (mPlayThenSeekPos >= 0) {
					if (mPlayThenSeekPos > getDuration()) {
						pos = getDuration();
					} else {
						pos = mPlayThenSeekPos;
					}
				}
				mPlayThenSeekPos = -1;
				mMediaPlayer.seekTo(pos);
			} else {
				updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_NONE);
				DebugLog.log("Media player: null and do nothing");
			}
		}
	};

	/**
	 * Used when a remote URL is requested with no network: pauses any playback, sets PAUSED and
	 * reports error code -1 to the error listener.
	 */
	Runnable noNetworkHandlingRunnable = new Runnable() {
		@Override
		public void run() {
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying() == true) {
					mMediaPlayer.pause();
				}
			}
			updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PAUSED);
			if (mAudioPlayerErrorListener != null) {
				mAudioPlayerErrorListener
						.onAudioError(-1, 0);
			}
		}
	};
	private IMediaPlayer.OnBufferingUpdateListener audioBufferingUpdateEvent = new IMediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(IMediaPlayer mp,
				int percent) {
			if (percent != 100) {
				DebugLog.log("Buffering " + percent + "%");
			}
		}
	};

	/**
	 * Same clamp as startPlayRunnable but without starting the player: negative means 0, and
	 * anything past the duration is clamped to it.
	 */
	Runnable playThenSeekRunnable = new Runnable() {
		@Override
		public void run() {
			int pos = 0;
			if (mMediaPlayer != null) {
				if (mMediaPlayer != null) {
					if (mPlayThenSeekPos < 0) {
						pos = 0;
					} else if (mPlayThenSeekPos > getDuration()) {
						pos = getDuration();
					} else {
						pos = mPlayThenSeekPos;
					}
				}
				mPlayThenSeekPos = -1;
				mMediaPlayer.seekTo(pos);
			}
		}
	};

	/**
	 * Clears pending callbacks and drops the previous worker reference, then starts a new worker
	 * for the current item; with no current item it takes the list head, and with an empty list
	 * nothing starts.
	 */
	Runnable playRunnable = new Runnable() {
		@Override
		public void run() {
			if (mCurrentAudioMediaPlayerThread != null) {
				removeAllCallbacks();
				mCurrentAudioMediaPlayerThread = null;
			}
			if (mCurrentAudioFile != null) {
				mCurrentAudioMediaPlayerThread = new AudioMediaPlayerThread(
						mCurrentAudioFile);
			} else if (mAudioList != null && mAudioList.size() > 0) {
				mCurrentAudioFile = mAudioList.get(0);
				mCurrentAudioMediaPlayerThread = new AudioMediaPlayerThread(
						mCurrentAudioFile);
			}
			if (mCurrentAudioMediaPlayerThread != null) {
				mCurrentAudioMediaPlayerThread.start();
			}

		}

	};

	/**
	 * Posted by the unsupported-format case one second after its toast; it cancels that toast and
	 * advances as if the track had completed.
	 */
	Runnable nextRunnable = new Runnable() {
		@Override
		public void run() {
			mToast.cancel();
			next(true);
		}
	};

	/**
	 * Recovery after a failed track: the current index is found by reference, and 0 is used if the
	 * track is not found.
	 */
	private void exceptionHandle() {
		DebugLog.log("AudioMediaPlayerThread exceptionHandle()");
		int currentAudioIndex = 0;

		for (int idx = 0; idx < mAudioList.size(); ++idx) {
			if (mCurrentAudioFile == mAudioList.get(idx)) {
				currentAudioIndex = idx;
				break;
			}
		}

		// Under LOOP_SINGLE, next() would pick the same failing index, so the following item is
		// played directly; for the last item, every mode releases the player and reports error -2,
		// even LOOP_ALL.
		if (currentAudioIndex < mAudioList.size() - 1) {
			if (mCurrentAudioLoopStatus == MediaPlayerDefineValue.LOOP_SINGLE) {
				play(mAudioList.get(currentAudioIndex + 1));
			} else {
				next(true);
			}
		} else {
			releaseMediaPlayer();
			mCurrentAudioFile = null;
			if (mAudioPlayerErrorListener != null) {
				mAudioPlayerErrorListener
						.onAudioError(-2, 0);
			}
			updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_NONE);
		}
	}

	@Override
	public void setVolume(int volume) {
		// The volume is clamped to [0, max] for the music stream: with a max of 15, 20 becomes 15
		// and -3 becomes 0; flag 0 shows no system UI.
		int maxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int setVolume = volume;
		if (volume > maxVolume) {
			setVolume = maxVolume;
		} else if (volume < 0) {
			setVolume = 0;
		}
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				setVolume, 0);
	}

	@Override
	public int getMaxVolume() {
		return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	@Override
	public int getCurrentVolume() {
		return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * The status is set to PLAYING even when the player was already running; synchronized on the
	 * controller, the same lock the playlist edits use.
	 */
	private synchronized void playMediaPlayer() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying() != true) {
				mMediaPlayer.start();
			}
			updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PLAYING);
		}
	}

	private synchronized void pauseMediaPlayer() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying() == true) {
				mMediaPlayer.pause();
			}
			updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PAUSED);
		}
	}

	/**
	 * mMediaPlayer is reused as the loop variable while each player in mPlayerList is stopped and
	 * released; it ends null, so the next play builds a new player and clears the list.
	 */
	private synchronized void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			if (mPlayerList.size() > 0) {
				for (int idx = 0; idx < mPlayerList.size(); ++idx) {
					mMediaPlayer = mPlayerList.get(idx);
					if (mMediaPlayer.isPlaying() == true) {
						mMediaPlayer.stop();
					}
					mMediaPlayer.release();
				}
			}
			mMediaPlayer = null;
			updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_NONE);
		}
	}

	/**
	 * pause and stop are called only while playing; an IllegalStateException is logged, and the
	 * status becomes STOP either way.
	 */
	private synchronized void stopMediaPlayer() {
		if (mMediaPlayer != null) {
			try {
				if (mMediaPlayer.isPlaying() == true) {
					mMediaPlayer.pause();
					mMediaPlayer.stop();
				}
			} catch (IllegalStateException e) {
				DebugLog.log(e);
			}
			updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_STOP);
		}
	}

	/**
	 * Stops the player and resets it to idle, then interrupts the worker, which also turns off
	 * error recovery for that attempt.
	 */
	private final void interruptAudioPlayerThread() {
		if (mMediaPlayer != null) {
			stopMediaPlayer();
			mMediaPlayer.reset();
		}
		if (mCurrentAudioMediaPlayerThread != null) {
			mCurrentAudioMediaPlayerThread.interrupt();
		}
	}

	/**
	 * Resumes a paused track, or otherwise restarts the current item from the beginning.
	 */
	@Override
	public void play() {
		playback();
	}

	@Override
	public void play(FileItem item) {
		playback(item);
	}

	@Override
	public void play(FileItem item, int pos) {
		playback(item, pos);
	}

	@Override
	public void pause() {
		pauseMediaPlayer();
	}

	@Override
	public void stop() {
		stopMediaPlayer();
	}

	/**
	 * The current item is found by reference; if it is missing, index 0 is used. At the first
	 * item, LOOP_ALL wraps to the last item and other modes stop.
	 */
	@Override
	public void previous() {
		if (mAudioList == null || mAudioList.size() == 0) {
			return;
		}
		FileItem targetFile = null;
		try {
			int currentAudioIndex = 0;

			for (int idx = 0; idx < mAudioList.size(); ++idx) {
				if (mCurrentAudioFile == mAudioList.get(idx)) {
					currentAudioIndex = idx;
					break;
				}
			}

			if (mAudioList.size() > 0 && currentAudioIndex == mAudioList.size()) {
				DebugLog.log("cannot find correct index");
			}
			DebugLog.log("Current Audio Index: " + currentAudioIndex);

			if (mCurrentAudioFile != null && mCurrentAudioFile.getName() != null) {
				DebugLog.log("Audio List Size: " + mAudioList.size());
			}

			// LOOP_SINGLE replays the same index; shuffle can also land on the current index.
			if (mCurrentAudioLoopStatus == MediaPlayerDefineValue.LOOP_SINGLE) {
				targetFile = mAudioList.get(currentAudioIndex);
			} else {
				if (mCurrentShuffleStatus == MediaPlayerDefineValue.SHUFFLE_ON) {
					targetFile = mAudioList.get(getRandomIndex());
				} else {
					if (currentAudioIndex - 1 >= 0) {
						targetFile = mAudioList.get(currentAudioIndex - 1);
					} else {
						if (mCurrentAudioLoopStatus == MediaPlayerDefineValue.LOOP_ALL) {
							targetFile = mAudioList.get(mAudioList.size() - 1);
						} else {
							// At the first item without LOOP_ALL, the player stops and the current
							// item stays as it is.
							stop();
							return;
						}
					}
				}
			}

			if (targetFile != null) {
				DebugLog.log("Previous Audio File: " + targetFile.getName());
			}
			play(targetFile);

		} catch (Exception e) {
			DebugLog.log("Exception: " + e.toString());
		}
	}

	@Override
	public long seek(long to) {
		// The target is clamped to [0, getDuration()]; since getDuration is 0 unless playing or
		// paused, seeks in other states go to 0. For example, duration 200000 and to = 250000
		// seeks to 200000; with no player it returns 0.
		long seekPos = 0;
		if (mMediaPlayer != null) {
			if (to < 0) {
				to = 0;
			}
			if (to > getDuration()) {
				to = getDuration();
			}
			mMediaPlayer.seekTo((int) to);
			seekPos = to;
		}
		return seekPos;
	}

	@Override
	public void next() {
		next(false);
	}

	@Override
	public void reset() {
		stopMediaPlayer();
		mCurrentAudioFile = null;
		clearPlaylist();
		updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_NONE);
	}

	@Override
	public void release() {
		// Callbacks are removed first so queued runnables cannot start a new worker during
		// teardown; then the worker is interrupted and the player released.
		removeAllCallbacks();
		interruptAudioPlayerThread();
		releaseMediaPlayer();
		updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_NONE);
	}

	private void playback() {
		// Resumes only if a worker exists and the status is PAUSED; otherwise it restarts the
		// current item, and does nothing when there is none.
		if (mCurrentAudioMediaPlayerThread != null
				&& mAudioPlayerStatus == MediaPlayerDefineValue.PLAYER_STATUS_PAUSED) {
			playMediaPlayer();
		} else {
			if (mCurrentAudioFile != null) {
				playback(mCurrentAudioFile);
			}
		}
	}

	private void playback(FileItem currentAudioFile) {
		// Removing the pending playRunnable makes quick repeated calls collapse into one start:
		// three next presses within 100 ms start only the last item, because playRunnable reads
		// mCurrentAudioFile when it runs.
		if (mCurrentAudioMediaPlayerThread != null) {
			interruptAudioPlayerThread();
		}
		mCurrentAudioFile = currentAudioFile;
		if (mAudioPlayerHandler != null) {
			mAudioPlayerHandler.removeCallbacks(playRunnable);
			updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PREPARING);
			mAudioPlayerHandler.postDelayed(playRunnable, 100);
		}
	}

	private void playback(FileItem currentAudioFile, int pos) {
		if (mCurrentAudioMediaPlayerThread != null) {
			interruptAudioPlayerThread();
		}
		mCurrentAudioFile = currentAudioFile;
		if (mAudioPlayerHandler != null) {
			mAudioPlayerHandler.removeCallbacks(playRunnable);
		}
		// Only this overload refuses "ape" files: they get the unsupported-format toast and a skip
		// after one second, and the status is not set to PREPARING.
		if (mCurrentAudioFile.getExtension().equalsIgnoreCase("ape")) {
			mHandler.sendEmptyMessage(MESSAGE_UNSUPPORT_FORMAT);
		} else {
			updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PREPARING);
			// Stored for startPlayRunnable, which clamps it to the duration once playback has
			// started.
			mPlayThenSeekPos = pos;
			mAudioPlayerHandler.postDelayed(playRunnable, 100);
		}
	}

	/**
	 * nextRunnable is not in this set, so a skip already scheduled after the unsupported-format
	 * toast still runs.
	 */
	private void removeAllCallbacks() {
		if (mAudioPlayerHandler != null) {
			mAudioPlayerHandler.removeCallbacks(playRunnable);
			mAudioPlayerHandler.removeCallbacks(errorHandlingRunnable);
			mAudioPlayerHandler.removeCallbacks(deactivateRunnable);
			mAudioPlayerHandler.removeCallbacks(activateRunnable);
			mAudioPlayerHandler.removeCallbacks(startPlayRunnable);
			mAudioPlayerHandler.removeCallbacks(noNetworkHandlingRunnable);
			mAudioPlayerHandler.removeCallbacks(playThenSeekRunnable);
		}
	}

	/**
	 * Uniform over 0..size-1 and may return the current item's index; the list must be non-empty,
	 * because nextInt(0) throws, which both callers guard against.
	 */
	private int getRandomIndex() {
		Random randomizer = new Random();
		int newIndex = randomizer.nextInt(mAudioList.size());
		for (int idx = 0; idx < mAudioList.size(); ++idx) {
			if (mCurrentAudioFile == mAudioList.get(idx)) {
				break;
			}
		}
		DebugLog.log("Random index: " + newIndex);

		return newIndex;
	}

	private boolean testNetworkConnective() {
		if (QCL_NetworkCheck.networkIsAvailable(mContext) == false) {
			return false;
		}
		return true;
	}

	/**
	 * The pause argument says whether to stop at the end of the list: completion passes true and
	 * user next() passes false. With four items at index 3 and LOOP_ALL it goes to index 0; in
	 * other modes completion stops playback and the button does nothing.
	 */
	private void next(boolean pause) {
		if (mAudioList == null || mAudioList.size() == 0) {
			return;
		}
		FileItem targetFile = null;
		int currentAudioIndex = 0;
		try {
			// A current item missing from the list leaves index 0, so the next item is index 1.
			for (int idx = 0; idx < mAudioList.size(); ++idx) {
				if (mCurrentAudioFile == mAudioList.get(idx)) {
					currentAudioIndex = idx;
					break;
				}
			}
			if (mAudioList.size() > 0 && currentAudioIndex == mAudioList.size()) {
				DebugLog.log("cannot find correct index");
			}
			DebugLog.log("Current Audio Index: " + currentAudioIndex);

			if (mCurrentAudioFile != null && mCurrentAudioFile.getName() != null) {
				DebugLog.log("Current Audio File: " + mCurrentAudioFile.getName());
				DebugLog.log("Audio List Size: " + mAudioList.size());
			}

			if (mCurrentAudioLoopStatus == MediaPlayerDefineValue.LOOP_SINGLE) {
				targetFile = mAudioList.get(currentAudioIndex);
			} else {
				if (mCurrentShuffleStatus == MediaPlayerDefineValue.SHUFFLE_ON) {
					targetFile = mAudioList.get(getRandomIndex());
				} else {
					if (currentAudioIndex + 1 < mAudioList.size()) {
						targetFile = mAudioList.get(currentAudioIndex + 1);
					} else {
						if (mCurrentAudioLoopStatus == MediaPlayerDefineValue.LOOP_ALL) {
							targetFile = mAudioList.get(0);
						} else {
							if (pause == true) {
								stop();
							}
							return;
						}
					}
				}
			}

			if (targetFile != null) {
				DebugLog.log("Next Audio File: " + targetFile.getName());
			}
			play(targetFile);
		} catch (Exception e) {
			DebugLog.log("Exception: " + e.toString());
		}
	}

	@Override
	public FileItem getCurrentPlaybackFile() {
		DebugLog.log("SystemConfig -  audiostreaming >>>>>>"
				+ "getCurrentPlaybackFile");
		// With no status or stopped, the first list entry becomes the current item.
		if (mCurrentAudioFile == null && mAudioList.size() > 0 && (mAudioPlayerStatus == MediaPlayerDefineValue.PLAYER_STATUS_NONE ||
				mAudioPlayerStatus == MediaPlayerDefineValue.PLAYER_STATUS_STOP)) {
			mCurrentAudioFile = mAudioList.get(0);
		}
		return mCurrentAudioFile;
	}

	@Override
	public void setRepeatMode(int mode) {
		mCurrentAudioLoopStatus = mode;
		if (mMediaPlayer != null) {
			if (mCurrentAudioLoopStatus == MediaPlayerDefineValue.LOOP_SINGLE) {
				mMediaPlayer.setLooping(true);
			} else {
				mMediaPlayer.setLooping(false);
			}
		}
	}

	@Override
	public void setShuffleMode(int mode) {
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

	@Override
	public void setHandlerCallback(Handler handler) {
	}

	@Override
	public int getPlayerStatus() {
		return mAudioPlayerStatus;
	}

	@Override
	public void clearPlaylist() {
		if (mAudioList != null) {
			mAudioList.clear();
			mCurrentAudioFile = null;
		}
		interruptAudioPlayerThread();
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
	public int getRepeatMode() {
		return mCurrentAudioLoopStatus;
	}

	@Override
	public int getShuffleMode() {
		return mCurrentShuffleStatus;
	}

	@Override
	public void addPlaylistItems(ArrayList<FileItem> list, int item) {
		synchronized (this) {
			if (item == 1) {
				int currentAudioIndex = -1;
				if (mAudioList != null) {
					if (mCurrentAudioFile != null) {
						for (int idx = 0; idx < mAudioList.size(); ++idx) {
							if (mCurrentAudioFile == mAudioList.get(idx)) {
								currentAudioIndex = idx;
								break;
							}
						}

					}
					if (currentAudioIndex + 1 < mAudioList.size()) {
						addToPlayList(list, currentAudioIndex + 1);
					} else if (mAudioList.size() == 0) {
						addToPlayList(list, 0);
					} else {
						addToPlayList(list, Integer.MAX_VALUE);
					}
				}
			} else if (item == 0) {
				addToPlayList(list, 0);
			} else {
				addToPlayList(list, Integer.MAX_VALUE);
			}
			notifyChange(MediaPlayerDefineValue.NOTIFY_QUEUE_CHANGED);
		}
	}

	@Override
	public void deletePlaylistItems(ArrayList<FileItem> list) {
		synchronized (this) {
			if (list != null && list.size() > 0) {
				for (FileItem deleteItem : list) {
					for (int idx = mAudioList.size() - 1; idx >= 0; --idx) {
						if (deleteItem == mAudioList.get(idx)) {
							// remove from the playing list
							mAudioList.remove(idx);
							// the current item was removed: play the one now at its position
							if (deleteItem == mCurrentAudioFile) {
								playItem(idx);
							}
						}
					}
				}
			}
			// An emptied list also clears the current item and stops the worker.
			if (mAudioList.size() == 0) {
				clearPlaylist();
			}

		}
	}

	/**
	 * An index past the end wraps to the first item; a negative index or an empty list stops the
	 * player instead.
	 */
	private void playItem(int idx) {

		if (mAudioList.size() > 0) {
			if (idx >= 0) {
				if (idx < mAudioList.size()) {
					playback(mAudioList.get(idx));
				} else {
					playback(mAudioList.get(0));
				}
			} else {
				stopMediaPlayer();
			}
		} else {
			stopMediaPlayer();
		}
	}

	@Override
	public ArrayList<FileItem> getPlaylist() {
		return mAudioList;
	}

	/**
	 * The position is clamped to [0, size]: a negative value inserts at the front, and
	 * Integer.MAX_VALUE with five items becomes 5, an append; the items are inserted one after
	 * another, so their order is kept.
	 */
	private void addToPlayList(ArrayList<FileItem> list, int position) {
		int addListSize = list.size();
		int currentListSize = 0;
		int internalPosition = position;

		if (position < 0) {
			internalPosition = 0;
			currentListSize = 0;
		} else if (mAudioList != null) {
			currentListSize = mAudioList.size();
		}

		ensurePlayListCapacity(currentListSize + addListSize);

		if (position > currentListSize) {
			internalPosition = currentListSize;
		}

		for (int idx = 0; idx < addListSize; idx++) {
			mAudioList.add(internalPosition + idx, list.get(idx));
		}
	}

	/**
	 * Creates the list if it is null and grows its backing array once before the inserts.
	 */
	private void ensurePlayListCapacity(int size) {
		if (mAudioList == null) {
			mAudioList = new ArrayList<FileItem>();
		}
		if (size > mAudioList.size()) {
			mAudioList.ensureCapacity(size);
		}
	}

	private void notifyChange(int what) {
		if (mAudioPlayerStatusListener != null) {
			mAudioPlayerStatusListener.notifyChange(what);
		}
	}

	/**
	 * Returns 0 unless the player is playing or the status is PAUSED; exceptions from the player
	 * are logged and also give 0.
	 */
	@Override
	public int getDuration() {
		int duration = 0;
		try {
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying() == true
						|| mAudioPlayerStatus == MediaPlayerDefineValue.PLAYER_STATUS_PAUSED) {
					duration = mMediaPlayer.getDuration();
				}

			}
		} catch (Exception e) {
			DebugLog.log(e);
		}
		return duration;
	}

	/**
	 * Same rule as getDuration: 0 unless playing or paused, and 0 on any exception.
	 */
	@Override
	public int getCurrentPosition() {
		int position = 0;
		try {
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying() == true
						|| mAudioPlayerStatus == MediaPlayerDefineValue.PLAYER_STATUS_PAUSED) {
					position = mMediaPlayer.getCurrentPosition();
				}

			}
		} catch (Exception e) {
			DebugLog.log(e);
		}
		return position;
	}

	/**
	 * Returns true whatever the ready flags hold.
	 */
	@Override
	public boolean isNowPlayinglistReady() {
		return true;
	}

	@Override
	public boolean isPlayerStatusReady() {
		return true;
	}

	public void setServerId(String serverId) {
		if (serverId != null && !serverId.isEmpty()) {
			mServerId = serverId;
		}
	}

	@Override
	public boolean isPlaying() {
		if (mMediaPlayer != null) {
			return mMediaPlayer.isPlaying();
		}
		return false;
	}

	public QCL_Session getSession() {
		return mSession;
	}

	public void setSession(QCL_Session session) {
		this.mSession = session;
	}

	@Override
	public String getCurrentPlaybackPath() {
		return null;
	}

	@Override
	public String generatePhotoOriginalSizeDownloadUrl(QCL_Session mSession,
			FileItem fileItem) {
		return null;
	}

	@Override
	public String generatePhotoThumbnailDownloadUrl(QCL_Session mSession,
			FileItem fileItem, int photoSize) {
		return null;
	}

	@Override
	public void onSelectQualityItem(int qualityIdx,
			long offsetTime) {

	}

	@Override
	public int getPlayBackStatus() {
		return 0;
	}

	@Override
	public String getCurrentPlaybackTitle() {
		return null;
	}

	@Override
	public String generateDownloadUrlByPreference(QCL_Session mSession,
			FileItem fileItem) {
		return null;
	}

	/**
	 * Returns true even with no player; seek then returns 0.
	 */
	@Override
	public boolean canSeek() {
		return true;
	}

	@Override
	public void initStatus() {

	}

	@Override
	public void deinitStatus() {

	}

	@Override
	public void connectDevice(String SSID, String ID) {

	}

	@Override
	public void disconnectDevice(String SSID, String ID) {

	}

	@Override
	public void switchMultiZone() {

	}

	@Override
	public String generateThumbUrlByPreference(QCL_Session mSession,
			FileItem item) {
		return null;
	}

	@Override
	public String generateOriginalSizeDownloadUrl(QCL_Session mSession,
			FileItem item) {
		return null;
	}

	@Override
	public void initController() {

	}

	public void retryToDownloadCacheFile() {

	}

	@Override
	public int getUrlCurrentOffset() {
		// Returns -1 whatever the state of the player.
		return -1;
	}

	@Override
	public int getSlideDirection() {
		return 0;
	}


    @Override
    public void changeAudioListData(int positon, FileItem newItemData) {
        // Replaces the entry in place without updating mCurrentAudioFile, so if the current item
        // is replaced, next and previous no longer find it by reference and count from index 0; an
        // out-of-range position throws IndexOutOfBoundsException.
        if(mAudioList!=null)
            mAudioList.set(positon, newItemData);
    }
}
