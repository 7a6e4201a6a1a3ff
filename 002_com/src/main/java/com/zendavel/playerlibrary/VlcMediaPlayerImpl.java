/*
 * Adapts a libVLC MediaPlayer to IMediaPlayer. setDataSource only records a path; prepare and
 * prepareAsync, and start or looping in some states, call readMedia, which wraps the path in a
 * one-item MediaWrapperList and has playIndex load and play it. libVLC events go from onEvent to
 * processPlayerHandlerEvent, which turns the first Playing event after preparation into onPrepared
 * plus a codec check and maps errors and end of stream to the listeners. mPlayerStatus, shared by
 * both sides, decides whether start resumes or reloads. While mLibVLC is null most methods do
 * nothing until prepare or prepareAsync rebuilds the player.
 */
package com.zendavel.playerlibrary;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.zendavel.media.R;
import com.zendavel.media.util.MediaFormatUtil;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.debugtools.DebugLog;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.AndroidUtil;
import org.videolan.medialibrary.interfaces.media.AbstractMediaWrapper;
import org.videolan.medialibrary.media.MediaWrapper;
import org.videolan.vlc.media.MediaWrapperList;
import org.videolan.vlc.util.VLCInstance;
import org.videolan.vlc.util.VLCOptions;

public class VlcMediaPlayerImpl implements IMediaPlayer, MediaPlayer.EventListener, IVLCVout.Callback {
	private static String TAG = "VlcMediaPlayerImpl - ";
	private Context mContext = null;
	private LibVLC mLibVLC =null;
	private MediaPlayer mVLCMediaPlayer = null;
	/**
	 * Holds only the single wrapper readMedia builds; cleared before each rebuild and on reset or
	 * release.
	 */
	private MediaWrapperList mVLCMediaList = null;
	private boolean mIsLooping =false;
	/**
	 * Path from setDataSource(String); readMedia turns it into the media URI and seekTo checks its
	 * extension.
	 */
	private String mCurrentPlaybackPath = "";
	private OnCompletionListener mOnCompletionListener = null;
	private OnBufferingUpdateListener mOnBufferingUpdateListener = null;
	private OnErrorListener mOnErrorListener = null;
	private OnInfoListener mOnInfoListener = null;
	private OnPreparedListener mOnPreparedListener = null;
	private OnSeekCompleteListener mOnSeekCompleteListener = null;
	/**
	 * Values for mPlayerStatus: PREPARING lasts from prepare until the first Playing event, which
	 * moves it to PREPARED and fires onPrepared.
	 */
	private static int PLAYER_STATUS_NONE = 0;
	private static int PLAYER_STATUS_PLAY = 1;
	private static int PLAYER_STATUS_PAUSE = 2;
	private static int PLAYER_STATUS_STOP = 3;
	private static int PLAYER_STATUS_PREPARING = 4;
	private static int PLAYER_STATUS_PREPARED = 5;
	private int mPlayerStatus = PLAYER_STATUS_NONE;
	/**
	 * Set when the libVLC instance reports hardware acceleration at construction; readMedia then
	 * adds flag 2 to every wrapper it builds.
	 */
	private boolean mHardwareAccelerationError = false;
	/**
	 * Set when QCL_AndroidVersion.isMarshMallowOrLater() is true; the first Playing event then
	 * triggers one reload instead of the prepared handling, and clears the flag.
	 */
	private boolean mReload4FirstTime = false;
	/**
	 * Keeps the application context for readMedia and playIndex. An IllegalStateException from
	 * libVLC setup is only logged; if it leaves mLibVLC null, prepare and prepareAsync retry the
	 * same setup.
	 */
	public VlcMediaPlayerImpl(Context context){
		try {
			if(QCL_AndroidVersion.isMarshMallowOrLater()){
				mReload4FirstTime = true;
			}
			mContext = context.getApplicationContext();
			mLibVLC = VLCInstance.INSTANCE.get(context);
			if(mLibVLC.getHareWareAccelerated()){
				mHardwareAccelerationError = true;
			}
			mVLCMediaPlayer = new MediaPlayer(mLibVLC);
			mVLCMediaList = new MediaWrapperList();
			
			mVLCMediaPlayer.setEventListener(this); 
			if(mVLCMediaPlayer.getVLCVout()!=null){
				mVLCMediaPlayer.getVLCVout().addCallback(this);
			}
		} catch (IllegalStateException e) {
			Log.d(TAG, "LibVLC initialisation failed");
		}
	}
	
	@Override
	public IMediaPlayer create(Context context, Uri uri) {
		return null;
	}

	@Override
	public IMediaPlayer create(Context context, int resid) {
		return null;
	}

	@Override
	public IMediaPlayer create(Context context, Uri uri, SurfaceHolder holder) {
		return null;
	}

	@Override
	public int getCurrentPosition() {
		int result = 0;
		if(mLibVLC!=null){
			long position =mVLCMediaPlayer.getTime();
			if(position==0){
				// When getTime reads 0, the position is estimated as the fraction times the
				// length, e.g. 0.25 of a 200000 ms item gives 50000 ms.
				double positionDouble = mVLCMediaPlayer.getPosition()*mVLCMediaPlayer.getLength();
				result = (int)(long) positionDouble;
			}else{
				result = (int)position;
			}
		}
		return result;
	}

	@Override
	public int getDuration() {
		int result = 0;
		if(mLibVLC!=null){
			result = (int)mVLCMediaPlayer.getLength();
		}
		return result;
	}

	@Override
	public int getVideoHeight() {
		return 0;
	}

	@Override
	public int getVideoWidth() {
		return 0;
	}

	@Override
	public boolean isLooping() {
		return mIsLooping;
	}

	@Override
	public boolean isPlaying() {
		boolean result = false;
		if(mLibVLC!=null){
			if(mVLCMediaPlayer!=null){
				result = mVLCMediaPlayer.isPlaying();
			}
		}
		return result;
	}

	@Override
	public void pause() {
		DebugLog.log(TAG+"call pause()");	
		if(mLibVLC!=null){
			mVLCMediaPlayer.pause();
			// PAUSE status makes the next start call play() on the loaded media rather than
			// rebuilding it.
			mPlayerStatus = PLAYER_STATUS_PAUSE;
		}
	}

	@Override
	public void prepare() throws IllegalStateException, IOException {
		DebugLog.log(TAG+"call prepare()");
		// Status is set first so the Playing event from readMedia's playback is reported through
		// onPrepared; readMedia already calls play, so preparation ends in playback.
		mPlayerStatus = PLAYER_STATUS_PREPARING;
		if(mLibVLC!=null){
			readMedia();
		}else{
			// Without a libVLC instance, after release or a failed constructor, the player is
			// rebuilt as in the constructor; another IllegalStateException resets status and
			// reports EncounteredError, which reaches onError.
			try {
				mLibVLC = VLCInstance.INSTANCE.get(mContext);
				mVLCMediaPlayer = new MediaPlayer(mLibVLC);
				mVLCMediaList = new MediaWrapperList();
				mVLCMediaPlayer.setEventListener(this);
				if(mVLCMediaPlayer.getVLCVout()!=null){
					mVLCMediaPlayer.getVLCVout().addCallback(this);
				}
				readMedia();
			} catch (IllegalStateException e) {
				DebugLog.log(e);
				mPlayerStatus = PLAYER_STATUS_NONE;
				processPlayerHandlerEvent(MediaPlayer.Event.EncounteredError);
			}
		}
	}

	@Override
	public void prepareAsync() {
		DebugLog.log(TAG+"call prepareAsync");
		// Same steps as prepare.
		mPlayerStatus = PLAYER_STATUS_PREPARING;
		if(mLibVLC!=null){
			readMedia();
		}else{
			try {
				mLibVLC = VLCInstance.INSTANCE.get(mContext);
				mVLCMediaPlayer = new MediaPlayer(mLibVLC);
				mVLCMediaList = new MediaWrapperList();
				mVLCMediaPlayer.setEventListener(this);
				if(mVLCMediaPlayer.getVLCVout()!=null){
					mVLCMediaPlayer.getVLCVout().addCallback(this);
				}
				readMedia();
			} catch (IllegalStateException e) {
				DebugLog.log(e);
				mPlayerStatus = PLAYER_STATUS_NONE;
				processPlayerHandlerEvent(MediaPlayer.Event.EncounteredError);
			}
		}
	}

	@Override
	public void release() {
		DebugLog.log(TAG+"call release()");
		// -1 marks the release of the player
		processPlayerHandlerEvent(-1);
		// Everything after the log is skipped when mLibVLC is already null, so a second release
		// only logs.
		if(mLibVLC!=null){
			mPlayerStatus= PLAYER_STATUS_NONE;
			
			if(mVLCMediaPlayer!=null){
				// The player is released; the shared LibVLC instance is only dropped here.
				mVLCMediaPlayer.release();
			}
			mVLCMediaPlayer = null;
			if(mVLCMediaList!=null){
				mVLCMediaList.clear();
			}
			mVLCMediaList = null;
			mLibVLC = null;
		}
	}

	@Override
	public void reset() {
		DebugLog.log(TAG+"call reset()");
		if(mLibVLC!=null){
			// Keeps the player but drops the media and sets NONE, so the next start rebuilds the
			// media from mCurrentPlaybackPath.
			mVLCMediaList.clear();
			mPlayerStatus = PLAYER_STATUS_NONE;
			mVLCMediaPlayer.stop();
		}
	}

	@Override
	public void seekTo(int msec) {
		DebugLog.log(TAG+"call seekTo()");
		if(mLibVLC!=null){
			int msecWillSet = msec;
			// Clamps msec to the media length and to 0, then seeks by fraction: 30000 of 120000 ms
			// gives 0.25. A length of 0 or less leaves the fraction at 0, seeking to the start.
			if(msec>mVLCMediaPlayer.getLength()){
				msecWillSet = (int)mVLCMediaPlayer.getLength();
			}else if(msec<0){
				msecWillSet = 0;
			}
			float setPercent =0;
			if(mVLCMediaPlayer.getLength()>0){
				setPercent = (float)msecWillSet/(float)mVLCMediaPlayer.getLength();
			}
			mVLCMediaPlayer.setPosition(setPercent);
			// Paths ending in .ra get the same setPosition call a second time.
			if(mCurrentPlaybackPath!=null && !mCurrentPlaybackPath.equals("")){
				if(mCurrentPlaybackPath.endsWith(".ra")){
					mVLCMediaPlayer.setPosition(setPercent);
				}
			}
		}
	}

	@Override
	public void setAudioSessionId(int sessionId) {
		
	}

	@Override
	public void setAudioStreamType(int streamType) {
		
	}

	@Override
	public void setDataSource(Context context, Uri uri) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		
	}

	@Override
	public void setDataSource(String path) throws IllegalArgumentException, IllegalStateException, IOException {
		// Only records the path; nothing loads until prepare, prepareAsync or start reaches
		// readMedia.
		mCurrentPlaybackPath = path;
	}

	@Override
	public void setDataSource(FileDescriptor fd) throws IllegalArgumentException, IllegalStateException, IOException {
		
	}

	@Override
	public void setDataSource(FileDescriptor fd, long offset, long length) throws IllegalArgumentException, IllegalStateException, IOException {
		
	}

	@Override
	public void setDisplay(SurfaceHolder sh) {
		
	}
	
	@Override
	public void setLooping(boolean looping) {
		mIsLooping = looping;
	}

	@Override
	public void setOnBufferingUpdateListener(
			OnBufferingUpdateListener listener) {
		 mOnBufferingUpdateListener = listener;
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	@Override
	public void setOnInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
	}

	
	@Override
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		
	}

	@Override
	public void setScreenOnWhilePlaying(boolean screenOn) {
		
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		
	}

	@Override
	public void setWakeMode(Context context, int mode) {
		
	}

	@Override
	public void start() {
		DebugLog.log(TAG+"call start()");
		if(mLibVLC==null){
			return;
		}
		// Resumes after pause() or preparation; from any other state the media is rebuilt from the
		// path and played from the start.
		if(mPlayerStatus==PLAYER_STATUS_PAUSE||mPlayerStatus==PLAYER_STATUS_PREPARING||mPlayerStatus==PLAYER_STATUS_PREPARED){
			mVLCMediaPlayer.play();
		}else{
			readMedia();
		}
		// PREPARING is kept so the first Playing event still fires onPrepared; after a rebuild,
		// e.g. start after stop, status goes straight to PLAY and onPrepared is not called.
		if(mPlayerStatus!=PLAYER_STATUS_PREPARING){
			mPlayerStatus =PLAYER_STATUS_PLAY; 
		}
	}

	@Override
	public void stop() {
		DebugLog.log(TAG+"call stop()");
		if(mLibVLC!=null){
			if(mVLCMediaPlayer!=null){
				mVLCMediaPlayer.stop();
			}
			mPlayerStatus =PLAYER_STATUS_STOP; 
		}
	}

	@Override
	public void attachAuxEffect(int effectId) {
		
	}

	@Override
	public void setAuxEffectSendLevel(float level) {
		
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}

	@Override
	public void onEvent(MediaPlayer.Event event) {
		// Vout events are ignored
		if(event.type == MediaPlayer.Event.Vout){
			
		}else{
			// Every other type goes to processPlayerHandlerEvent, where types without a case do
			// nothing.
			processPlayerHandlerEvent(event.type);
		}
	}
	
	/**
	 * Serves both libVLC event types and the -1 code that release passes in; Stopped, Paused and
	 * -1 only log.
	 */
	private void processPlayerHandlerEvent(int type){
		switch(type){
		case -1:
			DebugLog.log(TAG+"MediaPlayerRelease");
			break;
		case MediaPlayer.Event.Stopped:
			DebugLog.log(TAG+"MediaPlayerStopped");
			
			break;
		case MediaPlayer.Event.Playing:
			DebugLog.log(TAG+"MediaPlayerPlaying");
			// The reload runs prepareAsync, which sets PREPARING again, so the Playing event from
			// the reloaded media takes the branch below.
			if(mReload4FirstTime){
				mReload4FirstTime = false;
				reload();
				break;
			}
			// Later Playing events, for instance after pause and start set PLAY, skip the prepared
			// handling and codec check.
			if(mPlayerStatus == PLAYER_STATUS_PREPARING){
				mPlayerStatus = PLAYER_STATUS_PREPARED;
				if(mOnPreparedListener != null){
					mOnPreparedListener.onPrepared(this);
					
				}
				// Any track whose codec text contains the HEVC name stops playback, calls
				// onError(this, 0, 0) and ends the scan; an audio codec failing its check only
				// shows a short toast, once per such track, and playback goes on.
				Media media = mVLCMediaPlayer.getMedia();
				
				loop:
				for(int i = 0; i < media.getTrackCount(); i++ ){
				    Media.Track track = media.getTrack(i);
				    Log.i(TAG,"----- Currennt MediaTrack"+i+"  -----");
				    Log.i(TAG,"Codec: " + track.codec);
				    if(track.codec != null && !MediaFormatUtil.VerifyVideoFormatSupport(track.codec)){
				    	stop();
				    	if(mOnErrorListener!=  null){
				    		mOnErrorListener.onError(this, 0, 0);
				    	}
				    	break loop;
				    	
				    }else if(!MediaFormatUtil.VerifyAudioFormatSupport(track.codec)){
				    	Toast.makeText(mContext, mContext.getString(R.string.unsupported_audio_format),Toast.LENGTH_SHORT).show();
				    }
				    Log.i(TAG,"originalCodec: " + track.originalCodec);
				    Log.i(TAG,"id: " + track.id);
				    Log.i(TAG,"level): " + track.level);
				    Log.i(TAG,"bitrate: " + track.bitrate);
				    Log.i(TAG,"language: " + track.language);
				    Log.i(TAG,"description: " + track.description);
				}
				media.release();
			}
			break;
		case MediaPlayer.Event.EncounteredError:
			DebugLog.log(TAG+"MediaPlayerError");
			// Both error paths pass 0, 0, so listeners get no what or extra detail.
			if(mOnErrorListener!=null){
				mOnErrorListener.onError(this, 0, 0);
			}
			break;
		case MediaPlayer.Event.Paused:
			DebugLog.log(TAG+"MediaPlayerPaused");
			
			break;
		case MediaPlayer.Event.EndReached:
			DebugLog.log(TAG+"MediaPlayerEndReached");
			// Looping replays by rebuilding the media from the path, and onCompletion is then not
			// called; status is left unchanged.
			if(mIsLooping){
				readMedia();
			}else if(mOnCompletionListener!=null){
				mOnCompletionListener.onCompletion(this);
			}
			break;
		default:
			break;
		}
	}
	private void readMedia(){
		Uri location;
		
		if(mCurrentPlaybackPath.startsWith("http://")||mCurrentPlaybackPath.startsWith("https://")||mCurrentPlaybackPath.startsWith("file://")){
			location = AndroidUtil.LocationToUri(mCurrentPlaybackPath);
		}else{
			location =  AndroidUtil.PathToUri(mCurrentPlaybackPath);
		}
		// Clearing first keeps exactly one wrapper in the list, so index 0 below is always the
		// path just built.
		mVLCMediaList.clear();
		for(int i = 0; i < 1; i++) {
		    MediaWrapper mw = new MediaWrapper(location);
		    // flag 2 disables hardware decoding
		    if(mHardwareAccelerationError)
		    	mw.addFlags(2);
		    mVLCMediaList.add(mw);
		}
		playIndex(mContext, mLibVLC, mVLCMediaPlayer, mVLCMediaList, 0);
	}

	public static void playIndex(Context context, LibVLC libVLC, MediaPlayer player, MediaWrapperList list, int index){
		playIndex(context, libVLC, player, list, index, 0, true);
	}

	/**
	 * An empty list returns without touching the player; an out-of-range index falls back to 0,
	 * e.g. index 3 on a one-item list plays item 0.
	 */
	public static void playIndex(Context context, LibVLC libVLC, MediaPlayer player, MediaWrapperList list, int index, int flags, boolean play){
		if(list.size() == 0){
			Log.w(TAG, "Warning: empty media list, nothing to play !");
			return;
		}
		if(index < 0 || index >= list.size()){
			Log.w(TAG, "Warning: index " + index + " out of bounds");
			index = 0;
		}
		AbstractMediaWrapper mw = list.getMedia(index);
		if(mw == null){
			return;
		}
		Media media;
		if(mw.getUri().toString().startsWith("content://")){
			FileDescriptor fd = null;
			try {
				fd = context.getContentResolver().openFileDescriptor(mw.getUri(), "r").getFileDescriptor();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if(fd != null){
				media = new Media(libVLC, fd);
			}else{
				media = new Media(libVLC, mw.getUri());
			}
		}else{
			media = new Media(libVLC, mw.getUri());
		}
		// Wrapper flags are OR-ed with the caller's flags, so a flag set in readMedia still
		// reaches the media options.
		VLCOptions.INSTANCE.setMediaOptions(media, context, mw.getFlags() | flags);
		player.setMedia(media);
		media.release();
		player.setEqualizer(VLCOptions.INSTANCE.getEqualizerSetFromSettings(context));
		player.setVideoTitleDisplay(-1, 0);
		if(play){
			player.play();
		}
	}

	@Override
	public void onSurfacesDestroyed(IVLCVout vlcVout) {
	}

	@Override
	public void onSurfacesCreated(IVLCVout vlcVout) {
		
	}

	@Override
	public String getPlayerType() {
		return null;
	}
	/**
	 * Detaches this listener while stopping and re-preparing, so events raised in that window are
	 * not handled here, then attaches it again; prepareAsync starts the reloaded media.
	 */
	private void reload(){
		Log.i(TAG,"reload");
		if(mVLCMediaPlayer!=null){
			mVLCMediaPlayer.setEventListener(null);
			mVLCMediaPlayer.stop();
			prepareAsync();
			mVLCMediaPlayer.setEventListener(VlcMediaPlayerImpl.this);
		}
	}
}
