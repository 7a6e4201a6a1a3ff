/*
 * Keeps one manager per media type ("audio", "photo", or anything else treated as video) in a
 * static map and ties each manager to the matching Android service (AudioService, PhotoService or
 * VideoService). Player controls, queue edits, output-mode switches and URL generation are
 * forwarded to that service. The service reference only arrives later, in
 * AudioServiceBinder.onServiceConnected, so until then most methods do nothing or return a default
 * such as null, 0, -1, false or an empty string. Status listeners added before the connection wait
 * in a pending set and are handed over on connect. deInitialize unbinds, and once no binding
 * remains the service is reset and stopped. moveNowPlayingList, playbackSongList and
 * localStreamingPlaybackAndChromecastSwitch chain several service calls in a fixed order to
 * rebuild the queue and restart playback on another output.
 */
package com.zendavel.qsyncpro.mediaplayer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zendavel.media.QnapPlayListPlayerFragment;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.mediaplayer.component.AudioErrorListener;
import com.zendavel.qsyncpro.mediaplayer.component.AudioPlayerService;
import com.zendavel.qsyncpro.mediaplayer.component.AudioService;
import com.zendavel.qsyncpro.mediaplayer.component.MediaPlayerDefineValue;
import com.zendavel.qsyncpro.mediaplayer.component.MediaPlayerStatusListener;
import com.zendavel.qsyncpro.mediaplayer.component.PhotoService;
import com.zendavel.qsyncpro.mediaplayer.component.VideoService;
import com.zendavel.qsyncpro.multizone.OutputDeviceInfo;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MediaPlayerManager {
    /**
     * Media type strings do two jobs: they are the keys of sInstanceList, and they pick which
     * service class is started and bound; any value other than the audio or photo string binds
     * VideoService.
     */
    public final static String MEDIA_TYPE_AUDIO = "audio";
    public final static String MEDIA_TYPE_PHOTO = "photo";
    public final static String MEDIA_TYPE_VIDEO = "video";

    /**
     * Result codes meant as Handler message "what" values. Within this class, only
     * ACTION_RESULT_ERROR_SELECTION_FILE_EMPTY is actually sent, by addToNowPlayingList.
     */
    public final static int ACTION_RESULT_ADD_FAVORITE_SUCCESS = 0;
    public final static int ACTION_RESULT_ADD_FAVORITE_FAILED = 1;
    public final static int ACTION_RESULT_REMOVE_FAVORITE_SUCCESS = 2;
    public final static int ACTION_RESULT_REMOVE_FAVORITE_FAILED = 3;
    public final static int ACTION_RESULT_ADD_TO_NOW_PLAYING_LIST_SUCCESS = 4;
    public final static int ACTION_RESULT_ADD_TO_NOW_PLAYING_LIST_FAILED = 5;
    public final static int ACTION_RESULT_ADD_TO_DOWNLOAD_SUCCESS = 6;
    public final static int ACTION_RESULT_ADD_TO_DOWNLOAD_FAILED = 7;
    public final static int ACTION_RESULT_ADD_TO_PLAYLIST_SUCCESS = 8;
    public final static int ACTION_RESULT_ADD_TO_PLAYLIST_FAILED = 9;
    public final static int ACTION_RESULT_PLAY_PLAYLIST_SUCCESS = 10;
    public final static int ACTION_RESULT_PLAY_PLAYLIST_FAILED = 11;
    public final static int ACTION_RESULT_DELETE_PLAYLIST_SUCCESS = 12;
    public final static int ACTION_RESULT_DELETE_PLAYLIST_FAILED = 13;
    public final static int ACTION_RESULT_SHARE_PLAYLIST_SUCCESS = 14;
    public final static int ACTION_RESULT_SHARE_PLAYLIST_FAILED = 15;
    public final static int ACTION_RESULT_FILES_REMOVE_FROM_PLAYLIST_SUCCESS = 16;
    public final static int ACTION_RESULT_FILES_REMOVE_FROM_PLAYLIST_FAILED = 17;
    public final static int ACTION_RESULT_UPDATE_NOW_PLAYING_LIST_FAVORITE_INFO_SUCCESS = 18;
    public final static int ACTION_RESULT_UPDATE_NOW_PLAYING_LIST_FAVORITE_INFO_FAILED = 19;
    public final static int ACTION_PROCESSING = 20;
    public final static int ACTION_COMPLETED = 21;
    public final static int ACTION_RESULT_UPDATE_FAVORITE_LIST_FAVORITE_INFO_SUCCESS = 22;
    public final static int ACTION_RESULT_UPDATE_FAVORITE_LIST_FAVORITE_INFO_FAILED = 23;
    public final static int ACTION_RESULT_UPDATE_PLAYLIST_DETAIL_INFO_SUCCESS = 24;
    public final static int ACTION_RESULT_UPDATE_PLAYLIST_DETAIL_INFO_FAILED = 25;
    public final static int ACTION_RESULT_ERROR_SELECTION_FILE_EMPTY = 26;
    public final static int ACTION_RESULT_ERROR_SET_TO_WIFI_ONLY = 27;
    public final static int ACTION_RESULT_ERROR_OUT_OF_SPACE_OR_NO_AVAILABLE_STORAGE = 28;
    public final static int ACTION_RESULT_CHECK_MUSIC_REMOTE_AUDIO_DEVICE_EXIST = 29;
    public final static int ACTION_RESULT_CHECK_MUSIC_REMOTE_AUDIO_DEVICE_NOT_EXIST = 30;
    public final static int ACTION_RESULT_CHECK_DMC_DEVICE_EXIST = 31;
    public final static int ACTION_RESULT_CHECK_DMC_DEVICE_NOT_EXIST = 32;

    /**
     * One manager per media type string, so audio, photo and video playback each keep their own
     * service binding and state. Entries are added by initialize and never removed here.
     */
    private static ConcurrentHashMap<String, MediaPlayerManager> sInstanceList = new ConcurrentHashMap<String, MediaPlayerManager>();
    private Activity mActivity = null;

    private QCL_Server mServer = null;
    private QCL_Session mSession = null;

    private AudioPlayerService mMediaPlayerService = null;
    private AudioServiceToken mAudioServiceToken = null;
    private Intent mMediaPlayerServiceIntent = null;
    /**
     * Bound connections keyed by the ContextWrapper created in bindAudioPlayerService. Each bind
     * makes a new wrapper, so each successful bind adds its own entry, and unbinding only stops
     * the service when this map becomes empty.
     */
    private HashMap<Context, AudioServiceBinder> mConnectionMap = new HashMap<Context, AudioServiceBinder>();
    private ImageLoader mImageLoader = null;
    private DisplayImageOptions mImageOptions = null;
    private HashMap<Activity, View> mMiniPlayerViewMap = new HashMap<Activity, View>();

    /**
     * Listeners registered before the service connects; synchronized because onServiceConnected
     * drains it on the binder callback while callers may still be adding to it.
     */
    private Set<MediaPlayerStatusListener> mPlayerStatusListener = Collections.synchronizedSet(new HashSet<MediaPlayerStatusListener>());
    private ArrayList<QCL_AudioEntry> mAddToPlaylistItems = new ArrayList<QCL_AudioEntry>();

    /**
     * Media type of this instance; it is overwritten on every initialize call for the same key.
     */
    private String mMediaType = MEDIA_TYPE_AUDIO;

    /**
     * Same as the five-argument form with no extra ServiceConnection callback, so the caller is
     * not told when the service connects.
     */
    public synchronized static MediaPlayerManager initialize(Activity activity, QCL_Server server, QCL_Session session, String mediaType) {
        return initialize(activity, server, session, mediaType, null);
    }

    /**
     * Synchronized on the class so that two callers cannot both find no entry and create two
     * managers for one media type.
     */
    public synchronized static MediaPlayerManager initialize(Activity activity, QCL_Server server, QCL_Session session, String mediaType, ServiceConnection connection) {
        // The size check is redundant with the get check, but both lead to the same result: a
        // missing entry for this type creates a new manager and binds its service.
        if (sInstanceList.size() == 0 || sInstanceList.get(mediaType) == null) {
            MediaPlayerManager manager = new MediaPlayerManager(activity, server, session, mediaType, connection);
            sInstanceList.put(mediaType, manager);
        } else {
            // An existing manager is re-pointed at the new activity and arguments instead of being
            // replaced. It only binds again if its token was cleared by release.
            sInstanceList.get(mediaType).mediaPlayerManager(activity, server, session, mediaType, connection);
        }
        return sInstanceList.get(mediaType);
    }

    /**
     * Only unbinds; the manager stays in sInstanceList, so getInstance still returns it, and a
     * later initialize for the same type reuses it and binds afresh because release nulled the
     * token.
     */
    public synchronized static void deInitialize(String mediaType) {
        MediaPlayerManager instance = null;
        if (sInstanceList.size() > 0)
            instance = sInstanceList.get(mediaType);
        if (instance != null) {
            instance.release();
        }
    }

    /**
     * Returns null when no manager was ever created for the type. A returned manager may still
     * have no connected service, which isServiceReady reports.
     */
    public synchronized static MediaPlayerManager getInstance(String mediaType) {
        return sInstanceList.size() > 0 ? sInstanceList.get(mediaType) : null;
    }

    private MediaPlayerManager(Activity activity, QCL_Server server, QCL_Session session, String mediaType, ServiceConnection connection) {
        mediaPlayerManager(activity, server, session, mediaType, connection);
    }

    /**
     * Shared by the constructor and by re-initialization. The activity and type are always
     * replaced. Server and session change only when a non-null server differing by equals is
     * given, and even then a null session keeps the old one. The service is bound only while no
     * token is held, and the image loader and options are built once.
     */
    private void mediaPlayerManager(Activity activity, QCL_Server server, QCL_Session session, String mediaType, ServiceConnection connection) {
        mActivity = activity;
        mMediaType = mediaType;
        if (server != null && (mServer == null || !mServer.equals(server))) {
            mServer = server;

            if (session != null) mSession = session;
            initController();
        }

        //bind service
        if (mAudioServiceToken == null) mAudioServiceToken = bindAudioPlayerService(mActivity, connection, mediaType);

        // Obtained from the shared CommonResource holder using the activity as context.
        if (mImageLoader == null) {
            mImageLoader = CommonResource.getImageLoaderInstance(mActivity);
        }

        // Options for cover art: the default music drawable is shown while loading, for an empty
        // URI and on failure. Images are cached in memory and on disk, downsampled by an integer
        // factor, and decoded as RGB_565 to use half the memory of ARGB_8888.
        if (mImageOptions == null) {
            mImageOptions = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.ic_player_music_default)
                    .showImageForEmptyUri(R.drawable.ic_player_music_default)
                    .showImageOnFail(R.drawable.ic_player_music_default)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
    }

    /**
     * Nulling the token after unbinding lets the next initialize for this type bind again; the
     * field mMediaPlayerService is only cleared in unbind when no connection remains.
     */
    private void release() {
        unbindAudioPlayerService(mAudioServiceToken);
        mAudioServiceToken = null;
    }

    /**
     * Becomes true only after onServiceConnected stores the service, which happens asynchronously
     * after initialize returns, and false again once the last binding is removed.
     */
    public boolean isServiceReady() {
        if (mMediaPlayerService != null)
            return true;
        return false;
    }

    /**
     * Starts, then binds, the service for the given type. It returns a token only when bindService
     * reports success; on failure or on any exception, including a null media type, it logs and
     * returns null, and the binder is not recorded.
     */
    private AudioServiceToken bindAudioPlayerService(Activity activityToken, ServiceConnection connection, String mediaType) {
        // For an activity embedded in a parent activity, the parent is used so that the binding is
        // tied to the outer activity.
        Activity realActivity = activityToken.getParent();
        if (realActivity == null)
            realActivity = activityToken;
        ContextWrapper contextWrapper = new ContextWrapper(realActivity);

        try {
            if (mediaType.equals(MEDIA_TYPE_AUDIO))
                mMediaPlayerServiceIntent = new Intent(contextWrapper, AudioService.class);
            else if (mediaType.equals(MEDIA_TYPE_PHOTO))
                mMediaPlayerServiceIntent = new Intent(contextWrapper, PhotoService.class);
            else
                mMediaPlayerServiceIntent = new Intent(contextWrapper, VideoService.class);
            // The service is started explicitly first, because the bind below passes flags 0
            // without BIND_AUTO_CREATE. That bind does not create the service itself, and the
            // started service keeps running between bindings.
            contextWrapper.startService(mMediaPlayerServiceIntent);
            AudioServiceBinder binder = new AudioServiceBinder(connection, mediaType);
            boolean status = false;
            // The service class chosen here must match the one started above and the ServiceBinder
            // cast in onServiceConnected, or the cast there fails.
            if (mediaType.equals(MEDIA_TYPE_AUDIO)) {
                status = contextWrapper.bindService(new Intent().setClass(contextWrapper, AudioService.class), binder, 0);
            } else if (mediaType.equals(MEDIA_TYPE_PHOTO)) {
                status = contextWrapper.bindService(new Intent().setClass(contextWrapper, PhotoService.class), binder, 0);
            } else {
                status = contextWrapper.bindService(new Intent().setClass(contextWrapper, VideoService.class), binder, 0);
            }

            // The binder is stored under the same wrapper that goes into the token, because
            // unbindAudioPlayerService looks it up by token.wrappedContext.
            if (status) {
                mConnectionMap.put(contextWrapper, binder);
                DebugLog.log("bindToAudioPlayerService startService");
                return new AudioServiceToken(contextWrapper);
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
        }
        return null;
    }

    /**
     * Null tokens and wrappers not in mConnectionMap are logged and ignored, so calling release
     * twice is harmless. Exceptions from unbindService or stopService are logged and swallowed.
     */
    private void unbindAudioPlayerService(final AudioServiceToken token) {
        if (token == null) {
            DebugLog.logE("Trying to unbind with null token");
            return;
        }
        ContextWrapper contextWrapper = token.wrappedContext;
        try {
            // Removing before unbinding means a failed unbindService still drops the entry, so the
            // map can become empty and allow the service to be stopped on a later call.
            AudioServiceBinder binder = mConnectionMap.remove(contextWrapper);
            if (binder == null) {
                DebugLog.logE("Trying to unbind for unknown Context");
                return;
            }
            contextWrapper.unbindService(binder);
            // Only the last connection stops the service: playback state is reset first, then the
            // started service is stopped. The intent and service reference are cleared so that
            // every delegating method falls back to its default.
            if (mConnectionMap.isEmpty()) {
                if(mMediaPlayerServiceIntent != null) {
                    if (mMediaPlayerService != null) mMediaPlayerService.resetAll();
                    contextWrapper.stopService(mMediaPlayerServiceIntent);
                    DebugLog.log("unbindFromMediaPlayerService stopService");
                }
                mMediaPlayerServiceIntent = null;
                mMediaPlayerService= null;
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
        }
    }

    /**
     * Handle returned from binding; its wrapper is the key into mConnectionMap.
     */
    private class AudioServiceToken {
        ContextWrapper wrappedContext;

        AudioServiceToken(ContextWrapper context) {
            wrappedContext = context;
        }
    }

    /**
     * Receives the binding result, stores the concrete service in the outer manager, flushes
     * pending listeners, then forwards the event to the caller-supplied ServiceConnection if one
     * was given.
     */
    private class AudioServiceBinder implements ServiceConnection {
        ServiceConnection callback;
        String mediaType = "";

        AudioServiceBinder(ServiceConnection con, String type) {
            callback = con;
            mediaType = type;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            // The cast follows the media type given at bind time, with the same three-way split as
            // in bindAudioPlayerService.
            if (mediaType.equals(MEDIA_TYPE_AUDIO))
                mMediaPlayerService = ((AudioService.ServiceBinder) service).getService();
            else if (mediaType.equals(MEDIA_TYPE_PHOTO))
                mMediaPlayerService = ((PhotoService.ServiceBinder) service).getService();
            else
                mMediaPlayerService = ((VideoService.ServiceBinder) service).getService();

            DebugLog.log("mMediaPlayerService :" + mMediaPlayerService);
            // pending listeners are registered with the service once it is connected
            if (mPlayerStatusListener.size() > 0) {
                // Each pending listener is registered with the service once, and the set is then
                // cleared so that a later reconnection does not register them again.
                for (MediaPlayerStatusListener listener : mPlayerStatusListener) {
                    mMediaPlayerService.setOnPlayerStatusChangeListener(listener);
                }
                mPlayerStatusListener.clear();
            }
            // The caller's callback runs last, so by then isServiceReady is true and the
            // delegating methods reach the service.
            if (callback != null) callback.onServiceConnected(className, service);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // The caller is notified before release unbinds the current token. The
            // mMediaPlayerService field stays set unless that was the last connection.
            if (callback != null) callback.onServiceDisconnected(className);
            release();
        }
    }

    public void onSelectQualityItem(int key, long serialNum) {
        if (mMediaPlayerService != null) {
            mMediaPlayerService.onSelectQualityItem(key, serialNum);
        }
    }

    public void setSession(QCL_Session session) {
        if (mMediaPlayerService != null) mMediaPlayerService.setSession(session);
    }

    public void setActivity(Activity activity) {
        if (mMediaPlayerService != null) mMediaPlayerService.setActivity(activity);
    }

    public void setPlayerFragment(QnapPlayListPlayerFragment fragment) {
        if (mMediaPlayerService != null) mMediaPlayerService.setPlayerFragment(fragment);
    }

    public void setContext(Context context) {
        if (mMediaPlayerService != null) mMediaPlayerService.setContext(context);
    }

    public void initController() {
        if (mMediaPlayerService != null) ;
    }

    /**
     * Defaults to true when no service is connected, unlike most getters here, which default to
     * false, 0 or null.
     */
    public boolean canSeek() {
        boolean ret = true;
        if (mMediaPlayerService != null) {
            ret = mMediaPlayerService.canSeek();
        }
        return ret;
    }

    public void connectDevice(int outputMode, OutputDeviceInfo deviceInfo) {
        if (mMediaPlayerService != null) mMediaPlayerService.connectDevice(outputMode, deviceInfo);
    }

    public void disconnectDevice(int outputMode, OutputDeviceInfo deviceInfo) {
        if (mMediaPlayerService != null)
            mMediaPlayerService.disconnectDevice(outputMode, deviceInfo);
    }

    public void switchOutputMode(int outputMode, OutputDeviceInfo deviceInfo, int audioFileType) {
        if (mMediaPlayerService != null)
            mMediaPlayerService.switchOutputMode(outputMode, deviceInfo, audioFileType);
    }

    /** Moves the now-playing list to another output (a device picked in the multi-zone menu) and plays the current item there. */
    public void moveNowPlayingList(int outputMode, OutputDeviceInfo deviceInfo, int audioFileType) {
        // Returns quietly when no service is connected, because getNowPlayingList is null then.
        if (getNowPlayingList() == null) return;
        FileItem item = getCurrentPlaybackFile();
        // A copy is taken before the queue is cleared, so the items survive clearNowPlayingList
        // even if getQueue returns the service's own list.
        ArrayList<FileItem> list = new ArrayList<FileItem>(getNowPlayingList());
        // Order matters: stop playback, empty the queue, switch output, then re-enqueue and play.
        // Switching before clearing would carry the old queue onto the new output.
        stop();
        clearNowPlayingList();
        switchOutputMode(outputMode, deviceInfo, audioFileType);
        // Passing a null activity is valid only because the toast flag is false; with true,
        // addToNowPlayingList would dereference the activity.
        addToNowPlayingList(null, list, null, false);
        // indexOf relies on FileItem equals. If the item is not found, -1 is passed as the index
        // along with the item itself.
        if (item != null)
            play(item, list.indexOf(item));
    }

    public ArrayList<FileItem> getNowPlayingList() {
        if (mMediaPlayerService != null)
            return mMediaPlayerService.getQueue();
        else
            return null;
    }

    /**
     * -1 means no service; the index range of a connected service is whatever it reports.
     */
    public int getCurrentAudioIndex() {
        if (mMediaPlayerService != null)
            return mMediaPlayerService.getCurrentAudioIndex();
        return -1;
    }

    public void stop() {
        if (mMediaPlayerService != null) mMediaPlayerService.stop();
    }

    //remove all items from playing list
    public void clearNowPlayingList() {
        if (mMediaPlayerService != null) {
            mMediaPlayerService.clearPlaylist();
        }
    }

    public void hideNotificationBar() {
        if (mMediaPlayerService != null) mMediaPlayerService.hideNotificationBar();
    }

    /**
     * A null or empty list sends ACTION_RESULT_ERROR_SELECTION_FILE_EMPTY to the handler if one is
     * given, and returns without touching the queue. No other result code is sent from here.
     */
    public void addToNowPlayingList(Activity activity, ArrayList<FileItem> list, Handler handler, boolean isShowToastMessage) {
        if (list == null || (list != null && list.size() == 0)) {
            if (handler != null) handler.sendEmptyMessage(ACTION_RESULT_ERROR_SELECTION_FILE_EMPTY);
            return;
        }
        // When the toast is requested, the activity must be non-null, since its resources supply
        // the message text.
        if (isShowToastMessage)
            QCL_HelperUtil.toastMessage(activity, activity.getResources().getString(R.string.adding_to_now_playing_list), Toast.LENGTH_SHORT);

        // The service receives a copy, so later changes the caller makes to its list do not alter
        // what was queued.
        ArrayList<FileItem> listCopy = new ArrayList<FileItem>();
        listCopy.addAll(list);
        if (mMediaPlayerService != null) {
            mMediaPlayerService.enqueue(listCopy, 2);
        } else {
            // Without a service, the items are dropped and only logged; the handler gets no
            // message in this case.
            DebugLog.logE("Audio Player service is null");
        }
    }

    public int getDuration() {
        if (mMediaPlayerService != null) {
            return mMediaPlayerService.getDuration();
        }
        return 0;
    }

    public int getCurrentPosition() {
        if (mMediaPlayerService != null) {
            return mMediaPlayerService.getCurrentPosition();
        }
        return 0;
    }

    public FileItem getCurrentPlaybackFile() {
        if (mMediaPlayerService != null) {
            return mMediaPlayerService.getCurrentAudioFile();
        }
        return null;
    }

    public String getCurrentPlaybackPath() {
        if (mMediaPlayerService != null) {
            return mMediaPlayerService.getCurrentPlaybackPath();
        }
        return "";
    }

    public String getCurrentPlaybackTitle() {
        String ret = "";
        if (mMediaPlayerService != null) {
            ret = mMediaPlayerService.getCurrentPlaybackTitle();
        }
        return ret;
    }

    /**
     * -1 means no service connected, while the neighbouring duration and position getters use 0.
     */
    public int getUrlCurrentOffset() {
        if (mMediaPlayerService != null) {
            return mMediaPlayerService.getUrlCurrentOffset();
        }
        return -1;
    }

    public long getDurationWithAppendOffset() {
        if (mMediaPlayerService != null) {
            return mMediaPlayerService.getDurationWithAppendOffset();
        }
        return 0;
    }

    public void setVolume(int volume) {
        if (mMediaPlayerService != null) {
            mMediaPlayerService.setVolume(volume);
        }
    }

    public int getCurrentVolume() {
        if (mMediaPlayerService != null) {
            return mMediaPlayerService.getCurrentVolume();
        }
        return 0;
    }

    public int getMaxVolume() {
        if (mMediaPlayerService != null) {
            return mMediaPlayerService.getMaxVolume();
        }
        return 0;
    }

    public QCL_Session getSession() {
        if (mMediaPlayerService != null) return mMediaPlayerService.getSession();
        return null;
    }

    public boolean isPlaying() {
        if (mMediaPlayerService != null) return mMediaPlayerService.isPlaying();
        return false;
    }

    public void setHandlerCallback(Handler handler) {
        if (mMediaPlayerService != null) mMediaPlayerService.setHandlerCallback(handler);
    }

    public void play(FileItem item, int currentPlayingIndex) {
        if (mMediaPlayerService != null) mMediaPlayerService.play(item, currentPlayingIndex);
    }

    public void seek(long position) {
        if (mMediaPlayerService != null) mMediaPlayerService.seek(position);
    }

    public void previous() {
        if (mMediaPlayerService != null) mMediaPlayerService.playPrevious();
    }

    public void next() {
        if (mMediaPlayerService != null) mMediaPlayerService.playNext();
    }

    public void play() {
        if (mMediaPlayerService != null) mMediaPlayerService.play();
    }

    public void pause() {
        if (mMediaPlayerService != null) mMediaPlayerService.pause();
    }

    /**
     * Before the service connects, the listener is parked in mPlayerStatusListener and registered
     * in onServiceConnected; afterwards it goes straight to the service.
     */
    public void setOnPlayerStatusChangeListener(MediaPlayerStatusListener callback) {
        if (mMediaPlayerService != null) {
            mMediaPlayerService.setOnPlayerStatusChangeListener(callback);
        } else {
            mPlayerStatusListener.add(callback);
        }
    }

    /**
     * Acts only on the connected service. A listener still waiting in the pending set is not
     * removed and will be registered on connect.
     */
    public void removePlayerStatusChangeListener(MediaPlayerStatusListener callback) {
        if (mMediaPlayerService != null) {
            mMediaPlayerService.removePlayerStatusChangeListener(callback);
        }
    }

    /**
     * Unlike status listeners, error listeners added while no service is connected are not kept
     * and are lost.
     */
    public void setOnAudioErrorListener(AudioErrorListener callback) {
        if (mMediaPlayerService != null) {
            mMediaPlayerService.setOnAudioErrorListener(callback);
        }
    }

    public void removeAudioErrorListener(AudioErrorListener callback) {
        if (mMediaPlayerService != null) {
            mMediaPlayerService.removeAudioErrorListener(callback);
        }
    }

    /**
     * 0 is returned without a service; what 0 means as a status is defined by the service side.
     */
    public int getPlayerStatus() {
        if (mMediaPlayerService != null) {
            return mMediaPlayerService.getCurrentPlayerStatus();
        }
        return 0;
    }

    public void reset() {
        if (mMediaPlayerService != null) mMediaPlayerService.reset();
    }

    public void resetAll() {
        if (mMediaPlayerService != null) mMediaPlayerService.resetAll();
    }

    public void showNotification() {
        if (mMediaPlayerService != null) mMediaPlayerService.showNotification();
    }

    public void setActivityPageOn(boolean isActivityPageOnTop) {
        if (mMediaPlayerService != null)
            mMediaPlayerService.setActivityPageOn(isActivityPageOnTop);
    }

    public boolean isNowPlayinglistReady() {
        if (mMediaPlayerService != null) {
            return mMediaPlayerService.isNowPlayinglistReady();
        }
        return false;
    }

    public boolean isPlayerStatusReady() {
        if (mMediaPlayerService != null) {
            return mMediaPlayerService.isPlayerStatusReady();
        }
        return false;
    }

    /**
     * For an AirPlay or DLNA output, the list is appended to the existing queue and playback is
     * not started. Otherwise the queue is replaced and playback starts.
     */
    private void playbackFileList(ArrayList<FileItem> list, int currentPlayingIndex) {
        if (mMediaPlayerService != null) {
            boolean startPlayback = false;

            int outputMode = mMediaPlayerService.getOutputMode();
            if (outputMode == AudioPlayerService.OUTPUTMODE_DMC_DEVICE_AIRPLAY || outputMode == AudioPlayerService.OUTPUTMODE_DMC_DEVICE_DLNA) {
                startPlayback = false;
            } else {
                startPlayback = true;

                // clear current playing list
                mMediaPlayerService.clearPlaylist();
            }

            // add to playing list
            mMediaPlayerService.enqueue(list, 2);

            // An out-of-range index falls back to the first item. For example, a list of 3 with
            // index 5 plays list.get(0), and index 2 plays the third item; an empty list plays
            // nothing.
            if (list.size() > 0 && startPlayback) {
                if (currentPlayingIndex > -1 && currentPlayingIndex < list.size()) {
                    mMediaPlayerService.play(list.get(currentPlayingIndex));
                } else {
                    mMediaPlayerService.play(list.get(0));
                }
            }
        }
    }

    //photo
    public String generatePhotoOriginalSizeDownloadUrl(QCL_Session session, FileItem fileItem) {
        String ret = "";
        if (mMediaPlayerService != null) {
            ret = mMediaPlayerService.generatePhotoOriginalSizeDownloadUrl(session, fileItem);
        }
        return ret;
    }

    public String generatePhotoThumbnailDownloadUrl(QCL_Session session, FileItem fileItem, int thumbType) {
        String ret = "";
        if (mMediaPlayerService != null) {
            ret = mMediaPlayerService.generatePhotoThumbnailDownloadUrl(session, fileItem, thumbType);
        }
        return ret;
    }

    //video
    public String generateDownloadUrlByPreference(QCL_Session session, FileItem fileItem) {
        String ret = "";
        if (mMediaPlayerService != null) {
            ret = mMediaPlayerService.generateDownloadUrlByPreference(session, fileItem);
        }
        return ret;
    }

    public String generateThumbUrlByPreference(QCL_Session session, FileItem fileItem) {
        String ret = "";
        if (mMediaPlayerService != null) {
            ret = mMediaPlayerService.generateThumbUrlByPreference(session, fileItem);
        }
        return ret;
    }

    public String generateOriginalSizeDownloadUrl(QCL_Session session, FileItem fileItem) {
        if (mMediaPlayerService != null)
            return mMediaPlayerService.generateOriginalSizeDownloadUrl(session, fileItem);
        else
            return "";
    }

    public int getSlideDirection() {
        if (mMediaPlayerService != null)
            return mMediaPlayerService.getSlideDirection();
        else
            return 0;
    }

    public int getCurrentPlaybackFileType() {
        if (mMediaPlayerService != null)
            return mMediaPlayerService.getCurrentPlaybackFileType();
        else
            return 0;
    }

    public void setCurrentPlaybackFileType(int playbackFileType) {
        if (mMediaPlayerService != null) mMediaPlayerService.setCurrentPlaybackFileType(playbackFileType);
    }

    public void startUpdatePlayProgress(boolean forceUpdate) {
        if (mMediaPlayerService != null)
            mMediaPlayerService.startUpdatePlayProgress(forceUpdate);
    }

    public void localStreamingPlaybackAndChromecastSwitch(boolean enabled, int audioFileType) {
        localStreamingPlaybackAndChromecastSwitch(enabled, audioFileType, null, -1, null, null);
    }

    /**
     * Calls the service without a null check, so the service must already be connected. With a
     * non-empty queue, playback is rebuilt on the Chromecast output when enabled is true, or on
     * streaming when it is false, resuming at the same item and position. With an empty queue,
     * only the output mode is switched.
     */
    public void localStreamingPlaybackAndChromecastSwitch(boolean enabled, int audioFileType, VideoInfo  videoInfo, int contentType, String isAdmin, String folderPath) {
        if (mMediaPlayerService.getQueue() != null && mMediaPlayerService.getQueue().size() > 0) {

            // An index outside the queue restarts from the first item; for example, index 7 in a
            // queue of 4 becomes 0.
            int currentIndex = mMediaPlayerService.getCurrentAudioIndex();
            if (currentIndex < 0 || currentIndex >= mMediaPlayerService.getQueue().size()) {
                currentIndex = 0;
            }
            ArrayList<FileItem> list = new ArrayList<FileItem>();
            // Snapshot of the queue taken before reset, because the queue is rebuilt from this
            // list after the output switch.
            list.addAll(mMediaPlayerService.getQueue());

            // The resume point is the current position; a negative value or one past the duration
            // is reset to 0. For example, 95000 with a duration of 90000 restarts at 0.
            int duration = mMediaPlayerService.getCurrentPosition();
            if (duration < 0 || duration > mMediaPlayerService.getDuration()) {
                duration = 0;
            }

            // The player is reset before the mode change and again after switchOutputMode, so the
            // new output starts from a clean state before the snapshot is enqueued.
            mMediaPlayerService.reset();

            int outputMode = AudioPlayerService.OUTPUTMODE_CHROMECAST;
            if (!enabled) {
                outputMode = AudioPlayerService.OUTPUTMODE_STREAMING;
            }
            mMediaPlayerService.setOutputMode(outputMode);
            // Optional values use sentinels: a null videoInfo, a contentType of -1, or a null or
            // empty isAdmin or folderPath leaves the service's current value untouched.
            if (videoInfo != null)
                mMediaPlayerService.setVideoInfo(videoInfo);
            if (contentType != -1)
                mMediaPlayerService.setContentType(contentType);
            if(isAdmin != null && !isAdmin.isEmpty())
                mMediaPlayerService.setIsAdmin(isAdmin);
            if(folderPath != null && !folderPath.isEmpty())
                mMediaPlayerService.setCurrentFolderPath(folderPath);
            mMediaPlayerService.switchOutputMode(outputMode, null, audioFileType);
            mMediaPlayerService.reset();
            mMediaPlayerService.enqueue(list, 2);
            // The same optional values are applied again after the second reset and enqueue, so
            // they are the ones in place when play starts.
            if (videoInfo != null)
                mMediaPlayerService.setVideoInfo(videoInfo);
            if (contentType != -1)
                mMediaPlayerService.setContentType(contentType);
            if(isAdmin != null && !isAdmin.isEmpty())
                mMediaPlayerService.setIsAdmin(isAdmin);
            if(folderPath != null && !folderPath.isEmpty())
                mMediaPlayerService.setCurrentFolderPath(folderPath);
            // Plays the remembered item from the clamped position, on the freshly enqueued
            // snapshot.
            mMediaPlayerService.play(list.get(currentIndex), duration);
            // Only video with casting enabled also needs startPlayContent() after
            // play().
            if (audioFileType == MediaPlayerDefineValue.FILE_TYPE_VIDEO && enabled) {
                // Only video with casting enabled also needs startPlayContent; audio, and video
                // streamed locally, start from play alone.
                mMediaPlayerService.startPlayContent();
            }
        } else {
            // With nothing queued there is nothing to resume, so only the output is switched for
            // later playback.
            int outputMode = AudioPlayerService.OUTPUTMODE_CHROMECAST;
            if (!enabled) {
                outputMode = AudioPlayerService.OUTPUTMODE_STREAMING;
            }
            mMediaPlayerService.switchOutputMode(outputMode, null, audioFileType);
        }
    }

    /**
     * Replaces the queue with a copy of the list and plays currentPlaying. A null or empty list
     * returns silently, and without a service the call is only logged.
     */
    public void playbackSongList(ArrayList<FileItem> list, FileItem currentPlaying, VideoInfo  videoInfo, int contentType, String isAdmin, String folderPath, boolean enabledChromecastCast, String serverId, int fileType) {
        if (list == null || (list != null && list.size() == 0)) {
            return;
        }
        ArrayList<FileItem> listCopy = new ArrayList<FileItem>();
        listCopy.addAll(list);
        if (mMediaPlayerService != null) {
            // The file type is set before the queue is rebuilt, and it is the same value passed to
            // switchOutputMode below.
            mMediaPlayerService.setCurrentPlaybackFileType(fileType);
            mMediaPlayerService.clearPlaylist();
            int outputMode = AudioPlayerService.OUTPUTMODE_STREAMING;
            if (enabledChromecastCast) {
                outputMode = AudioPlayerService.OUTPUTMODE_CHROMECAST;
            }

            // The output is switched only for casting. With casting off, the current output mode
            // is kept rather than being forced to streaming.
            if (enabledChromecastCast) {
                mMediaPlayerService.switchOutputMode(outputMode, null, fileType);
            }
            // The server id is set after enqueue and before play, so the play call sees it.
            mMediaPlayerService.enqueue(listCopy, 2);
            mMediaPlayerService.setServerId(serverId);
            if (list.size() > 0) {
                if (videoInfo != null)
                    mMediaPlayerService.setVideoInfo(videoInfo);
                if (contentType != -1)
                    mMediaPlayerService.setContentType(contentType);
                if(isAdmin != null && !isAdmin.isEmpty())
                    mMediaPlayerService.setIsAdmin(isAdmin);
                if(folderPath != null && !folderPath.isEmpty())
                    mMediaPlayerService.setCurrentFolderPath(folderPath);
                // Plays the given item, not an index; the optional video values are applied just
                // before it, using the same sentinels as in
                // localStreamingPlaybackAndChromecastSwitch.
                mMediaPlayerService.play(currentPlaying);
            }
        } else {
            DebugLog.logE("Audio Player service is null");
        }
    }

    /**
     * Updates playback metadata on the connected service without touching the queue or playback. A
     * contentType of -1, or a null or empty isAdmin, is skipped; enabledChromecastCast is not
     * used.
     */
    public void setVideoPlayerInfo(int contentType, String isAdmin, boolean enabledChromecastCast, String serverId, int fileType){
        if (mMediaPlayerService != null) {
            mMediaPlayerService.setCurrentPlaybackFileType(fileType);
            mMediaPlayerService.setServerId(serverId);
            if (contentType != -1)
                mMediaPlayerService.setContentType(contentType);
            if(isAdmin != null && !isAdmin.isEmpty())
                mMediaPlayerService.setIsAdmin(isAdmin);

        } else {
            DebugLog.logE("Audio Player service is null");
        }
    }

    /**
     * Convenience form with no video info, a contentType of -1 and no admin or folder values, so
     * only the file type, server id, queue and output are set.
     */
    public void playbackSongList(ArrayList<FileItem> list, FileItem currentPlaying, boolean enabledChromecastCast, String serverId, int fileType) {
        playbackSongList(list, currentPlaying, null, -1, null, null, enabledChromecastCast, serverId, fileType);
    }

    public boolean iSamesAudio(FileItem fileItem) {
        if (mMediaPlayerService != null)
            return mMediaPlayerService.iSamesAudio(fileItem);
        else
            return false;
    }

    /**
     * Stops playback and the controller, empties both the queue and the audio playlist, then hides
     * the notification; the service itself stays bound.
     */
    public void stopMediaPlay() {
        if (mMediaPlayerService != null) {
            mMediaPlayerService.stop();
            mMediaPlayerService.stopAudioController();
            mMediaPlayerService.clearPlaylist();
            mMediaPlayerService.clearAudioPlaylist();
            mMediaPlayerService.hideNotificationBar();
        }
    }

    public void startPlayContent() {
        if (mMediaPlayerService != null)
            mMediaPlayerService.startPlayContent();
    }

    public void onPlayerPlay() {
        if (mMediaPlayerService != null)
            mMediaPlayerService.onPlayerPlay();
    }

    public void onPlayerPause() {
        if (mMediaPlayerService != null)
            mMediaPlayerService.onPlayerPause();
    }

    public void onPlayerStop() {
        if (mMediaPlayerService != null)
            mMediaPlayerService.onPlayerStop();
    }

    public void onPlayerEnd() {
        if (mMediaPlayerService != null)
            mMediaPlayerService.onPlayerEnd();
    }

    public void encounterError() {
        if (mMediaPlayerService != null)
            mMediaPlayerService.encounterError();
    }

    public void handlePlayError() {
        if (mMediaPlayerService != null)
            mMediaPlayerService.handlePlayError();
    }

    public void onVideoOut() {
        if (mMediaPlayerService != null)
            mMediaPlayerService.onVideoOut();
    }

    /**
     * 0 when no service is connected; a caller cannot tell this apart from an output mode whose
     * value is 0.
     */
    public int getOutputMode() {
        if (mMediaPlayerService != null)
            return mMediaPlayerService.getOutputMode();
        else
            return 0;
    }

    public boolean isWorking() {
        if (mMediaPlayerService != null)
            return mMediaPlayerService.isWorking();
        else
            return false;
    }

    /**
     * The player is reset before the mode changes, so the old output is torn down first; nothing
     * is re-enqueued or played here, unlike the switch methods above.
     */
    public void setOutputMode(int outputMode) {
        if (mMediaPlayerService != null) {
            mMediaPlayerService.reset();
            mMediaPlayerService.setOutputMode(outputMode);
        }
    }

}
