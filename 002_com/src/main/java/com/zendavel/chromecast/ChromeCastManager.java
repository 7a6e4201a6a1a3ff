/*
 * Runs one Cast session for the app. A process-wide singleton finds Cast routes through
 * MediaRouter and connects a GoogleApiClient to the device the route callback reports. It then
 * launches the receiver application and drives a RemoteMediaPlayer for load, play, pause, stop,
 * seek and volume. Control runs from onDeviceSelected into setSelectedDevice, then asynchronously
 * through ConnectionCallbacks.onConnected to launchApp and ApplicationConnectionResultCallback,
 * which attaches the player and requests status. Receiver status pushes and a one-second
 * main-thread refresh loop update mPlaybackState and fan out to every registered
 * MediaCastListenerImpl, while the shared mOperationReady flag lets only one media command wait
 * for its answer at a time.
 */
package com.zendavel.chromecast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The constructor registers this object with CastMediaRouterCallback as its
 * DeviceSelectionListener, so route selection and route-count changes arrive through
 * onDeviceSelected and onCastDeviceDetected. The constructor is private, so initialize is the only
 * way to get an instance.
 */
public class ChromeCastManager implements DeviceSelectionListener {

    public static final String TAG = "[QNAP]---";
    /**
     * One second, converted to milliseconds (1000). It is the delay between runs of
     * mRefreshRunnable.
     */
    private final static int REFRESH_INTERVAL_MS = (int) TimeUnit.SECONDS.toMillis(1);

    /**
     * Local playback states stored in mPlaybackState. onRemoteMediaPlayerStatusUpdated copies the
     * receiver's MediaStatus player state straight into mPlaybackState, so comparisons against
     * these constants rely on the numbers lining up with MediaStatus values.
     */
    public static final int PLAYER_STATE_NONE = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;
    public static final int PLAYER_STATE_STOP = 5;

    /**
     * Passed through setPlayMediaContent to CastUtils.buildMediaInfo as the content type of the
     * media being cast.
     */
    public static final int CONTENT_TYPE_STREAMING = 0;
    public static final int CONTENT_TYPE_LOCAL_FILE = 1;

    /**
     * Error codes handed to listeners' onFailed when the failure comes from a thrown exception or
     * a local check rather than from a receiver Status code.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILURE = 1;

    /**
     * Operation codes passed to onFailed, so listeners can tell which request failed, for example
     * OPERATION_SEEK from seek, seekAndPlay or seekToEnd.
     */
    public static final int OPERATION_LOAD = 0;
    public static final int OPERATION_PLAY = 1;
    public static final int OPERATION_PAUSE = 2;
    public static final int OPERATION_STOP = 3;
    public static final int OPERATION_SEEK = 4;
    public static final int OPERATION_VOLUME = 5;
    public static final int OPERATION_CHROMECAST_CONNECTION = 6;
    public static final int OPERATION_APPLICATION_CONNECTION = 7;
    public static final int OPERATION_SYNC_MEDIA_STATUS = 8;

    /**
     * initialize sets this to false when Play Services is not available at the required version.
     * It is public and static, so other code can read it before or after an instance exists.
     */
    public static boolean SUPPORT_GOOGLE_PLAYSERVICE = true;

    //0-No content change, 1-Content change by other app, 2-Content change by application
    public static final int CONTENT_CHANGE_NONE = 0;
    public static final int CONTENT_CHANGE_BY_OTHER_APP = 1;
    public static final int CONTENT_CHANGE_BY_OWNER_APP = 2;
    /**
     * Returned by isContentChanged when the receiver shows other content from this same app
     * package but with a different uniqueID in its metadata.
     */
    public static final int CONTENT_CHANGE_BY_OWNER_APP_AND_DIFF_DEVICE = 3;

    /**
     * Friendly name of the connected device, or an empty string when no device is selected;
     * setSelectedDevice keeps it in step with mSelectedDevice.
     */
    private String SELECT_DEVICE_NAME = "";
    private String mApplicationId = "";
    private Handler mHandler = null;

    /**
     * The singleton; created by initialize and cleared by deInitialize. Both are synchronized on
     * the class.
     */
    private static ChromeCastManager sInstance;

    // Declare MediaRoute-related members
    private Context mContext = null;
    private MediaRouter mMediaRouter = null;
    private MediaRouteSelector mMediaRouteSelector = null;
    private CastMediaRouterCallback mMediaRouterCallback = null;
    private CastListener mCastListener = null;
    private ConnectionCallbacks mConnectionCallbacks = null;
    private ConnectionFailedListener mConnectionFailedListener = null;
    /**
     * Built fresh for each selected device in setSelectedDevice and set to null when the device is
     * dropped; isConnected and every Cast API call go through it.
     */
    private GoogleApiClient mApiClient = null;
    private CastDevice mSelectedDevice = null;
    private RemoteMediaPlayer mRemoteMediaPlayer = null;

    private ApplicationMetadata mAppMetadata = null;
    /**
     * Session id from a successful launch result, needed by stopApplication to stop the right
     * receiver session.
     */
    private String mSessionId;

    /**
     * MediaInfo built by setPlayMediaContent; loadMedia sends it and isContentChanged compares it
     * with what the receiver reports.
     */
    private MediaInfo mSelectedMedia = null;
    /**
     * Device id from CastUtils; it is placed into the media metadata as "uniqueID" and later used
     * to tell this device's loads from another device's.
     */
    private String mUniqueId = "";
    /**
     * This app's package name, placed into metadata as "appPackageName" so isContentChanged can
     * tell whether another app replaced the content.
     */
    private String mAppPackageName = "";
    private CastMediaItem mCurrentCastMeidaItem = null;
    /**
     * Optional handler that receives an empty message with what 0 whenever a non-null device is
     * selected, before the connection starts.
     */
    private Handler mDeviceSelectedHandler = null;

    /**
     * Set when the connection is suspended; the next onConnected then decides whether to reattach
     * the player or clear the session.
     */
    private boolean mWaitingForReconnect = false;
    /**
     * Passed to setSelectedDevice when a route is deselected; when true, the receiver application
     * is stopped before the client disconnects.
     */
    private boolean mDestroyOnDisconnect = false;
    /**
     * When true, showErrorDialog only notifies listeners and does not build its own AlertDialog.
     */
    private boolean mHandleErrorDialogByApp = false;

    private long mStreamingTime = 0;

    /**
     * Set by setMediaDuration; the status listener treats a non-zero value, or a non-zero stream
     * duration, as proof that real media was playing before it reports onMediaPlayEnd.
     */
    private long mMediaTotalDuration = 0;
    private int mPlaybackState = PLAYER_STATE_NONE;
    /**
     * While true, the refresh loop skips seek bar updates but still refreshes the player state.
     */
    private  boolean mSeeking = false;

    /**
     * Gate that lets one media command wait at a time. Each command clears it before sending, and
     * it reopens when a status update arrives with a state other than idle (or while an image is
     * shown), in the play/stop/seekToEnd result callbacks, in showErrorDialog, or when a new
     * device is selected.
     */
    private boolean mOperationReady = true;

    /**
     * Synchronized set of listeners. Iterating a Collections.synchronizedSet is not atomic, so
     * every loop below holds the set's monitor while notifying; the HashSet also ignores a
     * listener added twice.
     */
    private Set<MediaCastListenerImpl> mMediaConsumers = Collections.synchronizedSet(new HashSet<MediaCastListenerImpl>());

    /**
     * Builds the route selector for the given receiver application id and starts an active-scan
     * route callback at once, so devices are discovered as soon as the singleton exists. The
     * main-looper handler drives the refresh loop and the posted connection callbacks.
     */
    private ChromeCastManager(Context context, String applicationId) {
        DebugLog.log(TAG+"ChromeCastManager is instantiated");
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
        mApplicationId = applicationId;
        DebugLog.log(TAG+"Application ID is: "+mApplicationId);
        mMediaRouter = MediaRouter.getInstance(mContext);
        // Only routes that support this receiver application id's Cast control category are
        // matched, both for scanning and for the menu buttons.
        mMediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(mApplicationId))
                .build();
        mMediaRouterCallback = new CastMediaRouterCallback();
        mMediaRouterCallback.setDeviceSelectionListener(this);
        mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback,MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
        mConnectionCallbacks = new ConnectionCallbacks();
        mConnectionFailedListener = new ConnectionFailedListener();
        mCastListener = new CastListener();
        // Computed once per instance; every MediaInfo built afterwards carries these two values.
        mUniqueId = CastUtils.getUniqueID(mContext);
        mAppPackageName = mContext.getApplicationContext().getPackageName();
        DebugLog.log(TAG+"ChromeCastManager deviceId:" + mUniqueId);
        DebugLog.log(TAG+"ChromeCastManager AppPackageName:" + mAppPackageName);
    }

    /**
     * Returns the existing singleton if there is one; the arguments are then ignored, so a
     * different application id needs deInitialize first. The instance is still created when Play
     * Services is missing, only the flag records it.
     */
    public synchronized static ChromeCastManager initialize(Context yourActivityContext, String applicationId) {
        if (sInstance == null) {
            DebugLog.log(TAG+"New instance of ChromeCastManager is created");
            final int isAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(yourActivityContext);
            if (isAvailable != ConnectionResult.SUCCESS) {
                DebugLog.log(TAG+"Couldn't find the appropriate version of Goolge Play Services");
                SUPPORT_GOOGLE_PLAYSERVICE=false;
            }
            sInstance = new ChromeCastManager(yourActivityContext, applicationId);
        }
        return sInstance;
    }

    /**
     * Tears down in an order where each step can still use the client: stop the refresh loop, mark
     * the state idle, unregister the player's message callbacks while mApiClient exists, detach
     * this listener and the route callback, and only then disconnect and drop the client.
     */
    public synchronized static void deInitialize() {
        if (sInstance != null) {
            sInstance.cancelRefreshTimer();
            sInstance.clearMediaState();
            sInstance.detachMediaPlayer();
            sInstance.mMediaRouterCallback.setDeviceSelectionListener(null);
            if (sInstance.mMediaRouter != null)
                sInstance.mMediaRouter.removeCallback(sInstance.mMediaRouterCallback);
            if (sInstance.mApiClient != null) {
                sInstance.mApiClient.disconnect();
                sInstance.mApiClient = null;
            }
            sInstance = null;
        }
    }

    /**
     * Adds a MediaRouter.
     */
    public MenuItem addMediaRouterButton(Menu menu, int menuResourceId) {
        MenuItem mediaRouteMenuItem = menu.findItem(menuResourceId);
        final MediaRouteActionProvider mediaRouteActionProvider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(mediaRouteMenuItem);
        if (mediaRouteActionProvider != null) {
            // You can also attach other routers for receiving remote playback latter
            mediaRouteActionProvider.setRouteSelector(mMediaRouteSelector);
        }
        return mediaRouteMenuItem;
    }

    /**
     * Adds a MediaRouteButton.
     */
    @SuppressLint("NewApi")
    public MenuItem addCustomMediaRouterButton(Menu menu, int menuResourceId) {
        DebugLog.log(TAG+"addCustomMediaRouterButton");
        MenuItem mediaRouteMenuItem = menu.findItem(menuResourceId);
        MediaRouteButton mediaRouteButton = (MediaRouteButton) mediaRouteMenuItem.getActionView();
        if (mediaRouteButton != null) {
            // You can also attach other routers for receiving remote playback latter
            mediaRouteButton.setRouteSelector(mMediaRouteSelector);
        }
        return mediaRouteMenuItem;
    }

    /**
     * Scanning runs only while UI is visible: becoming visible resets the route counter kept in
     * CastMediaRouterCallback and re-adds the active-scan callback, and becoming hidden removes
     * it.
     */
    public void onUiVisibilityChanged(boolean visible) {
        if(visible){
            if(mMediaRouter!=null && mMediaRouterCallback!=null){
                DebugLog.log(TAG+"onUiVisibilityChanged() addCallback called");
                //Reset the counter.
                CastMediaRouterCallback.resetCount();
                mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback,MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
            }
        }else{
            if(mMediaRouter!=null) {
                DebugLog.log(TAG+"onUiVisibilityChanged() removeCallback called");
                mMediaRouter.removeCallback(mMediaRouterCallback);
            }
        }
    }

    /**
     * The context is used for strings, building the GoogleApiClient and, when it is an Activity,
     * showing dialogs, so it should be the current foreground Activity.
     */
    public void setContext(Context context){
        mContext=context;
    }

    public void clearContext(){
        mContext=null;
    }

    /**
     * Clears the context only when the caller passes the same instance that is stored, so an
     * Activity being destroyed cannot null out a newer one set later.
     */
    public void clearContext(Context context){
        if(mContext!=null)
            if(mContext==context)
                mContext=null;
    }

    public void setDeviceSelectedHandler(Handler deviceSelectedHandler){
        mDeviceSelectedHandler=deviceSelectedHandler;
    }

    public Handler getDeviceSelectedHandler(){
        return mDeviceSelectedHandler;
    }

    /**
     * Central state switch. A null device tears the session down and notifies
     * onDeviceDisconnected; a non-null device notifies onDeviceConnected and starts a new
     * GoogleApiClient connection, whose result arrives in ConnectionCallbacks or
     * ConnectionFailedListener.
     */
    private void setSelectedDevice(CastDevice device,boolean destroyOnDisconnect) {
        DebugLog.log(TAG+"setSelectedDevice()");
        if(device!=null)
            DebugLog.log(TAG+"------device name:"+device.getFriendlyName());
        mSelectedDevice = device;

        if (mSelectedDevice == null) {
            try {
                // Stopping must happen before the client is disconnected below, because
                // stopApplication needs a connected client and the stored session id.
                if (isConnected() && destroyOnDisconnect) {
                    DebugLog.log(TAG+"Calling stopApplication");
                    stopApplication();
                }
            } catch (IllegalStateException e) {
                DebugLog.log(TAG+"Failed to stop the application after disconnecting route" + e);
            } catch(Exception e){
                DebugLog.log(TAG+"Failed to stop the application after disconnecting route" + e);
            }
            SELECT_DEVICE_NAME="";
            // The player is detached while mApiClient still exists, since removing the message
            // callbacks uses that client.
            detachMediaPlayer();
            cancelRefreshTimer();

            if (mApiClient != null) {
                mApiClient.disconnect();
                mApiClient=null;
            }

            mAppMetadata=null;
            mSessionId = null;
            // Selecting the default route puts the MediaRouter back on the local device, so the
            // route UI no longer shows a Cast device as selected.
            if(mMediaRouter!=null)
                mMediaRouter.selectRoute(mMediaRouter.getDefaultRoute());

            synchronized (mMediaConsumers) {
                for(MediaCastListenerImpl listener:mMediaConsumers) {
                    try{
                        listener.onDeviceDisconnected();
                    } catch(Exception e) {
                        DebugLog.log(TAG+"onDeviceDisconnected(): Failed to inform" + e);
                    }
                }
            }
        } else {
            SELECT_DEVICE_NAME = mSelectedDevice.getFriendlyName();
            // A new device starts with the command gate open, so a request left waiting on the
            // previous device cannot block the new one.
            mOperationReady=true;
            synchronized (mMediaConsumers) {
                for(MediaCastListenerImpl listener:mMediaConsumers) {
                    try{
                        listener.onDeviceConnected(mSelectedDevice);
                    } catch(Exception e) {
                        DebugLog.log(TAG+"onDeviceConnected(): Failed to inform" + e);
                    }
                }
            }

            try {
                // The CastListener passed here receives volume, application status and disconnect
                // events for this device.
                Cast.CastOptions.Builder builder = Cast.CastOptions.builder(mSelectedDevice, mCastListener);
                builder.setVerboseLoggingEnabled(true);
                mApiClient = new GoogleApiClient.Builder(mContext)
                        .addApi(Cast.API,builder.build())
                        .addConnectionCallbacks(mConnectionCallbacks)
                        .addOnConnectionFailedListener(mConnectionFailedListener)
                        .build();
                // Connection is asynchronous; nothing is launched until onConnected runs.
                mApiClient.connect();
            } catch (IllegalStateException e) {
                DebugLog.log(TAG+"error while creating a device controller e:"+e);
                showErrorDialog(mContext.getString(R.string.error_app_launch_failed), STATUS_FAILURE, OPERATION_APPLICATION_CONNECTION);
            }
        }
    }

    @Override
    public void onDeviceSelected(CastDevice device) {
        DebugLog.log(TAG+"onDeviceSelected()");
        if(device!=null && mDeviceSelectedHandler !=null) {
            mDeviceSelectedHandler.sendEmptyMessage(0);
        }
        setSelectedDevice(device, mDestroyOnDisconnect);
    }

    @Override
    public void onCastDeviceDetected(MediaRouter.RouteInfo route,int routerCount) {
        DebugLog.log(TAG+"onCastDeviceDetected()");
        synchronized (mMediaConsumers) {
            for(MediaCastListenerImpl listener:mMediaConsumers) {
                try{
                    listener.onMediaRouterCount(routerCount);
                } catch(Exception e) {
                    DebugLog.log(TAG+"onMediaRouterCount(): Failed to inform" + e);
                }
            }
        }
    }

    /**
     * Creates the RemoteMediaPlayer and registers it on the Cast channel. It returns early when a
     * player exists, so repeated launch or reconnect results do not register twice.
     */
    private void attachMediaPlayer() {
        DebugLog.log(TAG+"attachMediaPlayer()");
        if (mRemoteMediaPlayer != null) {
            return;
        }
        mRemoteMediaPlayer = new RemoteMediaPlayer();
        mRemoteMediaPlayer.setOnStatusUpdatedListener(new RemoteMediaPlayer.OnStatusUpdatedListener() {
            @Override
            public void onStatusUpdated() {
                DebugLog.log(TAG+"MediaControlChannel.onStatusUpdated()");
                // The callback can arrive after detachMediaPlayer has set the field to null.
                if(mRemoteMediaPlayer==null)
                    return;
                MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();
                if(mediaStatus!=null) {
                    DebugLog.log(TAG+"MediaControlChannel status:" + mediaStatus.getPlayerState());
                    DebugLog.log(TAG+"MediaControlChannel idle reason:" + mediaStatus.getIdleReason());
                }
                // Every status push first refreshes mPlaybackState and the listeners, then checks
                // for the end of playback.
                onRemoteMediaPlayerStatusUpdated();
                if (mediaStatus != null) {
                    // End of playback is reported only when the receiver is idle because the media
                    // finished and some duration was known, so an idle state before anything was
                    // loaded does not fire onMediaPlayEnd.
                    if ((mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE)
                            && (mMediaTotalDuration!=0 || getMediaDuration()!=0)
                            && (mediaStatus.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED)) {
                        clearMediaState();
                        cancelRefreshTimer();
                        synchronized (mMediaConsumers) {
                            for(MediaCastListenerImpl listener:mMediaConsumers) {
                                try{
                                    listener.onMediaPlayEnd();
                                } catch(Exception e) {
                                    DebugLog.log(TAG+"onMediaPlayEnd(): Failed to inform" + e);
                                }
                            }
                        }
                    }
                }
            }
        });

        mRemoteMediaPlayer.setOnMetadataUpdatedListener(new RemoteMediaPlayer.OnMetadataUpdatedListener() {
            @Override
            public void onMetadataUpdated() {
                DebugLog.log(TAG+"MediaControlChannel.onMetadataUpdated");
            }
        });

        try {
            // Routes receiver messages on the player's namespace to the player; this needs
            // mApiClient connected, and the exceptions are only logged, leaving the player created
            // but unregistered.
            Cast.CastApi.setMessageReceivedCallbacks(mApiClient,mRemoteMediaPlayer.getNamespace(),mRemoteMediaPlayer);
        } catch (java.io.IOException e) {
            DebugLog.log(TAG+"Exception while launching application e:"+e);
        } catch(NullPointerException e){
            DebugLog.log(TAG+"error null pointer:"+e);
        } catch (IllegalStateException e){
            DebugLog.log(TAG+"error requesting status"+e);
        }
    }

    /**
     * Unregisters the player's namespace if a player exists and always clears the field, so
     * attachMediaPlayer will build a new one next time.
     */
    private void detachMediaPlayer() {
        if (mRemoteMediaPlayer != null && Cast.CastApi!= null) {
            try {
                Cast.CastApi.removeMessageReceivedCallbacks(mApiClient,mRemoteMediaPlayer.getNamespace());
            } catch (IOException e) {
                DebugLog.log(TAG+"Exception while detaching media player e:"+e);
            }
        }
        mRemoteMediaPlayer = null;
    }

    /**
     * Asks the receiver to launch this application id; the result, success or failure, is handled
     * by ApplicationConnectionResultCallback.
     */
    private void launchApp() {
        DebugLog.log(TAG+"onLaunchAppClicked()");
        if (!isConnected()) {
            DebugLog.log(TAG+"launchApp() client is not connect");
            return;
        }

        try {
            Cast.CastApi.launchApplication(mApiClient, mApplicationId)
                    .setResultCallback(new ApplicationConnectionResultCallback("LaunchApp"));
        } catch (IllegalStateException e) {
            DebugLog.logE(TAG + "Problem occurred with media during loading e:" + e);
        } catch(NullPointerException e){
            DebugLog.log(TAG+"error null pointer:"+e);
        } catch (Exception e) {
            DebugLog.logE(TAG + "Problem opening media during loading e:" + e);
        }
    }

    /**
     * Stops the receiver session named by mSessionId. Success is only logged; a failed Status is
     * reported to listeners with its status code.
     */
    public void stopApplication() {
        DebugLog.log(TAG+"stopApplication()");
        if (!isConnected()) {
            DebugLog.log(TAG+"stopApplication() client is not connect");
            return;
        }

        try {
            Cast.CastApi.stopApplication(mApiClient, mSessionId)
                    .setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            if (!status.isSuccess()) {
                                DebugLog.log(TAG + "stopApplication -> onResult: stopping application failed");
                                synchronized (mMediaConsumers) {
                                    for (MediaCastListenerImpl listener : mMediaConsumers) {
                                        try {
                                            listener.onApplicationStopFailed(status.getStatusCode());
                                        } catch (Exception e) {
                                            DebugLog.log(TAG + "onApplicationStopFailed(): Failed to inform" + e);
                                        }
                                    }
                                }
                            } else {
                                DebugLog.log(TAG + "stopApplication -> onResult Stopped application successfully");
                            }
                        }
                    });
        } catch (IllegalStateException e) {
            DebugLog.logE(TAG + "Problem occurred with media during loading e:" + e);
        } catch(NullPointerException e){
            DebugLog.log(TAG+"error null pointer:"+e);
        } catch(Exception e){
            DebugLog.logE(TAG+"Problem opening media during loading e:"+e);
        }
    }

    /**
     * Asks the receiver for its media status. A successful reply tells listeners through
     * onRemoteMediaInvoke; the status itself arrives through the player's status listener.
     */
    private void requestMediaStatus(){
        DebugLog.log(TAG+"requestMediaStatus()");
        if(mRemoteMediaPlayer==null){
            DebugLog.log(TAG+"requestMediaStatus() mRemoteMediaPlayer == null");
            return;
        }

        try{
            mRemoteMediaPlayer.requestStatus(mApiClient).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>(){
                @Override
                public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                    DebugLog.log(TAG+"requestStatus onResult()");
                    Status status = result.getStatus();
                    if (!status.isSuccess()) {
                        DebugLog.log(TAG+"Unable to request status: " + status.getStatusCode());
                    } else {
                        synchronized (mMediaConsumers) {
                            for (MediaCastListenerImpl listener : mMediaConsumers) {
                                try {
                                    listener.onRemoteMediaInvoke();
                                } catch(Exception e) {
                                    DebugLog.log(TAG+"onRemoteMediaInvoke(): Failed to inform" + e);
                                }
                            }
                        }
                    }
                }
            });
        } catch (IllegalStateException e) {
            DebugLog.logE(TAG+"Problem occurred with media during loading e:"+e);
            showErrorDialog(mContext.getString(R.string.failed_status_request), STATUS_FAILURE, OPERATION_SYNC_MEDIA_STATUS);
        } catch(NullPointerException e){
            DebugLog.log(TAG+"error null pointer:"+e);
        } catch(Exception e){
            DebugLog.logE(TAG+"Problem opening media during loading e:"+e);
        }
    }

    /**
     * Marks playback as idle rather than none, so isRemoteMovieIdle reports true while connected.
     */
    public void clearMediaState() {
        mPlaybackState=PLAYER_STATE_IDLE;
    }

    /**
     * Returns true only when the load request was actually sent. On success mOperationReady stays
     * false until a status update with a non-idle state, or an error, reopens it, so a second load
     * in between is ignored and returns false.
     */
    public boolean loadMedia(boolean autoPlay,long startPosition) {
        // First, check if we're actually connected to a receiver.
        DebugLog.log(TAG+"loadMedia()");
        if (!isConnected()) {
            DebugLog.log(TAG+"loadMedia() client is not connect");
            return false;
        }

        // The position is clamped, for example -500 becomes 0, before it is sent.
        if (startPosition < 0) {
            DebugLog.log(TAG + "Set position with negative value would cause remote player act abnormally, reset to zero!");
            startPosition = 0;
        }

        // Both a built MediaInfo (setPlayMediaContent) and an attached player (after a successful
        // launch) are required.
        if (mSelectedMedia == null || mRemoteMediaPlayer == null) {
            DebugLog.log(TAG + "Trying to play a video with no active media session");
            showErrorDialog(mContext.getString(R.string.failed_to_load), STATUS_FAILURE, OPERATION_LOAD);
            return false;
        }
        DebugLog.log(TAG+"loadMedia start to load id:"+mSelectedMedia.getContentId());
        if(mOperationReady) {
            mOperationReady=false;

            try {
                mRemoteMediaPlayer.load(mApiClient, mSelectedMedia, autoPlay, startPosition).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                    @Override
                    public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                        Status status = result.getStatus();
                        if (!status.isSuccess()) {
                            String errorString = mContext.getString(R.string.failed_to_load);
                            DebugLog.log(TAG + errorString + " failed: " + status.getStatusCode());
                            showErrorDialog(errorString, status.getStatusCode(), OPERATION_LOAD);
                        }
                    }
                });
                // Success here only means the request was queued; a later failure arrives in the
                // result callback and is reported through showErrorDialog.
                return true;
            } catch (IllegalStateException e) {
                DebugLog.logE(TAG + "Problem occurred with media during loading e:" + e);
                showErrorDialog(mContext.getString(R.string.failed_to_load), STATUS_FAILURE, OPERATION_LOAD);
            } catch (Exception e) {
                DebugLog.logE(TAG + "Problem opening media during loading e:" + e);
                showErrorDialog(mContext.getString(R.string.failed_to_load), STATUS_FAILURE, OPERATION_LOAD);
            }
        }else{
            DebugLog.log(TAG+"loadMedia command is processing, wait for status update callback.");
        }
        return false;
    }

    /**
     * Resumes playback. The request is skipped when the receiver already reports playing, and the
     * result callback reopens the gate whatever the result.
     */
    public void play() {
        DebugLog.log(TAG+"play()");
        if (!isConnected()) {
            DebugLog.log(TAG+"Trying to play a content but client is not connect");
            return;
        } else if (mRemoteMediaPlayer == null) {
            DebugLog.log(TAG+"Trying to play a video with no active media session");
            showErrorDialog(mContext.getString(R.string.mediaop_play), STATUS_FAILURE, OPERATION_PLAY);
            return;
        }
        if(mRemoteMediaPlayer.getMediaStatus()!=null && mRemoteMediaPlayer.getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING)
            return;
        if(mOperationReady) {
            mOperationReady=false;
            try {
                mRemoteMediaPlayer.play(mApiClient).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                    @Override
                    public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                        DebugLog.log(TAG + "play() onResult");
                        Status status = result.getStatus();
                        if (!status.isSuccess()) {
                            String errorString = mContext.getString(R.string.mediaop_play);
                            DebugLog.log(TAG + errorString + " failed: " + status.getStatusCode());
                            showErrorDialog(errorString, status.getStatusCode(), OPERATION_PLAY);
                        }
                        mOperationReady=true;
                    }
                });
            } catch (IllegalStateException e) {
                showErrorDialog(mContext.getString(R.string.mediaop_play), STATUS_FAILURE, OPERATION_PLAY);
            } catch(Exception e){
                showErrorDialog(mContext.getString(R.string.mediaop_play), STATUS_FAILURE, OPERATION_PLAY);
            }
        }else{
            DebugLog.log(TAG+"Play command is processing, wait for status update callback.");
        }
    }

    /**
     * Pauses playback; skipped when the receiver already reports paused. On success the result
     * callback leaves the gate closed, so it reopens through the next status update or an error.
     */
    public void pause() {
        DebugLog.log(TAG+"pause()");
        if (!isConnected()) {
            DebugLog.log(TAG+"Trying to pause a content but client is not connect");
            return;
        } else if (mRemoteMediaPlayer == null) {
            DebugLog.log(TAG+"Trying to pause a video with no active media session");
            showErrorDialog(mContext.getString(R.string.mediaop_pause), STATUS_FAILURE, OPERATION_PAUSE);
            return;
        }

        if(mRemoteMediaPlayer.getMediaStatus()!=null && mRemoteMediaPlayer.getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED)
            return;
        DebugLog.log(TAG+"pause() befiore mOperationReady:"+mOperationReady);
        if(mOperationReady) {
            mOperationReady = false;
            try {
                mRemoteMediaPlayer.pause(mApiClient).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                    @Override
                    public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                        DebugLog.log(TAG + "pause() onResult");
                        Status status = result.getStatus();
                        if (!status.isSuccess()) {
                            String errorString = mContext.getString(R.string.mediaop_pause);
                            DebugLog.log(TAG + errorString + " failed: " + status.getStatusCode());
                            showErrorDialog(errorString, status.getStatusCode(), OPERATION_PAUSE);
                        }
                    }
                });
            } catch (IllegalStateException e) {
                showErrorDialog(mContext.getString(R.string.mediaop_pause), STATUS_FAILURE, OPERATION_PAUSE);
            } catch (Exception e) {
                showErrorDialog(mContext.getString(R.string.mediaop_pause), STATUS_FAILURE, OPERATION_PAUSE);
            }
        }else{
            DebugLog.log(TAG+"Pause command is processing, wait for status update callback.");
        }
    }

    /**
     * Stops playback on the receiver; the result callback reopens the gate whether it succeeded or
     * not, and failures are reported with the receiver's status code.
     */
    public void stop() {
        DebugLog.log(TAG+"stop()");
        if (!isConnected()) {
            DebugLog.log(TAG+"Trying to stop a content but client is not connect");
            return;
        } else if (mRemoteMediaPlayer == null) {
            DebugLog.logE(TAG + "Trying to stop a video with no active media session");
            showErrorDialog(mContext.getString(R.string.mediaop_stop), STATUS_FAILURE, OPERATION_STOP);
            return;
        }
        if(mOperationReady) {
            mOperationReady = false;

            try {
                mRemoteMediaPlayer.stop(mApiClient).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                    @Override
                    public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                        Status status = result.getStatus();
                        if (!status.isSuccess()) {
                            String errorString = mContext.getString(R.string.mediaop_stop);
                            DebugLog.log(TAG + errorString + " failed: " + status.getStatusCode());
                            showErrorDialog(errorString, status.getStatusCode(), OPERATION_STOP);
                        }
                        mOperationReady = true;
                    }
                });
            } catch (IllegalStateException e) {
                showErrorDialog(mContext.getString(R.string.mediaop_stop), STATUS_FAILURE, OPERATION_STOP);
            } catch (Exception e) {
                showErrorDialog(mContext.getString(R.string.mediaop_stop), STATUS_FAILURE, OPERATION_STOP);
            }
        }else{
            DebugLog.log(TAG+"Stop command is processing, wait for status update callback.");
        }
    }

    /**
     * Seeks to the position in milliseconds and asks the receiver to resume playing there. On
     * success the gate stays closed until a status update reopens it.
     */
    public void seekAndPlay(long msec) {
        DebugLog.log(TAG+"seekAndPlay attempting to seek media");
        if (!isConnected()) {
            DebugLog.log(TAG+"Trying to seek And Play a content but client is not connect");
            return;
        } else if (mRemoteMediaPlayer == null) {
            DebugLog.log(TAG+"Trying to seekAndPlay a video with no active media session");
            showErrorDialog(mContext.getString(R.string.mediaop_seek), STATUS_FAILURE, OPERATION_SEEK);
            return;
        }
        if(mOperationReady) {
            mOperationReady = false;

            try {
                mRemoteMediaPlayer.seek(mApiClient, msec, RemoteMediaPlayer.RESUME_STATE_PLAY).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                    @Override
                    public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                        Status status = result.getStatus();
                        if (!status.isSuccess()) {
                            String errorString = mContext.getString(R.string.mediaop_seek);
                            DebugLog.log(TAG + errorString + " failed: " + status.getStatusCode());
                            showErrorDialog(errorString, status.getStatusCode(), OPERATION_SEEK);
                        }
                    }
                });
            } catch (IllegalStateException e) {
                showErrorDialog(mContext.getString(R.string.mediaop_seek), STATUS_FAILURE, OPERATION_SEEK);
            } catch (Exception e) {
                showErrorDialog(mContext.getString(R.string.mediaop_seek), STATUS_FAILURE, OPERATION_SEEK);
            }
        }else{
            DebugLog.log(TAG+"seekAndPlay command is processing, wait for status update callback.");
        }
    }

    /**
     * Seeks to the position in milliseconds while keeping the current play or pause state. Unlike
     * seekAndPlay, a missing player returns quietly without an error to listeners.
     */
    public void seek(long msec) {
        DebugLog.log(TAG+"seek attempting to seek media");
        if (!isConnected()) {
            DebugLog.log(TAG+"Trying to seek a content but client is not connect");
            return;
        } else if (mRemoteMediaPlayer == null) {
            DebugLog.log(TAG+"Trying to seek a video with no active media session");
            return;
        }
        if(mOperationReady) {
            mOperationReady = false;

            try {
                mRemoteMediaPlayer.seek(mApiClient, msec, RemoteMediaPlayer.RESUME_STATE_UNCHANGED).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                    @Override
                    public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                        Status status = result.getStatus();
                        if (!status.isSuccess()) {
                            String errorString = mContext.getString(R.string.mediaop_seek);
                            DebugLog.log(TAG + errorString + " failed: " + status.getStatusCode());
                            showErrorDialog(errorString, status.getStatusCode(), OPERATION_SEEK);
                        }
                    }
                });
            } catch (IllegalStateException e) {
                showErrorDialog(mContext.getString(R.string.mediaop_seek), STATUS_FAILURE, OPERATION_SEEK);
            } catch (Exception e) {
                showErrorDialog(mContext.getString(R.string.mediaop_seek), STATUS_FAILURE, OPERATION_SEEK);
            }
        }else{
            DebugLog.log(TAG+"seek command is processing, wait for status update callback.");
        }
    }

    /**
     * Seeks to the stream duration reported by the player, which gives 0 when not connected or no
     * player exists. The result callback reopens the gate for any result and no error is reported.
     */
    public void seekToEnd() {
        DebugLog.log(TAG+"seek attempting to seek media");
        if (!isConnected()) {
            DebugLog.log(TAG+"Trying to seek a content but client is not connect");
            return;
        } else if (mRemoteMediaPlayer == null) {
            DebugLog.log(TAG+"Trying to seek a video with no active media session");
            return;
        }
        if(mOperationReady) {
            mOperationReady = false;

            try {
                mRemoteMediaPlayer.seek(mApiClient, getMediaDuration(), RemoteMediaPlayer.RESUME_STATE_UNCHANGED).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                    @Override
                    public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                        mOperationReady = true;
                    }
                });
            } catch (Exception e) {
            }
        }else{
            DebugLog.log(TAG+"seek command is processing, wait for status update callback.");
        }
    }

    /**
     * Takes volume on a 0 to 100 scale and sends it on the 0.0 to 1.0 scale the Cast API uses; for
     * example 40 becomes 0.4.
     */
    public void setVolume(double volume){
        DebugLog.log(TAG+"setVolume() volume:"+volume);
        if (!isConnected()) {
            DebugLog.log(TAG+"Trying to setVolume but client is not connect");
            return;
        }

        try{
            Cast.CastApi.setVolume(mApiClient,volume/100);
        } catch(IOException e) {
            DebugLog.logE(TAG + "Unable to change volume e:" + e);
        } catch (IllegalStateException e) {
            showErrorDialog(e.getMessage(), STATUS_FAILURE, OPERATION_VOLUME);
        }
    }

    /**
     * Converts the device volume back to the 0 to 100 scale, for example 0.25 becomes 25.0;
     * returns 0 when not connected.
     */
    public final double getDeviceVolume() {
        if(!isConnected())
            return 0;
        return Cast.CastApi.getVolume(mApiClient)*100;
    }

    /**
     * Pushes position and duration to listeners, both cast to int milliseconds. Nothing is sent
     * while buffering, when not connected, or when the duration is 0 or less.
     */
    private void refreshSeekBarStatus(){
        if(mPlaybackState==PLAYER_STATE_BUFFERING)
            return;
        if (!isConnected()) {
            return;
        }
        int mediaDuration= (int)getMediaDuration();
        if(mediaDuration>0) {
            try {
                int streamPosition=(int)getCurrentMediaPosition();
                synchronized (mMediaConsumers) {
                    for(MediaCastListenerImpl listener:mMediaConsumers) {
                        try{
                            listener.updateSeekbar(streamPosition, mediaDuration);
                        } catch(Exception e) {
                            DebugLog.log(TAG+"updateSeekbar(): Failed to inform" + e);
                        }
                    }
                }
            }catch(Exception e){
                DebugLog.log(TAG+"Failed to get current media position e:"+e);
            }
        }
    }

    /**
     * Called by the refresh loop; maps the receiver state into mPlaybackState and tells listeners.
     * States outside the four handled cases leave mPlaybackState unchanged but are still reported.
     */
    private void updatePlayerStatus() {
        if(!checkRemoteMediaPlayerAvailable())
            return;

        if (mSelectedMedia == null) {
            DebugLog.log(TAG+"media content is null, so will not proceed");
            return;
        }
        // The last status cached by the player is read here; no network request is made.
        MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();
        if(mediaStatus==null){
            DebugLog.log(TAG+"mediaStatus is null, so will not proceed");
            return;
        }

        switch (mediaStatus.getPlayerState()) {
            case MediaStatus.PLAYER_STATE_IDLE:
                if(mPlaybackState!=PLAYER_STATE_IDLE) {
                    mPlaybackState = PLAYER_STATE_IDLE;
                }
                break;
            case MediaStatus.PLAYER_STATE_PLAYING:
                if(mPlaybackState!=PLAYER_STATE_PLAYING) {
                    mPlaybackState = PLAYER_STATE_PLAYING;
                }
                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
                if(mPlaybackState!=PLAYER_STATE_PAUSED) {
                    mPlaybackState = PLAYER_STATE_PAUSED;
                }
                break;
            case MediaStatus.PLAYER_STATE_BUFFERING:
                if(mPlaybackState!=PLAYER_STATE_BUFFERING) {
                    mPlaybackState = PLAYER_STATE_BUFFERING;
                }
                break;
            default:
                break;
        }
        synchronized (mMediaConsumers) {
            for(MediaCastListenerImpl listener:mMediaConsumers) {
                try{
                    listener.updateMediaStatus(mPlaybackState);
                } catch(Exception e) {
                    DebugLog.log(TAG+"updateMediaStatus(): Failed to inform" + e);
                }
            }
        }
    }

    /**
     * Runs for each status push. It stores the receiver state, reopens the command gate when
     * appropriate, tells listeners, and then reports whether the content changed.
     */
    private void onRemoteMediaPlayerStatusUpdated() {
        DebugLog.log(TAG+"onRemoteMediaPlayerStatusUpdated() reached");
        if (mApiClient == null) {
            DebugLog.log(TAG+"mApiClient is null, so will not proceed");
            return;
        }

        if (mRemoteMediaPlayer == null) {
            DebugLog.log(TAG+"RemoteMediaPlayer is null, so will not proceed");
            return;
        }

        if (mRemoteMediaPlayer.getMediaStatus() == null) {
            DebugLog.log(TAG+"RemoteMediaPlayer.getMediaStatus() is null, so will not proceed");
            // No status means no media session on the receiver, so the state drops to NONE rather
            // than IDLE.
            mPlaybackState = PLAYER_STATE_NONE;
            return; // No status
        }
        mPlaybackState = mRemoteMediaPlayer.getMediaStatus().getPlayerState();
        // An idle state normally means a load is still in progress, so the gate stays closed;
        // images are the exception because a displayed image can report idle and would otherwise
        // block every later command.
        if(mPlaybackState!=PLAYER_STATE_IDLE || (mCurrentCastMeidaItem!=null && mCurrentCastMeidaItem.getMimeType().startsWith("image/"))){
            mOperationReady=true;
        }

        synchronized (mMediaConsumers) {
            for(MediaCastListenerImpl listener:mMediaConsumers) {
                try{
                    listener.onRemoteMediaPlayerStatusUpdated(mPlaybackState);
                } catch(Exception e) {
                    DebugLog.log(TAG+"onRemoteMediaPlayerStatusUpdated(): Failed to inform" + e);
                }
            }
        }

        onRemoteMediaPlayerMetadataUpdated();
    }

    /**
     * Computes the content-change code once and passes the same value to every listener.
     */
    private void onRemoteMediaPlayerMetadataUpdated() {
        DebugLog.log(TAG+"onRemoteMediaPlayerMetadataUpdated() reached");
        int contentState=isContentChanged();
        synchronized (mMediaConsumers) {
            for(MediaCastListenerImpl listener:mMediaConsumers) {
                try{
                    listener.onRemoteMediaPlayerMetadataUpdated(contentState);
                } catch(Exception e) {
                    DebugLog.log(TAG+"onRemoteMediaPlayerMetadataUpdated(): Failed to inform" + e);
                }
            }
        }
    }

    /**
     * Compares local and receiver media by content id, then package name, then uniqueID. Missing
     * fields stay as empty strings. Example: local id "a", remote id "b" from the same package
     * with the same uniqueID gives CONTENT_CHANGE_BY_OWNER_APP; if the remote package differs it
     * gives CONTENT_CHANGE_BY_OTHER_APP.
     */
    private int isContentChanged(){
        String locaContentID="";
        String remoteContentID="";

        String localCastUniqueID="";
        String remoteCastUniqueID="";

        String localCastAppPackageName="";
        String remoteCastAppPackageName="";
        if(mSelectedMedia!=null) {
            locaContentID=mSelectedMedia.getContentId();
            DebugLog.log(TAG + "onMetadataUpdated local media contentId:" + locaContentID);
            if(mSelectedMedia.getMetadata()!=null){
                DebugLog.log(TAG + "onMetadataUpdated local media title:" + mSelectedMedia.getMetadata().getString(MediaMetadata.KEY_TITLE));
                localCastUniqueID=mSelectedMedia.getMetadata().getString("uniqueID");
                DebugLog.log(TAG + "onMetadataUpdated local media uniqueID:" + localCastUniqueID);
                localCastAppPackageName=mSelectedMedia.getMetadata().getString("appPackageName");
                DebugLog.log(TAG+"onMetadataUpdated local media appPackageName:"+localCastAppPackageName);
            }
        }
        MediaInfo remoteMediaInfo=getRemoteMediaInformation();
        if(remoteMediaInfo!=null){
            remoteContentID=remoteMediaInfo.getContentId();
            MediaMetadata remoteMediaMetadata=remoteMediaInfo.getMetadata();
            DebugLog.log(TAG+"onMetadataUpdated remote media contentId:"+remoteContentID);
            if(remoteMediaMetadata!=null) {
                DebugLog.log(TAG + "onMetadataUpdated remote media title:" + remoteMediaMetadata.getString(MediaMetadata.KEY_TITLE));
                remoteCastUniqueID=remoteMediaMetadata.getString("uniqueID");
                DebugLog.log(TAG + "onMetadataUpdated remote media uniqueID:" + remoteCastUniqueID);
                remoteCastAppPackageName=remoteMediaMetadata.getString("appPackageName");
                DebugLog.log(TAG+"onMetadataUpdated remote media appPackageName:"+remoteCastAppPackageName);
            }
        }

        // Equal content ids, or an empty remote id when nothing is playing or no player is
        // attached, both count as no change.
        if(!locaContentID.equals(remoteContentID)) {
            if(remoteContentID.length()>0){
                if(!localCastAppPackageName.equals(remoteCastAppPackageName)){
                    return CONTENT_CHANGE_BY_OTHER_APP;
                }else{
                    if(!localCastUniqueID.equals(remoteCastUniqueID)){
                        return CONTENT_CHANGE_BY_OWNER_APP_AND_DIFF_DEVICE;
                    }else{
                        return CONTENT_CHANGE_BY_OWNER_APP;
                    }
                }
            }
        }
        return CONTENT_CHANGE_NONE;
    }

    /**
     * Connected means the GoogleApiClient exists and is connected; the receiver application may
     * still not be launched, see isApplicationConnected.
     */
    public boolean isConnected(){
        if(mApiClient!=null && mApiClient.isConnected())
            return true;
        return false;
    }

    public boolean isConnecting(){
        if(mApiClient!=null && mApiClient.isConnecting())
            return true;
        return false;
    }

    /**
     * True once a launch result succeeded and until the session is cleared by disconnection or an
     * app-no-longer-running reconnect.
     */
    public boolean isApplicationConnected(){
        if(mAppMetadata!=null)
            return true;
        return false;
    }

    /**
     * Unlike a route deselection, this always stops the receiver application before disconnecting,
     * whatever setStopOnDisconnect chose. It does nothing when not connected.
     */
    public void disconnect() {
        if (isConnected()) {
            setSelectedDevice(null,true);
        }
    }

    private boolean checkRemoteMediaPlayerAvailable(){
        if(mRemoteMediaPlayer!=null){
            return true;
        }
        return false;
    }

    public final int getPlayerState() {
        return mPlaybackState;
    }

    /**
     * Any pending run is removed first, so calling this repeatedly keeps a single one-second loop
     * rather than stacking several.
     */
    public void startRefreshTimer() {
        cancelRefreshTimer();
        mHandler.postDelayed(mRefreshRunnable, REFRESH_INTERVAL_MS);
    }

    public void cancelRefreshTimer() {
        // removeCallbacksAndMessages(null) removes everything queued on mHandler, including
        // Runnables posted by the connection callbacks that have not run yet.
        mHandler.removeCallbacks(mRefreshRunnable);
        mHandler.removeCallbacksAndMessages(null);
    }

    public String getConnectDeviceName(){
        return SELECT_DEVICE_NAME;
    }

    /**
     * Each run refreshes state and the seek bar, then reschedules itself, so the loop continues
     * every second until cancelRefreshTimer is called.
     */
    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            updatePlayerStatus();

            if (!mSeeking)
                refreshSeekBarStatus();

            startRefreshTimer();
        }
    };

    public final void setStopOnDisconnect(boolean stopOnDisconnect){
        mDestroyOnDisconnect=stopOnDisconnect;
    }

    /**
     * Builds the MediaInfo that the next loadMedia sends, embedding this device's id and package
     * name so isContentChanged can later recognise it; nothing is sent to the receiver here.
     */
    public void setPlayMediaContent(CastMediaItem castMeidaItem,int contentType){
        mCurrentCastMeidaItem=castMeidaItem;
        mSelectedMedia=CastUtils.buildMediaInfo(mContext, mCurrentCastMeidaItem, contentType, mUniqueId , mAppPackageName);
    }

    /**
     * Stored only as a hint for the end-of-playback check; the seek bar uses the receiver's
     * duration instead.
     */
    public void setMediaDuration(long duration){
        mMediaTotalDuration=duration;
    }

    public void setStreamingTime(long streamingTime){
        mStreamingTime=streamingTime;
    }

    /**
     * Stream duration in milliseconds as reported by the player, or 0 when not connected or no
     * player is attached.
     */
    public long getMediaDuration(){

        if(!isConnected())
            return 0;

        if(!checkRemoteMediaPlayerAvailable())
            return 0;

        return mRemoteMediaPlayer.getStreamDuration();
    }

    /**
     * Position estimated by the player from its last status and the elapsed time, so it moves
     * between status pushes; 0 when not connected or no player exists.
     */
    public long getCurrentMediaPosition(){
        if(!isConnected())
            return 0;

        if(!checkRemoteMediaPlayerAvailable())
            return 0;

        return mRemoteMediaPlayer.getApproximateStreamPosition();
    }

    /**
     * MediaInfo the receiver reports as loaded, or null when there is no connection or player.
     */
    public MediaInfo getRemoteMediaInformation(){

        if(!isConnected())
            return null;

        if(!checkRemoteMediaPlayerAvailable())
            return null;

        return mRemoteMediaPlayer.getMediaInfo();
    }

    /**
     * Reads the locally stored state, so it can lag the receiver by up to one refresh interval or
     * status push.
     */
    public boolean isRemoteMoviePlaying(){
        if(!isConnected())
            return false;
        if(mPlaybackState==PLAYER_STATE_PLAYING)
            return true;
        return false;
    }

    public boolean isRemoteMovieIdle(){
        if(!isConnected())
            return false;
        if(mPlaybackState==PLAYER_STATE_IDLE)
            return true;
        return false;
    }

    public final RemoteMediaPlayer getRemoteMediaPlayer() {
        return mRemoteMediaPlayer;
    }

    /**
     * Both callbacks post their work to the main thread so it runs in order with the refresh loop
     * and the media player listeners.
     */
    private class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {

        @Override
        public void onConnected(Bundle connectionHint) {
            DebugLog.log(TAG+"ConnectionCallbacks.onConnected");
            mHandler.post(new Runnable(){
                @Override
                public void run(){

                    // A client that exists but is no longer connected means the connection dropped
                    // before the posted work ran; a null client falls through and the calls below
                    // end in the logged exceptions.
                    if (mApiClient != null && !mApiClient.isConnected()) {
                        return;
                    }

                    if (Cast.CastApi == null) {
                        return;
                    }

                    try {
                        // Every connection, including a reconnect, requests device status and
                        // tries to launch the receiver application; launchApp's result reattaches
                        // the player.
                        Cast.CastApi.requestStatus(mApiClient);
                        launchApp();
                    } catch (IOException e) {
                        DebugLog.log(TAG+"error requesting status:"+e);
                    } catch(NullPointerException e){
                        DebugLog.log(TAG+"error null pointer:"+e);
                    } catch (IllegalStateException e){
                        DebugLog.log(TAG+"error requesting status"+e);
                    }

                    // After a suspension the receiver may have ended the app while the phone was
                    // away; that case clears the session and state, otherwise the player is
                    // reattached, status is fetched and the refresh loop restarts.
                    if (mWaitingForReconnect) {
                        mWaitingForReconnect = false;
                        if ((connectionHint != null)
                            && connectionHint.getBoolean(Cast.EXTRA_APP_NO_LONGER_RUNNING)) {
                            DebugLog.log(TAG+"App is no longer running");
                            detachMediaPlayer();
                            mAppMetadata=null;
                            clearMediaState();
                            cancelRefreshTimer();
                        } else {
                            // re-create the custom message channel
                            attachMediaPlayer();
                            requestMediaStatus();
                            startRefreshTimer();
                        }
                    }
                }
            });
        }

        @Override
        public void onConnectionSuspended(int cause) {
            DebugLog.log(TAG+"ConnectionCallbacks.onConnectionSuspended");
            mHandler.post(new Runnable(){
                @Override
                public void run(){
                    mWaitingForReconnect = true;
                    mHandler.removeCallbacks(mRefreshRunnable);
                    detachMediaPlayer();
                }
            });
        }
    }

    /**
     * A connection failure clears the playback state and stops the refresh loop in both branches;
     * only the remedy shown to the user differs.
     */
    private class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            DebugLog.log(TAG+"onConnectionFailed");
            // An outdated Play Services needs the system's update dialog, which needs an Activity;
            // 1 is the request code the Activity receives when that dialog returns a result.
            if(result.getErrorCode()== ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED){
                clearMediaState();
                cancelRefreshTimer();
                if (mContext instanceof Activity ) {
                    Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog((Activity) mContext, result.getErrorCode(), 1);
                    errorDialog.show();
                }
                else
                    DebugLog.log("onConnectionFailed - mContext is null or not Activity");
            }else{
                // Other failures are reported on the main thread through showErrorDialog, with an
                // empty message when no context is set.
                mHandler.post(new Runnable(){
                    @Override
                    public void run(){
                        clearMediaState();
                        cancelRefreshTimer();
                        showErrorDialog(mContext != null ? mContext.getString(R.string.error_no_device_connection) : "", STATUS_FAILURE, OPERATION_CHROMECAST_CONNECTION);
                    }
                });
            }
        }
    }

    /**
     * Device-level events from the Cast API for the connected client, passed to the listeners.
     */
    private class CastListener extends Cast.Listener {

        @Override
        public void onVolumeChanged() {
            // The new volume is read back on the 0 to 100 scale, or 0 if the client is already
            // disconnected.
            double newVolume = getDeviceVolume();
            DebugLog.log(TAG+"onVolumeChanged() volume:"+newVolume);

            synchronized (mMediaConsumers) {
                for(MediaCastListenerImpl listener:mMediaConsumers) {
                    try{
                        listener.onVolumeChanged(newVolume);
                    } catch(Exception e) {
                        DebugLog.log(TAG+"onVolumeChanged(): Failed to inform" + e);
                    }
                }
            }
        }

        @Override
        public void onApplicationStatusChanged() {
            DebugLog.log(TAG+"onApplicationStatusChanged");
            if (Cast.CastApi == null) {
                return ;
            }

            if (mApiClient== null) {
                return ;
            }
            try{
                // getApplicationStatus can throw when the client is no longer connected; the
                // exceptions are caught around the whole block, so the listeners are then not
                // notified.
                DebugLog.log(TAG + "onApplicationStatusChanged; status=" + Cast.CastApi.getApplicationStatus(mApiClient));
                synchronized (mMediaConsumers) {
                    for(MediaCastListenerImpl listener:mMediaConsumers) {
                        try{
                            listener.onApplicationStatusChanged();
                        } catch(Exception e) {
                            DebugLog.log(TAG+"onApplicationStatusChanged(): Failed to inform" + e);
                        }
                    }
                }
            } catch (IllegalStateException e){
                DebugLog.log(TAG+"error IllegalStateException status:"+e);
            } catch (java.lang.NullPointerException e){
                DebugLog.log(TAG+"error null pointer:"+e);
            }
        }

        /**
         * Listeners are told first; the local route is then selected again, which leads the route
         * callback to deliver a null device and the full teardown in setSelectedDevice.
         */
        @Override
        public void onApplicationDisconnected(int statusCode) {
            DebugLog.log(TAG+"onApplicationDisconnected: statusCode=" + statusCode);
            synchronized (mMediaConsumers) {
                for(MediaCastListenerImpl listener:mMediaConsumers) {
                    try{
                        listener.onApplicationDisconnected(statusCode);
                    } catch(Exception e) {
                        DebugLog.log(TAG+"onApplicationDisconnected(): Failed to inform" + e);
                    }
                }
            }
            if(mMediaRouter!=null)
                mMediaRouter.selectRoute(mMediaRouter.getDefaultRoute());
        }
    }

    /**
     * Handles the launch result. Success attaches the player and records the session; failure
     * reports the receiver's status code as an application connection error.
     */
    private final class ApplicationConnectionResultCallback implements ResultCallback<Cast.ApplicationConnectionResult> {
        private final String mClassTag;

        public ApplicationConnectionResultCallback(String tag) {
            // The given tag is appended to a fixed prefix to build a log tag for this callback's
            // messages.
            mClassTag = "[QNAP]---_" + tag;
        }

        @Override
        public void onResult(Cast.ApplicationConnectionResult result) {
            Status status = result.getStatus();
            DebugLog.log(TAG + "onResult statusCode:" + status.getStatusCode());
            if (status.isSuccess()) {
                ApplicationMetadata applicationMetadata = result.getApplicationMetadata();
                String sessionId = result.getSessionId();
                String applicationStatus = result.getApplicationStatus();
                boolean wasLaunched = result.getWasLaunched();
                DebugLog.log(mClassTag + "application name: " + applicationMetadata.getName()
                        + ", status: " + applicationStatus
                        + ", sessionId: " + sessionId
                        + ", wasLaunched: " + wasLaunched);
                DebugLog.log(TAG + "onResult name:" + applicationMetadata.getName());
                // The player is attached before requestMediaStatus runs, because that call returns
                // early without a player.
                attachMediaPlayer();
                mAppMetadata=applicationMetadata;
                mSessionId=sessionId;
                requestMediaStatus();
            } else {
                showErrorDialog(mContext.getString(R.string.error_app_launch_failed), status.getStatusCode(), OPERATION_APPLICATION_CONNECTION);
            }
        }
    }

    /**
     * Lets the app take over error display: when true, showErrorDialog only notifies listeners.
     */
    public void updateFailControl(boolean handleErrorDialogByApp){
        mHandleErrorDialogByApp=handleErrorDialogByApp;
    }

    /**
     * Reads the route count kept by CastMediaRouterCallback, which onUiVisibilityChanged resets
     * when UI becomes visible.
     */
    public int getRouteCount(){
        return CastMediaRouterCallback.getRounterCount();
    }

    /**
     * Adds a listener for all future events; null is ignored, and adding the same listener twice
     * keeps one entry.
     */
    public synchronized void setCastListener(MediaCastListenerImpl mediaInforListener) {
        DebugLog.log(TAG+"setCastListener");
        if (mediaInforListener != null) {
            synchronized (mMediaConsumers) {
                mMediaConsumers.add(mediaInforListener);
            }
            DebugLog.log(TAG+"Successfully added the new CastConsumer, now listener size:"+mMediaConsumers.size());
        }
    }

    /**
     * Removes a listener; removing one that was never added, or null, changes nothing.
     */
    public synchronized void removeCastListener(MediaCastListenerImpl mediaInforListener) {
        DebugLog.log(TAG+"removeCastListener");
        if (mediaInforListener != null) {
            synchronized (mMediaConsumers) {
                mMediaConsumers.remove(mediaInforListener);
            }
            DebugLog.log(TAG+"Successfully remove CastConsumer, now listener size:"+mMediaConsumers.size());
        }
    }

    /**
     * Every failure path ends here, so it first reopens the command gate, letting the user retry,
     * and then tells listeners. The dialog appears only when the app has not taken over error
     * display and the stored context is an Activity.
     */
    final private void showErrorDialog(final String errorString, final int errorCode, final int operationCode) {
        mOperationReady=true;
        synchronized (mMediaConsumers) {
            for(MediaCastListenerImpl listener:mMediaConsumers) {
                try{
                    listener.onFailed(errorString, errorCode, operationCode);
                } catch(Exception e) {
                    DebugLog.log(TAG+"showErrorDialog(): Failed to inform" + e);
                }
            }
        }
        // The dialog needs an Activity both to run on its UI thread and as its window owner
        if(!mHandleErrorDialogByApp && mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        // Building and showing the dialog is wrapped because the Activity may be
                        // finishing by the time the Runnable runs.
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle(R.string.error);
                        builder.setMessage(errorString);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        builder.create().show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
