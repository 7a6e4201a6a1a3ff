/*
 * Plays one media item at a time through a single LibVLC MediaPlayer into a caller-supplied
 * SurfaceView, and passes player events on to a VlcPlayListener. Callers attach surfaces with
 * attachSurfaceView, load media with setMedia, then use play/pause/stop/seek, which do nothing
 * while no surface is attached. SurfaceHolder callbacks detach and reattach VLC's video output as
 * the surface is destroyed and recreated, and keep the playback time in the current MediaInfo so
 * playback can seek back to it. VLC's layout callback and the parent view's layout listener both
 * update size fields that changeSurfaceSize turns into layout params. On the first Playing event
 * of each media, an imported subtitle is added and the track lists are read; the index-based track
 * accessors depend on those lists.
 */
package com.zendavel.playerlibrary;

import android.content.Context;
import android.graphics.ImageFormat;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;

import com.zendavel.media.util.MediaFormatUtil;
import com.zendavel.media.util.ViewSizeUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.AndroidUtil;
import org.videolan.vlc.util.VLCInstance;
import org.videolan.vlc.util.VLCOptions;

public class VlcVideoPlayer
{

    /**
     * Per-media state, replaced by each setMedia and set to null by clearMediaInfo; callbacks skip
     * their media-specific steps while it is null.
     */
    MediaInfo currentMedia;

    Context    mContext = null;
    LibVLC     mLibVlc  = null;
    /**
     * Created once in the constructor and freed by release(); nothing else recreates it.
     */
    private MediaPlayer mVLCMediaPlayer = null;

    //VLC SurfaceView
    private SurfaceView mSurfaceView         = null;
    /**
     * Receives the same LayoutParams object as the video view whenever a computed size is applied.
     */
    private SurfaceView mSubTittleSurfaceView = null;
    /**
     * Kept so the layout listener is removed from the same view it was added to, even if the
     * surface is moved later.
     */
    private View        surfaceRootView      = null;
    //VLC SurfaceView Attach or not flag
    private boolean mSurfaceAttached            = false;

    private boolean mLayoutChangeButNotUpdateSurface = false;

    /**
     * Last layout reported by VLC: coded size, visible size and sample aspect ratio. All stay zero
     * until onNewVideoLayout runs, and resetPlayInfo zeroes them for each new media.
     */
    private int mWidth          = 0;
    private int mHeight         = 0;
    private int mVisibleWidth   = 0;
    private int mVisibleHeight  = 0;
    private int mSarNum         = 0;
    private int mSarDen         = 0;
    /**
     * Right and bottom edges of the parent from its last layout change; while either is zero,
     * VLC's window size comes from the root view instead.
     */
    private int windowWidth    = 0;
    private int windowHeight   = 0;


    /**
     * Set only from SeekableChanged and PausableChanged events, so both are false until VLC
     * reports otherwise.
     */
    private boolean isSeekAble      = false;
    private boolean isPauseAble     = false;

    /**
     * Positions in these arrays are the indices used by the public track methods, which map them
     * to VLC track ids; null until the first Playing event and after resetPlayInfo.
     */
    MediaPlayer.TrackDescription[] mAudioTracks;
    MediaPlayer.TrackDescription[] mSubTracks;



    // Listener
    private VlcPlayListener dummyListener = new VlcPlayListener() {
        @Override
        public void onStop() {
        }

        @Override
        public void onPlaying() {
        }

        @Override
        public void onSeekChange(long newTime, long durationTime) {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onEndReach() {
        }

        @Override
        public void onError() {
        }

        @Override
        public void onMediaChange() {
        }
    };

    /**
     * Never null, because setListener substitutes dummyListener for null.
     */
    VlcPlayListener mListener = dummyListener;

    /**
     * Uses the shared LibVLC instance; one MediaPlayer is created for the lifetime of this object
     * and released by release().
     */
    public VlcVideoPlayer(Context context)
    {
        mContext = context;
        // Every Media built below uses this shared LibVLC instance.
        mLibVlc = VLCInstance.INSTANCE.get(context);
        mVLCMediaPlayer  = new MediaPlayer(mLibVlc);
    }

    //------------------ Surface Related Callback Interface----------------------------------------------------
    private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
            logInfo("mSurfaceCallback : surfaceCreated");
            /**
             * Simply set the vlc video view again in surface created
             * callback, no need to assign new view
             */
            if(mSurfaceAttached)
            {
                // The output is detached and the same views and callbacks are bound again, so VLC
                // draws to the recreated surface. This only happens while attached, because
                // detachSurfaceView clears the flag.
                IVLCVout vlcOut = mVLCMediaPlayer.getVLCVout();
                if (vlcOut != null) {
                    vlcOut.detachViews();
                    vlcOut.setVideoView(mSurfaceView);
                    vlcOut.setSubtitlesView(mSubTittleSurfaceView);
                    vlcOut.addCallback(mVoutCallback);
                    vlcOut.attachViews(mNewVideoLayoutListener);
                }
                // resume prepared video file after surface created
                if(currentMedia!=null)
                    mVLCMediaPlayer.setVideoTrackEnabled(true);
                // Seeks only for seekable media with a saved time of at least 1 ms, which excludes
                // the initial -1; for example, a surface destroyed at 42000 ms seeks back to 42000
                // here.
                if(currentMedia!=null && currentMedia.surfaceDestroyResumeTime >= 1 && currentMedia.canSeek)
                {
                    logInfo("mSurfaceCallback has resumeTime, try to seek to avoid video artifact");
                    mVLCMediaPlayer.setTime(currentMedia.surfaceDestroyResumeTime);
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            logInfo("mSurfaceCallback :" + String.format("format %d: mWidth:%d heigh:%d",format,width,height));

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
            logInfo("mSurfaceCallback : surfaceDestroyed");
            // VLC's output is detached before the surface goes away, and the time is saved. The
            // video track stays disabled until surfaceCreated enables it again.
            InternalDetachVlcSurface();
            if(currentMedia!=null) {
                currentMedia.surfaceDestroyResumeTime = mVLCMediaPlayer.getTime();
                mVLCMediaPlayer.setVideoTrackEnabled(false);
            }
        }
    };

    /**
     * Only logs; added on each reattach in surfaceCreated and removed in InternalDetachVlcSurface.
     */
    private IVLCVout.Callback mVoutCallback = new IVLCVout.Callback() {
        @Override
        public void onSurfacesCreated(IVLCVout vlcVout)
        {
            logInfo("IVLCVout.Callback : onSurfacesCreated");
        }

        @Override
        public void onSurfacesDestroyed(IVLCVout vlcVout)
        {
            logInfo("IVLCVout.Callback : onSurfacesDestroyed");
        }
    };

    /**
     * VLC reports the coded size, visible size and sarNum/sarDen here. The window size is given to
     * VLC from the parent's last layout or, failing that, from the root view; then the layout is
     * stored and the views are resized.
     */
    IVLCVout.OnNewVideoLayoutListener mNewVideoLayoutListener = new IVLCVout.OnNewVideoLayoutListener() {
        @Override
        public void onNewVideoLayout(IVLCVout vlcVout,
                                     int width, int height,
                                     int visibleWidth, int visibleHeight,
                                     int sarNum, int sarDen)
        {
            logInfo("IVLCVout.Callback : onNewLayout " + String.format("w:%d h:%d vs:%d vh:%d: sarNUm:%d mSarDen:%d", width, height, visibleWidth, visibleHeight, sarNum, sarDen));

            if(windowWidth!=0 && windowHeight!=0) {
                vlcVout.setWindowSize(windowWidth, windowHeight);
            }else{
                if(mSurfaceView!=null) {
                    vlcVout.setWindowSize(mSurfaceView.getRootView().getWidth(), mSurfaceView.getRootView().getHeight());
                }
            }

            if(mWidth != width || mHeight != height || mVisibleWidth != visibleWidth || mVisibleHeight != visibleHeight || mSarDen != sarDen || mSarNum != sarNum)
            {
                mWidth = width;
                mHeight = height;
                mVisibleWidth = visibleWidth;
                mVisibleHeight = visibleHeight;
                mSarNum = sarNum;
                mSarDen = sarDen;
            }

            changeSurfaceSize();
        }
    };

    /**
     * Registered only in attachSurfaceView, so no events reach mListener before the first attach.
     */
    private MediaPlayer.EventListener mPlayerEventListener = new MediaPlayer.EventListener() {
        @MainThread
        @Override
        public void onEvent(MediaPlayer.Event event) {
            switch (event.type)
            {
                case MediaPlayer.Event.MediaChanged:
                    logInfo("onEvent : MediaChanged");
                    mListener.onMediaChange();
                    break;
                case MediaPlayer.Event.EncounteredError:
                    logInfo("onEvent : EncounteredError");
                    mListener.onError();
                    break;
                case MediaPlayer.Event.Opening:
                    logInfo("onEvent : Opening");
                    break;
                case MediaPlayer.Event.Playing:
                    logInfo("onEvent : Playing");
                    // query current video whether support on this device or not.
                    Media.VideoTrack vTrack = mVLCMediaPlayer.getCurrentVideoTrack();
                    if(vTrack!=null && vTrack.codec!=null && !MediaFormatUtil.VerifyVideoFormatSupport(vTrack.codec))
                    {//video codec is not support, notify user this format is not support
                        mListener.onStop();
                        mListener.onError();
                        break;
                    }

                    //on the first playing event, add the imported subtitle and read the track info
                    if(currentMedia!=null && currentMedia.preparedAfterLoading == false )
                    {
                        currentMedia.preparedAfterLoading = true;
                        //if there is a import subtittle file , add it in vlcVideoPlayer
                        if(currentMedia.subTitleFilePath!=null)
                        {
                            boolean result = mVLCMediaPlayer.addSlave(0,currentMedia.subTitleFilePath,true);
                            logInfo("setSubtittleFile success? : " + result);
                        }
                        updateSupTitleAndAudioTrack();
                    }
                    mListener.onPlaying();
                    break;
                case MediaPlayer.Event.Paused:
                    logInfo("onEvent : Paused");
                    mListener.onPause();
                    break;
                case MediaPlayer.Event.Stopped:
                    logInfo("onEvent : Stopped");
                    mListener.onStop();
                    break;
                case MediaPlayer.Event.PositionChanged:
                    break;
                case MediaPlayer.Event.TimeChanged:
                    // The new time is passed with the current length, both in milliseconds as
                    // LibVLC reports them.
                    long genTime = event.getTimeChanged();
                    mListener.onSeekChange(genTime, mVLCMediaPlayer.getLength());
                    break;
                case MediaPlayer.Event.Vout:
                    logInfo("onEvent : Vout");
                    break;
                case MediaPlayer.Event.EndReached:
                    logInfo("onEvent : EndReached");
                    mListener.onEndReach();
                    break;
                case MediaPlayer.Event.ESAdded:
                    logInfo("onEvent : ESAdded");
                    break;
                case MediaPlayer.Event.ESDeleted:
                    logInfo("onEvent : ESDeleted");
                    break;
                case MediaPlayer.Event.PausableChanged:
                    logInfo("onEvent : PausableChanged :"+event.getPausable());
                    // pause() reads this value before sending a pause.
                    isPauseAble = event.getPausable();
                    break;
                case MediaPlayer.Event.SeekableChanged:
                    logInfo("onEvent : SeekableChanged :"+event.getSeekable());
                    isSeekAble = event.getSeekable();
                    break;
                default:
                    logInfo("onEvent : Uncaught Event");
                    break;
            }
        }
    };



    /**
     * Registered on the surface's parent. The new right and bottom edges are stored as the window
     * size; for example, a parent laid out at 0,0,1920,1080 gives 1920x1080. The surface is
     * resized only when either value changes.
     */
    View.OnLayoutChangeListener mParentOnLayoutListener = new View.OnLayoutChangeListener()
    {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
        {
            logInfo("onEvent : View.OnLayoutChangeListener root" + String.format("left:%d top:%d right:%d bottom:%d  oldLeft:%d oldTop:%d oldRight:%d oldBottom:%d", left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
            if(windowWidth!=right || windowHeight!=bottom)
            {
                windowWidth = right;
                windowHeight = bottom;
                changeSurfaceSize(); //call change size manually
            }
        }
    };



    /**
     * Attach a surfaceView for video render into this VLC MediaPlayer
     */
    @MainThread
    public void attachSurfaceView(SurfaceView surfaceView, SurfaceView subTittleSurfaceView)
    {
        // Set on every call, even when already attached, since this is the only place the event
        // listener is registered.
        mVLCMediaPlayer.setEventListener(mPlayerEventListener);

        // A second attach while attached is ignored, so the first call's views stay in use until
        // detachSurfaceView.
        if(!mSurfaceAttached)//Only handle attach on here
        {
            mSurfaceView = surfaceView;
            mSubTittleSurfaceView = subTittleSurfaceView;
            mSurfaceView.getHolder().setFormat(ImageFormat.YV12);
            mSurfaceView.getHolder().addCallback(mSurfaceCallback);
            // The parent is cast to View; the layout listener and window size both come from this
            // view.
            surfaceRootView = (View)mSurfaceView.getParent();
            surfaceRootView.addOnLayoutChangeListener(mParentOnLayoutListener);
            mSurfaceAttached = true;
        }
    }

    /**
     * Pauses playback, detaches the video surface and stops listening to
     * layout changes of its parent view.
     */
    @MainThread
    public void detachSurfaceView()
    {
        // The order matters: playback is paused and its time saved first, then VLC's output is
        // detached, then the Android callbacks are removed. The flag is cleared last because
        // InternalDetachVlcSurface acts only while it is set.
        saveCurrentPlayInfo();

        InternalDetachVlcSurface();

        if(mSurfaceView!=null)
            mSurfaceView.getHolder().removeCallback(mSurfaceCallback);
        mSurfaceView = null;

        //unregister root layout change listener
        if(surfaceRootView!=null)
            surfaceRootView.removeOnLayoutChangeListener(mParentOnLayoutListener);

        mSurfaceAttached = false;
        surfaceRootView = null;
    }

    /**
     * Detaches only VLC's output and leaves the SurfaceHolder callback and layout listener
     * registered, so surfaceCreated can reattach later.
     */
    private void InternalDetachVlcSurface()
    {
        if(mSurfaceAttached) {
            IVLCVout vout = mVLCMediaPlayer.getVLCVout();
            //remove old register callback
            vout.removeCallback(mVoutCallback);
            vout.detachViews();
        }
    }


    /**
     * resumePlayTime is recorded only when media is playing; a paused or stopped player keeps any
     * earlier value.
     */
    private void saveCurrentPlayInfo()
    {
        if(null == currentMedia)
            return;

        if(mVLCMediaPlayer.isPlaying())
        {
            mVLCMediaPlayer.pause();
            currentMedia.resumePlayTime = mVLCMediaPlayer.getTime();
        }
    }

    /**
     * Clears per-media layout and tracks. The next changeSurfaceSize then falls back to
     * MATCH_PARENT, and the track methods return null or -1 until the new media's first Playing
     * event.
     */
    private void resetPlayInfo()
    {
        mWidth = 0;
        mHeight =0;
        mVisibleWidth = 0;
        mVisibleHeight = 0;
        mSarNum = 0;
        mSarDen = 0;
        mAudioTracks = null;
        mSubTracks = null;
    }

    public void setMedia(String mediaUrl)
    {
        setMedia(mediaUrl,true);
    }
    public void setMedia(String mediaUrl, boolean canSeek)
    {
        logInfo("setMedia : " + mediaUrl);
        // The previous media is cleared first, so if opening a content URI fails, the player is
        // left with no media.
        mVLCMediaPlayer.setMedia(null);
        Uri inputMediaUri = null;
        // Only http, https, file and content schemes are parsed as locations; anything else is
        // treated as a filesystem path.
        if(mediaUrl.startsWith("http://") || mediaUrl.startsWith("https://") || mediaUrl.startsWith("file://") || mediaUrl.startsWith("content://"))
        {
            inputMediaUri = AndroidUtil.LocationToUri(mediaUrl);
        }
        else
        {
            inputMediaUri = AndroidUtil.PathToUri(mediaUrl);
        }

        Media vlcMediaHandle = new Media(mLibVlc, inputMediaUri);
        VLCOptions.INSTANCE.setMediaOptions(vlcMediaHandle,mContext, 3);
        Media vlcMedia = null;

        if (mediaUrl.startsWith("content://")) {
            ParcelFileDescriptor pfd = null;
            try
            {
                pfd = mContext.getContentResolver().openFileDescriptor(inputMediaUri, "rw");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                vlcMediaHandle.release();
                clearMediaInfo();
                return;
            }
            vlcMedia = new Media(mLibVlc, pfd.getFileDescriptor());
            VLCOptions.INSTANCE.setMediaOptions(vlcMedia,mContext, 3);
            vlcMediaHandle.release();
        }else{
            vlcMedia = vlcMediaHandle;
        }

        mVLCMediaPlayer.setMedia(vlcMedia);
        vlcMedia.release();

        //add equalizerSet
        mVLCMediaPlayer.setEqualizer(VLCOptions.INSTANCE.getEqualizerSetFromSettings(mContext));

        currentMedia = new MediaInfo(inputMediaUri,canSeek);

        resetPlayInfo();
    }

    /**
     * Unlike the String overload, this one does not clear the previous media first and never
     * closes fd.
     */
    public void setMedia(FileDescriptor fd, boolean canSeek)
    {
        Media vlcMedia = new Media(mLibVlc, fd);
        VLCOptions.INSTANCE.setMediaOptions(vlcMedia,mContext, 3);
        mVLCMediaPlayer.setMedia(vlcMedia);
        vlcMedia.release();
        //add equalizerSet
        mVLCMediaPlayer.setEqualizer(VLCOptions.INSTANCE.getEqualizerSetFromSettings(mContext));
        currentMedia = new MediaInfo(fd,canSeek);
        resetPlayInfo();
    }

    /**
     * With currentMedia null, seek does nothing, and the surface and Playing callbacks skip their
     * media-specific steps.
     */
    public void clearMediaInfo()
    {
        currentMedia = null;
        resetPlayInfo();
    }

    public boolean hasOutputSurface()
    {
        return mSurfaceAttached;
    }

    /**
     * play, pause, stop and seek all do nothing until attachSurfaceView has run.
     */
    public void play()
    {
        if(!mSurfaceAttached)
            return;

        mVLCMediaPlayer.play();
    }

    public void pause()
    {
        if(!mSurfaceAttached)
            return;

        // Pause is sent only when the last PausableChanged event reported the media pausable.
        if( isPauseAble == true) {
            mVLCMediaPlayer.pause();
        }
    }

    public void stop()
    {
        if(!mSurfaceAttached)
            return;

        mVLCMediaPlayer.stop();
    }

    public void seek(long seekTime)
    {
        if(!mSurfaceAttached)
            return;

        // Uses the canSeek flag given to setMedia (true for the one-argument overload), not VLC's
        // seekable event.
        if(currentMedia!=null && currentMedia.canSeek)
        {
            mVLCMediaPlayer.setTime(seekTime);
        }
    }

    /**
     * Leaves currentMedia, the track arrays and the attached surface as they are.
     */
    public void reset()
    {
        mVLCMediaPlayer.stop();
        mVLCMediaPlayer.setMedia(null);
    }

    /**
     * Detaches the surface and releases the native player; the object is not used afterwards.
     */
    public void release()
    {
        // Detaching first pauses playback and saves its time while the native player still exists.
        detachSurfaceView();
        mVLCMediaPlayer.release();
    }


    //AudioAccessor --------
    public void setAudioTrack(int trackIdx)
    {
        if(mAudioTracks==null || trackIdx<0 || trackIdx>=mAudioTracks.length)
            return;
        mVLCMediaPlayer.setAudioTrack(mAudioTracks[trackIdx].id);
    }

    //Subtitle Accessor
    public void setSubTittleTrack(int trackIdx)
    {
        if(mSubTracks==null)
            return;

        if(trackIdx<0 || trackIdx>=mSubTracks.length)
            return;

        mVLCMediaPlayer.setSpuTrack(mSubTracks[trackIdx].id);
    }

    /**
     * The path is stored on currentMedia so the first Playing event adds it. If that event has
     * already run, the subtitle is added now and the track lists are read again. Exceptions are
     * logged and dropped.
     */
    public void addImportSubTittle(String subTittleName,String filePathName)
    {
        try
        {
            File newSubFile = new File(filePathName);
            if(newSubFile.exists() == true) {
                currentMedia.subTitleFilePath = newSubFile.getPath();
                if(currentMedia.preparedAfterLoading == true)
                {
                    mVLCMediaPlayer.addSlave(0,filePathName,true);
                    updateSupTitleAndAudioTrack();
                }
            }
        } catch (Exception e) {
            DebugLog.logE(e.getMessage());
        }
    }

    /**
     * Names are in array order, so each position matches the index setAudioTrack expects; null
     * before the tracks are read.
     */
    public String[] getAudioTrackNameList()
    {
        if(mAudioTracks == null)
            return null;

        String[] audioNameList = new String[mAudioTracks.length];
        int i = 0;
        for(MediaPlayer.TrackDescription item : mAudioTracks)
        {
            audioNameList[i++] = item.name;
        }
        return audioNameList;
    }

    /**
     * Searches the array for VLC's current audio track id and returns its position, or -1 if it is
     * absent or the tracks are unread.
     */
    public int getAudioTrackIndex()
    {
        if(mAudioTracks == null)
            return -1;

        int currentId = mVLCMediaPlayer.getAudioTrack();
        int i =0 ;
        for(MediaPlayer.TrackDescription item : mAudioTracks)
        {
            if(item.id == currentId)
                return i;
            ++i;
        }
        return -1;
    }

    /**
     * Same lookup as getAudioTrackIndex, for the subtitle track.
     */
    public int getSubTrackIndex()
    {
        if(mSubTracks ==null)
            return -1;
        int currentId =  mVLCMediaPlayer.getSpuTrack();
        int i=0;
        for(MediaPlayer.TrackDescription item:mSubTracks)
        {
            if(item.id == currentId)
                return i;
            ++i;
        }
        return -1;
    }


    /**
     * Same order as the indices setSubTittleTrack accepts; null before the tracks are read.
     */
    public String[] getSubTittleNameList()
    {
        if(mSubTracks==null)
            return null;

        String[] audioNameList = new String[mSubTracks.length];
        int i = 0;
        for(MediaPlayer.TrackDescription item : mSubTracks)
        {
            audioNameList[i++] = item.name;
        }
        return audioNameList;
    }

    /**
     * The track lists come from the player, so this reads tracks once media has started playing.
     * It then records the current audio and subtitle positions on currentMedia.
     */
    public void updateSupTitleAndAudioTrack()
    {
        if(currentMedia==null)
            return;
        logInfo("updateSupTitleAndAudioTrack : mAudioTracks is null:" + (mAudioTracks==null));
        mAudioTracks = mVLCMediaPlayer.getAudioTracks();
        logInfo("updateSupTitleAndAudioTrack : mSubTracks is null:" + (mSubTracks==null));
        mSubTracks = mVLCMediaPlayer.getSpuTracks();

        currentMedia.audioTrackIdx = getAudioTrackIndex();
        currentMedia.subTrackIdx = getSubTrackIndex();
    }

    /**
     * With a known video size, ViewSizeUtil computes width and height from the window, the video
     * and its aspect ratio, and both views get the result. Otherwise the video view fills its
     * parent, and VLC's aspect ratio and scale are reset.
     */
    private void changeSurfaceSize()
    {
        if(mContext!=null && mSurfaceView!=null)
        {
            if(windowWidth!=0 && windowHeight!=0) {
                mVLCMediaPlayer.getVLCVout().setWindowSize(windowWidth, windowHeight);
            }

            // The product is zero if either dimension is zero, as before VLC's first layout or
            // after resetPlayInfo.
            if(mWidth*mHeight!=0)
            {
                int[] viewSize = ViewSizeUtil.getProperViewSize(mContext, 0, windowWidth, windowHeight, mWidth, mHeight, mVisibleWidth, mVisibleHeight, mSarNum, mSarDen);
                if(viewSize!=null)
                {
                    ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
                    layoutParams.width = viewSize[0];
                    layoutParams.height = viewSize[1];
                    mSurfaceView.setLayoutParams(layoutParams);
                    mSubTittleSurfaceView.setLayoutParams(layoutParams);
                }
            }else{
                ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                mSurfaceView.setLayoutParams(layoutParams);
                mVLCMediaPlayer.setAspectRatio(null);
                mVLCMediaPlayer.setScale(0);
            }
        }
    }

    private void logInfo(String info)
    {
        Log.i("VlcVideoPlayer",info);
    }


    public void setListener(VlcPlayListener listener) {
        mListener = listener!=null? listener:dummyListener;
    }

    /**
     * Methods are called from mPlayerEventListener, which is marked to run on the main thread.
     */
    public interface VlcPlayListener{
        public void onStop();
        public void onPlaying();
        public void onSeekChange(long newTime, long durationTime);
        public void onPause();
        public void onEndReach();
        public void onError();
        public void onMediaChange();
    }

    /**
     * Per-media state; exactly one of location and fd is set, depending on the constructor used. A
     * time of -1 means nothing has been saved.
     */
    private class MediaInfo {
        public Uri location;
        public FileDescriptor fd;

        public long resumePlayTime = -1;
        public long surfaceDestroyResumeTime = -1;
        public boolean canSeek = true;
        public int subTrackIdx;
        public int audioTrackIdx;
        public String subTitleFilePath;
        /**
         * Set by the first Playing event; addImportSubTittle reads it as well.
         */
        boolean preparedAfterLoading = false;

        public MediaInfo(Uri location, boolean canSeek){
            this.location = location;
            this.canSeek = canSeek;
        }

        public MediaInfo(FileDescriptor fd, boolean canSeek){
            this.fd = fd;
            this.canSeek = canSeek;
        }
    }
}
