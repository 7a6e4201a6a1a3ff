// Stand-in for org.videolan.libvlc.MediaPlayer of the LibVLC Android library, the native VLC
// player, which no served package provides and which is not rebuilt here. It decodes and draws
// nothing: it keeps the player's state and clock and reports its events in the order the real
// player does (Opening, Playing, Paused, Stopped, EndReached, EncounteredError, TimeChanged),
// on the main thread. A local file that doesn't exist gives EncounteredError. The length of a
// local file is read from its metadata (MediaMetadataRetriever), and EndReached comes when the
// clock reaches it; a stream's length is unknown (0), so it plays until stopped.
package org.videolan.libvlc;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike LibVLC, TimeChanged is posted only from setTime() and not repeatedly while the clock
 * runs. Buffering and Vout are never posted, and ESAdded comes only from addSlave(), so a listener
 * that waits for periodic time events gets none here.
 */
public class MediaPlayer {
    public static class Event {
        public static final int MediaChanged = 0x100;
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;
        public static final int PositionChanged = 0x10c;
        public static final int SeekableChanged = 0x10d;
        public static final int PausableChanged = 0x10e;
        public static final int LengthChanged = 0x111;
        public static final int Vout = 0x112;
        public static final int ESAdded = 0x114;
        public static final int ESDeleted = 0x115;
        public static final int ESSelected = 0x116;

        public final int type;
        private final long mArg1;

        protected Event(int type, long arg1) {
            this.type = type;
            mArg1 = arg1;
        }

        public long getTimeChanged() {
            return mArg1;
        }

        public long getLengthChanged() {
            return mArg1;
        }

        public boolean getSeekable() {
            return mArg1 != 0;
        }

        public boolean getPausable() {
            return mArg1 != 0;
        }

        public int getVoutCount() {
            return (int) mArg1;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        public TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public static class Equalizer {
    }

    // libvlc_state_t
    private static final int STATE_IDLE = 0;
    private static final int STATE_OPENING = 1;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_STOPPED = 5;
    private static final int STATE_ENDED = 6;
    private static final int STATE_ERROR = 7;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final VLCVout mVout = new VLCVout();
    private EventListener mEventListener;
    private Media mMedia;
    private int mState = STATE_IDLE;
    private long mLength = 0;
    private long mTimeBase = 0;     // play time when the clock was last started or set
    private long mClockStart = -1;  // SystemClock time when playing started, -1 when not playing
    private int mAudioTrack = -1;
    private int mSpuTrack = -1;
    private long mSpuDelay = 0;
    private final List<String> mSlaves = new ArrayList<>();

    private final Runnable mEndRunnable = new Runnable() {
        @Override
        public void run() {
            getPlayerState();
        }
    };

    private void scheduleEnd() {
        mHandler.removeCallbacks(mEndRunnable);
        if (mClockStart >= 0 && mLength > 0)
            mHandler.postDelayed(mEndRunnable, Math.max(0, mLength - getTime()));
    }

    private static long readLength(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri.getPath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null ? Long.parseLong(duration) : 0;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public MediaPlayer(LibVLC libVLC) {
    }

    public MediaPlayer(Media media) {
        mMedia = media;
    }

    public IVLCVout getVLCVout() {
        return mVout;
    }

    public synchronized void setEventListener(EventListener listener) {
        mEventListener = listener;
    }

    private void post(final int type, final long arg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                EventListener listener;
                synchronized (MediaPlayer.this) {
                    listener = mEventListener;
                }
                if (listener != null)
                    listener.onEvent(new Event(type, arg));
            }
        });
    }

    public synchronized void setMedia(Media media) {
        if (mState == STATE_PLAYING || mState == STATE_PAUSED)
            stop();
        mMedia = media;
        mLength = 0;
        mTimeBase = 0;
        mClockStart = -1;
        mSlaves.clear();
        mState = STATE_IDLE;
        post(Event.MediaChanged, 0);
    }

    public synchronized Media getMedia() {
        return mMedia;
    }

    public synchronized void play() {
        if (mMedia == null || mState == STATE_PLAYING)
            return;
        if (mState == STATE_PAUSED) {
            mClockStart = SystemClock.elapsedRealtime();
            mState = STATE_PLAYING;
            post(Event.Playing, 0);
            scheduleEnd();
            return;
        }
        mState = STATE_OPENING;
        post(Event.Opening, 0);
        Uri uri = mMedia.getUri();
        if (uri != null && "file".equals(uri.getScheme()) && !new File(uri.getPath()).exists()) {
            mState = STATE_ERROR;
            post(Event.EncounteredError, 0);
            return;
        }
        if (uri != null && "file".equals(uri.getScheme()))
            mLength = readLength(uri);
        mTimeBase = 0;
        mClockStart = SystemClock.elapsedRealtime();
        mState = STATE_PLAYING;
        post(Event.Playing, 0);
        if (mLength > 0)
            post(Event.LengthChanged, mLength);
        post(Event.SeekableChanged, 1);
        post(Event.PausableChanged, 1);
        scheduleEnd();
    }

    public synchronized void pause() {
        if (mState != STATE_PLAYING)
            return;
        mTimeBase = getTime();
        mClockStart = -1;
        mHandler.removeCallbacks(mEndRunnable);
        mState = STATE_PAUSED;
        post(Event.Paused, 0);
    }

    public synchronized void stop() {
        if (mState == STATE_IDLE || mState == STATE_STOPPED)
            return;
        mClockStart = -1;
        mTimeBase = 0;
        mHandler.removeCallbacks(mEndRunnable);
        mState = STATE_STOPPED;
        post(Event.Stopped, 0);
    }

    public synchronized void release() {
        mEventListener = null;
        mHandler.removeCallbacksAndMessages(null);
        mClockStart = -1;
        mState = STATE_IDLE;
        mMedia = null;
    }

    public synchronized int getPlayerState() {
        if (mState == STATE_PLAYING && mLength > 0 && getTime() >= mLength) {
            // the clock ran to the end of a media of known length
            mTimeBase = mLength;
            mClockStart = -1;
            mState = STATE_ENDED;
            post(Event.EndReached, 0);
        }
        return mState;
    }

    public synchronized boolean isPlaying() {
        return getPlayerState() == STATE_PLAYING;
    }

    /**
     * True whenever a media is set, even for a stream, unlike LibVLC, which asks the opened input
     * whether it can seek.
     */
    public boolean isSeekable() {
        return mMedia != null;
    }

    public synchronized long getTime() {
        long time = mTimeBase;
        if (mClockStart >= 0)
            time += SystemClock.elapsedRealtime() - mClockStart;
        return mLength > 0 ? Math.min(time, mLength) : time;
    }

    public synchronized void setTime(long time) {
        mTimeBase = mLength > 0 ? Math.min(Math.max(0, time), mLength) : Math.max(0, time);
        if (mClockStart >= 0)
            mClockStart = SystemClock.elapsedRealtime();
        post(Event.TimeChanged, mTimeBase);
        scheduleEnd();
    }

    public synchronized long getLength() {
        return mLength;
    }

    public synchronized float getPosition() {
        return mLength > 0 ? (float) getTime() / mLength : 0f;
    }

    public synchronized void setPosition(float position) {
        if (mLength > 0)
            setTime((long) (position * mLength));
        post(Event.PositionChanged, 0);
    }

    /**
     * Always null, with a count of 0, unlike LibVLC, which lists the media's audio tracks;
     * setAudioTrack() stores any index and reports success without checking it.
     */
    public TrackDescription[] getAudioTracks() {
        return null;
    }

    public int getAudioTracksCount() {
        return 0;
    }

    public int getAudioTrack() {
        return mAudioTrack;
    }

    public boolean setAudioTrack(int index) {
        mAudioTrack = index;
        return true;
    }

    /**
     * Only added slave subtitles are listed, unlike LibVLC, which also lists the media's own
     * subtitle tracks. An id here is the slave's place in the list plus one, so the first file
     * added is id 1, the same id addSlave() selects.
     */
    public TrackDescription[] getSpuTracks() {
        if (mSlaves.isEmpty())
            return null;
        TrackDescription[] tracks = new TrackDescription[mSlaves.size() + 1];
        tracks[0] = new TrackDescription(-1, "Disable");
        for (int i = 0; i < mSlaves.size(); i++)
            tracks[i + 1] = new TrackDescription(i + 1, Uri.parse(mSlaves.get(i)).getLastPathSegment());
        return tracks;
    }

    public int getSpuTracksCount() {
        return mSlaves.isEmpty() ? 0 : mSlaves.size() + 1;
    }

    public int getSpuTrack() {
        return mSpuTrack;
    }

    public boolean setSpuTrack(int index) {
        mSpuTrack = index;
        return true;
    }

    public long getSpuDelay() {
        return mSpuDelay;
    }

    public boolean setSpuDelay(long delay) {
        mSpuDelay = delay;
        return true;
    }

    /**
     * Adds a subtitle (type 0) or audio (type 1) file to the media being played; a subtitle
     * becomes one of the SPU tracks, selected when asked.
     */
    public boolean addSlave(int type, String location, boolean select) {
        // Audio slaves (type 1) are refused with false here, while LibVLC adds them.
        if (type != 0 || location == null)
            return false;
        mSlaves.add(location);
        if (select)
            mSpuTrack = mSlaves.size();
        post(Event.ESAdded, 0);
        return true;
    }

    /**
     * Always null, unlike LibVLC, which gives the size and aspect of the video track being played.
     */
    public Media.VideoTrack getCurrentVideoTrack() {
        return null;
    }

    public void setVideoTrackEnabled(boolean enabled) {
    }

    /**
     * setAspectRatio(), setScale(), setVideoTrackEnabled(), setEqualizer() and
     * setVideoTitleDisplay() are all ignored here, while LibVLC applies them to the output.
     */
    public void setAspectRatio(String aspect) {
    }

    public void setScale(float scale) {
    }

    public boolean setEqualizer(Equalizer equalizer) {
        return true;
    }

    public void setVideoTitleDisplay(int position, int timeout) {
    }

    private class VLCVout implements IVLCVout {
        private final List<Callback> mCallbacks = new ArrayList<>();
        private SurfaceView mVideoView;
        private boolean mAttached = false;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
            mVideoView = videoSurfaceView;
        }

        @Override
        public void setSubtitlesView(SurfaceView subtitlesSurfaceView) {
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
            if (mVideoView == null)
                throw new IllegalStateException("no video view set");
            mAttached = true;
            for (Callback cb : new ArrayList<>(mCallbacks))
                cb.onSurfacesCreated(this);
        }

        @Override
        public void detachViews() {
            if (!mAttached)
                return;
            mAttached = false;
            for (Callback cb : new ArrayList<>(mCallbacks))
                cb.onSurfacesDestroyed(this);
        }

        @Override
        public boolean areViewsAttached() {
            return mAttached;
        }

        @Override
        public void addCallback(Callback callback) {
            if (!mCallbacks.contains(callback))
                mCallbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            mCallbacks.remove(callback);
        }

        /**
         * The window size is ignored, and setSubtitlesView() keeps nothing; LibVLC uses both to
         * lay out its output.
         */
        @Override
        public void setWindowSize(int width, int height) {
        }
    }
}
