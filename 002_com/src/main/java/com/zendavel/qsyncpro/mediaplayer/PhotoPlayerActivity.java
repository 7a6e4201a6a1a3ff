/*
 * Shows one photo at a time from a player manager's now-playing list in full screen. Each photo is
 * loaded as a thumbnail or at original size through an image loader, and the neighbouring photos
 * are preloaded. A slideshow runs by re-posting a Runnable on a Handler, and swipes or the arrow
 * buttons step the manager and redraw. Player status, cast and multi-zone events arrive as Handler
 * messages and are applied only on the main looper. The static photoList, currentPhotoItem,
 * currentPhotoBitmap and activityPhoto fields hold state that other classes reach. The file
 * actions (delete, rename, copy, move, compress, share) either run on background threads or start
 * another activity, and most of them then finish this one.
 */
package com.zendavel.qsyncpro.mediaplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import android.view.MenuInflater;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zendavel.common.imagezoom.ImageViewMatrix;
import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.backgroundtask.BackgroundTaskListActivity;
import com.zendavel.qsyncpro.common.CommonFunctions;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTaskManager;
import com.zendavel.qsyncpro.common.backgroundtask.impl.BackgroundDeleteTask;
import com.zendavel.qsyncpro.common.util.CacheParse;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.controller.NasDaemonTaskState;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_sync_log;
import com.zendavel.qsyncpro.mediaplayer.component.AudioPlayerService;
import com.zendavel.qsyncpro.mediaplayer.component.HandlerCallbackDefineValue;
import com.zendavel.qsyncpro.mediaplayer.component.MediaPlayerDefineValue;
import com.zendavel.qsyncpro.mediaplayer.component.MediaPlayerStatusListener;
import com.zendavel.qsyncpro.multimediadevicelist.MultiMediaDeviceActivity;
import com.zendavel.qsyncpro.multizone.MultiZoneManager;
import com.zendavel.qsyncpro.multizone.MultiZoneUtil;
import com.zendavel.qsyncpro.postevent.MultiZoneSwitchEvent;
import com.zendavel.qsyncpro.nasfilelist.FileOperateManager;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncManager;
import com.zendavel.qsyncpro.sharelinksetting.ShareLinkSettingExActivity;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncProcessHelper;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue;
import com.zendavel.qsyncpro.transferstatus.TransferTaskParam;
import com.zendavel.qsyncpro.uploadfile.UploadFolderSelectorActivity;
import com.zendavel.qsyncpro.zipsettings.ZipSettingsActivity;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_ABI_Helper;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_MessageEvent;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The class implements OnTouchListener only to pass touches on the photo view to the gesture
 * detector. Its overrides of the base hooks (getCurrentImageView, getPlayButton,
 * chooseDisplayImage, isDmcViewMode, getPlayerOutputMode, getCurrentPlayerStatus) return this
 * activity's own views and state.
 */
public class PhotoPlayerActivity extends Photo360Abstract implements View.OnTouchListener {

    /**
     * A fling changes the photo only if the finger moves more than this many pixels along the
     * checked axis.
     */
    private static final int FLING_MIN_DISTANCE = 100;
    /**
     * The fling must also be faster than this along the same axis, in the pixels-per-second units
     * that GestureDetector reports.
     */
    private static final int FLING_MIN_VELOCITY = 50;
    private static final int MODE_DELETE_FILE = 0;
    private static final int MODE_COPY_FILE = 1;
    private static final int MODE_MOVE_FILE = 2;
    private static final int MODE_RENAME_FILE = 3;
    /**
     * Slideshow interval in milliseconds while a cast device is connected. It is assigned to
     * mSlideshowTime at start and in the CHROMECAST_REMOTE_MEDIA_INVOKE callback.
     */
    private static final int SLIDESHOW_TIMER_REMOTE = 10000;
    /**
     * Slideshow interval in milliseconds for local streaming. It is the start value when no cast
     * session is connected and is restored when the cast device disconnects.
     */
    private static final int SLIDESHOW_TIMER_STREAMING = 5000;
    public static final String TAG = "PhotoPlayer - ";
    /**
     * Static handle to the running activity. initMainFrameControl sets it, and getInstance and
     * closePlayer read it, so other code can close the viewer without holding a reference to it.
     */
    static PhotoPlayerActivity activityPhoto;
    public static final int THUMBNAIL_SIZE_SMALL = 80;
    public static final int THUMBNAIL_SIZE_MEDIUM = 640;
    /**
     * These values are the message codes for uiInfoUpdataHandler. Its switch handles only
     * UIINFOUPDATE_LIST_ITEM and UIINFOUPDATE_UPDATEHANDLER. Any other code it receives, such as
     * SEEKTIMEPROGRESS or PLAYSTATUS_BUTTON, matches no case and has no effect.
     */
    private static final int UIINFOUPDATE_EDITMODE = 1;
    private static final int UIINFOUPDATE_SEEKTIMEPROGRESS = 2;
    private static final int UIINFOUPDATE_SLIDE_THUMB_GALLERY = 3;
    private static final int UIINFOUPDATE_LIST_ITEM = 4;
    private static final int UIINFOUPDATE_PLAYSTATUS_BUTTON = 5;
    private static final int UIINFOUPDATE_UPDATEHANDLER = 6;
    private int fullPhotoViewMode = 0;
    private QCL_Session mSession = null;
    private TransferManager mTransferManager = null;
    /**
     * True when casting is allowed for the session and the cast manager reports a connected
     * application. The connect and disconnect callbacks keep it current. It decides the output
     * mode chosen by UIINFOUPDATE_UPDATEHANDLER and whether the cast device name is shown.
     */
    private boolean mChromecastConnected=false;

    private final Handler handler = new Handler();
    private GestureDetector gestureDetector = null;

    /**
     * The slide-in animations are played on currentImage after a photo change, but only while
     * isPanoWidgetViewEnable() is true and a slide direction is pending.
     */
    private Animation slideInRight = null;
    private Animation slideInLeft = null;

    /**
     * Set from the player manager just before a photo change is drawn. showPhotoInfo and
     * showOriginalPhotoInfo use it once and reset it to NONE, so a later redraw does not animate
     * again.
     */
    private SlideDirection slideDirection = SlideDirection.NONE;

    private View bottomLayout = null;

    private ImageViewMatrix currentImage = null;
    private TextView currentPhotoTitle = null;
    /**
     * Shared list of the photos being browsed. setPhotoList fills the current list object, but
     * initMainFrameControl and every step then replace the reference with the manager's
     * getNowPlayingList(). Contents put in by setPhotoList therefore last only until the activity
     * starts.
     */
    private static ArrayList<FileItem> photoList = new ArrayList<FileItem>();
    /**
     * Volatile because the share-now thread reads it off the main thread while swipes and status
     * messages change it.
     */
    private static volatile FileItem currentPhotoItem = null;
    /**
     * Holds the last bitmap that either display listener finished loading. actionMenuSharelink
     * passes it to the share-link screen. The preload calls pass no listener, so they never set
     * it.
     */
    private static volatile Bitmap currentPhotoBitmap = null;
    private Drawable pauseBackground = null;
    private Drawable playBackground = null;
    private ImageButton playButton = null;
    private ImageButton previousButton = null;
    private ImageButton nextButton = null;
    private RelativeLayout mNoticeTextViewLayout = null;
    private View reloadLayout = null;
    private ImageButton reloadButton = null;

    private int mContentType = 0;
    private TextView mDeviceNameTextView = null;
    private String mRemotedeviceName = "";
    /**
     * The manager registered under the "photo" key. It owns the now-playing list, the current
     * file, the step direction and the output mode that most methods here read.
     */
    private MediaPlayerManager mPlayerManager = null;
    /**
     * Captured in onPrepareOptionsMenu so that outputModeIconChange can later find the
     * output-device item without being passed a menu.
     */
    private Menu mMenu = null;

    /**
     * Current slideshow delay in milliseconds. It switches between SLIDESHOW_TIMER_STREAMING and
     * SLIDESHOW_TIMER_REMOTE as the cast state changes.
     */
    private int mSlideshowTime = 5000;
    /**
     * Read from the "dmcviewmode" intent extra. When it is true, the play button drives the
     * manager's play and pause instead of the local slideshow timer, and the cast button is not
     * added.
     */
    private boolean isDmcViewMode = false;
    /**
     * Size of the manager's now-playing list, or 0 when that list is null. doGetOperationTask and
     * setFileList update it.
     */
    private int mFileCount = 0;
    private Menu optionMenu = null;
    /**
     * State of the local slideshow only, changed by the play button and by a STOP status. In the
     * DMC output modes the button follows mPlayerManager.getPlayerStatus() instead.
     */
    private SystemConfig.PlayerStatus mCurrentPlayerStatus = SystemConfig.PlayerStatus.STOP;
    /**
     * Only waitResultRunnable is ever posted here. Removing that callback is how pausing,
     * connecting a cast device and onDestroy stop the slideshow.
     */
    private Handler handlerDelay = new Handler();
    /**
     * Instance from CommonResource, picked in initMainFrameControl by the view_photo_rule
     * preference (thumbnail or original).
     */
    ImageLoader mImageLoader;
    /**
     * While loading, the placeholder drawable is shown. The error drawable is shown for an empty
     * URL or a failed load. Results are cached in memory and on disk. RGB_565 stores 2 bytes per
     * pixel instead of ARGB_8888's 4, so a 4000x3000 photo decoded at full size takes about 24 MB
     * instead of 48 MB. IN_SAMPLE_INT shrinks the decoded image by whole-number sample factors.
     */
    DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.photo_default)
            .showImageForEmptyUri(R.drawable.photo_default_error)
            .showImageOnFail(R.drawable.photo_default_error)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    /**
     * One slideshow tick: it moves forward one photo and posts itself again while the local status
     * is PLAYING. Example: play pressed at t=0 with a 5000 ms interval shows the next photo at 5
     * s, 10 s, 15 s and so on, until pause removes the pending post.
     */
    private Runnable waitResultRunnable = new Runnable() {
        @Override
        public void run() {
            // Once the activity is finishing, a tick that is already queued neither advances nor
            // schedules another.
            if (isFinishing() == false) {
                showNextPhoto();
                if(getCurrentPlayerStatus().equals(SystemConfig.PlayerStatus.PLAYING))
                    handlerDelay.postDelayed(waitResultRunnable, mSlideshowTime);
            }
        }
    };
    protected GestureDetector.OnGestureListener mGestureListener;

    /**
     * Static entry point that can be called before the activity exists. It copies the given items
     * into the shared list and sets the current item, replacing any earlier contents.
     */
    public static void setPhotoList(ArrayList<FileItem> fileList, FileItem file) {
        photoList.clear();
        photoList.addAll(fileList);
        currentPhotoItem = file;
    }

    /**
     * This override adds nothing to the base call; the activity's setup lives in
     * initMainFrameControl.
     */
    @Override
    public void onCreate(Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }
    /**
     * Sets up the screen in a fixed order: read the intent, pick the image loader, bind the views
     * and gestures, attach the player manager and its listeners, register for events, resolve the
     * cast state, then draw the first photo. Most methods called later assume the views and
     * mPlayerManager bound here exist.
     */
    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        super.initMainFrameControl(savedInstanceState);
        DebugLog.log("onCreate");

        // If the intent has no "session" extra, mSession stays null and the menus and actions that
        // check mSession stay limited.
        Intent intent = getIntent();
        activityPhoto = this;
        if (intent != null) {
            mSession = intent.getParcelableExtra("session");
            isDmcViewMode = intent.getBooleanExtra("dmcviewmode", false);

        }

        // view_photo_rule 0, which is also the default, means thumbnails; any other stored value
        // means original-size images. The flag picks both the loader instance and which show
        // method draws the first photo.
        boolean loadThumnail = false;
        SharedPreferences sharedPref = mActivity.getSharedPreferences(
                "qsync_preferences", 0);
        if (sharedPref.getInt("view_photo_rule", 0) == 0)
            loadThumnail =true;
        else
            loadThumnail =false;  
         
        mImageLoader = CommonResource.getImageLoaderInstance(this, loadThumnail);	


        slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
        slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        mCastManager = QsyncApplication.getCastManager(this);
        enableSystemBarDimmedMode(true);
        bottomLayout = findViewById(R.id.BottomMenu);
        mGestureListener =new GestureListener();
        // Stays null. It is passed to the manager only when no session came with the intent.
        QCL_Server server = null;
        // The four-argument GestureDetector constructor with a null Handler and true ignores
        // multi-touch, so two-finger gestures are not taken as flings.
        gestureDetector = new GestureDetector(this, mGestureListener, null, true);
        currentImage = (ImageViewMatrix) findViewById(R.id.CurrentPhoto);
        // Fit-to-screen scaling starts at scale 1.0, which is the only scale at which onFling
        // changes photos.
        currentImage.setFitToScreen(true);
        currentImage.setLongClickable(true);
        currentImage.setOnTouchListener(this);
        init360();


        currentPhotoTitle = (TextView) findViewById(R.id.CurrentPhotoTitle);

        nextButton = (ImageButton) findViewById(R.id.imageButton_Next);
        previousButton = (ImageButton) findViewById(R.id.imageButton_Previous);
        playButton = (ImageButton) findViewById(R.id.imageButton_Play);

        pauseBackground = getResources().getDrawable(R.drawable.hd_btn_player_pause);
        playBackground = getResources().getDrawable(R.drawable.hd_btn_player_play);
        playButton.setImageDrawable(playBackground);
        playButton.setOnClickListener(new PlayCtrlOnClickListener());
        // The slideshow starts paused, so it runs only after the user presses play.
        setCurrentPlayerStatus(SystemConfig.PlayerStatus.PAUSED);

        previousButton.setOnClickListener(previousPhotoClickEvent);
        nextButton.setOnClickListener(nextPhotoClickEvent);
        mNoticeTextViewLayout = (RelativeLayout) findViewById(R.id.NoSuchTypeFileNoticeLayout);
        mDeviceNameTextView = (TextView) findViewById(R.id.textView_remoteDeviceName);

        // Gets the manager under the "photo" key, which is separate from the "audio" manager
        // fetched in onDestroy. It uses the session's server when a session exists, otherwise
        // null.
        mPlayerManager=  MediaPlayerManager.initialize(this, mSession!=null?mSession.getServer():server,mSession,"photo");
        // Status changes from the manager reach playbackStatusHandler through this listener.
        mPlayerManager.setOnPlayerStatusChangeListener(mPhotoPlayerCtrlStatusListener);

        if(mPlayerManager != null){
            mPlayerManager.setCurrentPlaybackFileType(MediaPlayerDefineValue.FILE_TYPE_PHOTO);
            mPlayerManager.setContext(this);
            mPlayerManager.setSession(mSession);
            // Cast and multi-zone connection events from the manager arrive on handlerCallback.
            mPlayerManager.setHandlerCallback(handlerCallback);
        }

        // The multi-zone manager reports its results to multiZoneResultHandler, which refreshes
        // the action-bar icons.
        mMultiZoneManager = MultiZoneManager.getInstance(this,multiZoneResultHandler,getServer());
        // Registers onEvent for QCL_MessageEvent posts. onDestroy unregisters it, so the bus does
        // not keep this instance after it is destroyed.
        EventBus.getDefault().register(this);
        if ( mActionBar != null ) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setTitle("");
        }

        // Sizes the controller bar for the orientation at start; onConfigurationChanged repeats
        // this on rotation.
        resizePlayerControllerContainer(this, getScreenOrientation(this));

        mChromecastConnected = CommonResource.canEnableChromecastFunction(mSession) && mCastManager.isApplicationConnected();
        if(mChromecastConnected) {
            // The name label is shown only when the cast manager reports a non-empty device name.
            if(mCastManager.getConnectDeviceName().length() > 0) {
                mRemotedeviceName = getResources().getString(R.string.remote_device_name, mCastManager.getConnectDeviceName());
                mDeviceNameTextView.setText(mRemotedeviceName);
                updateDeviceNameHeight();
                mDeviceNameTextView.setVisibility(View.VISIBLE);
                mDeviceNameTextView.bringToFront();
            }
            mSlideshowTime = SLIDESHOW_TIMER_REMOTE;
        }
        else
        {
            mSlideshowTime = SLIDESHOW_TIMER_STREAMING;
        }



        // The manager's current file and list replace whatever setPhotoList stored. This keeps the
        // title, the index and the preloads in line with what next() and previous() step through.
        currentPhotoItem = mPlayerManager.getCurrentPlaybackFile();
        photoList = mPlayerManager.getNowPlayingList();

        // In the DMC output modes the photo is shown on the remote device, so only the progress
        // dialog is raised here and later status messages clear it. Otherwise the photo is drawn
        // locally in the mode the preference chose.
        if ( mPlayerManager.getOutputMode() == AudioPlayerService.OUTPUTMODE_DMC_DEVICE_DLNA || mPlayerManager.getOutputMode() == AudioPlayerService.OUTPUTMODE_DMC_DEVICE_AIRPLAY )
            progressDialogHandler.sendEmptyMessage(1);
        else {
            if (loadThumnail)
                showPhotoInfo();
            else
                showOriginalPhotoInfo();
        }

        mTransferManager = TransferManager.initialize(mActivity, SelServer);

        return true;
    }
    @Override
    protected int getIdMainContentLayout() {
        // Devices whose ABI list includes x86_64 get the layout variant without VR.
        if ( QCL_ABI_Helper.isSupported( "x86_64" ) ) {
            return R.layout.hd_photo_player_no_vr;
        } else {
            return R.layout.hd_photo_player;
        }
    }

    /**
     * Pushes the device-name label down by the action bar height plus the status bar height, so it
     * sits just below both. Example: 56 px plus 24 px gives a top margin of 80 px.
     */
    public void updateDeviceNameHeight()
    {
        int actionbarHeight = QCL_ScreenUtil.getActionBarHeight( this );
        int statusBarHeight = QCL_ScreenUtil.getStatusBarHeight( this );

        ViewGroup.MarginLayoutParams tLayoutParams = (ViewGroup.MarginLayoutParams)mDeviceNameTextView.getLayoutParams();
        tLayoutParams.topMargin = actionbarHeight + statusBarHeight;
        mDeviceNameTextView.setLayoutParams(tLayoutParams);
        mDeviceNameTextView.requestLayout();
    }

    public static PhotoPlayerActivity getInstance() {
        return activityPhoto;
    }

    /**
     * Static close entry for other screens. It does nothing when no instance has been recorded.
     */
    public static void closePlayer() {

        if (getInstance() != null) {
            getInstance().finish();
        }
    }

    /**
     * When a cast application is connected, this does nothing and the cast label stays. Otherwise
     * it shows the multi-zone output device's render name, or an empty name when there is no
     * manager or device info.
     */
    protected void showRemoteDeviceName(boolean showFlag) {
        if(!mCastManager.isApplicationConnected())
            showMultizoneDeviceName(showFlag, getString(R.string.remote_device_name, mMultiZoneManager != null && mMultiZoneManager.getOutputDeviceInfo() != null ? mMultiZoneManager.getOutputDeviceInfo().getRenderDeviceName():""));
    }

    /**
     * Finds the label lazily in case it is not bound yet. An empty or null name keeps the text
     * already shown but still applies the visibility. The menu is rebuilt so that the output items
     * follow the change.
     */
    private void showMultizoneDeviceName(boolean showFlag, String remoteDeviceName) {

        if (mDeviceNameTextView == null)
            mDeviceNameTextView = (TextView) findViewById(R.id.textView_remoteDeviceName);
        if (mDeviceNameTextView != null) {
            if (remoteDeviceName != null && !remoteDeviceName.equals(""))
                mDeviceNameTextView.setText(remoteDeviceName);
            if (showFlag)
                mDeviceNameTextView.setVisibility(View.VISIBLE);
            else
                mDeviceNameTextView.setVisibility(View.GONE);
            invalidateOptionsMenu();
        }
    }

    /**
     * Does nothing until onPrepareOptionsMenu has stored a menu that contains the output-device
     * item.
     */
    private void outputModeIconChange(int modeName){

        if(mMenu !=null){
            MenuItem item =mMenu.findItem(R.id.action_select_output_device);
            if(item  != null){
                MultiZoneUtil.menuItemIconChange(item,modeName,true);
            }
        }

    }
    /**
     * On Honeycomb and later the framework invalidateOptionsMenu is used; on older versions the
     * support library's supportInvalidateOptionsMenu is used.
     */
    private void updateActionbarIcon() {
        if (QCL_AndroidVersion.isHoneycombOrLater()) {
            invalidateOptionsMenu();
        }
        else {
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Uses the connected cast device's name, or a fixed fallback label when the name is empty. The
     * text is kept in mRemotedeviceName, and the visibility follows showFlag.
     */
    private void showChromecastDeviceName(boolean showFlag) {
        String remoteDeviceName = "";
        if(mCastManager.getConnectDeviceName().length() > 0) {
            remoteDeviceName = mCastManager.getConnectDeviceName();
        }
        else{
            remoteDeviceName = "Chromecast";
        }

        mRemotedeviceName = getResources().getString(R.string.remote_device_name, remoteDeviceName);
        mDeviceNameTextView.setText(mRemotedeviceName);
        if(showFlag) {
            mDeviceNameTextView.setVisibility(View.VISIBLE);
            mDeviceNameTextView.bringToFront();
        }
        else
            mDeviceNameTextView.setVisibility(View.GONE);

        invalidateOptionsMenu();
    }

    /**
     * Reloads photoList and mFileCount from the manager. A null list counts as 0. Nothing changes
     * when there is no manager.
     */
    private void doGetOperationTask() {
        if (mPlayerManager != null) {
            photoList = mPlayerManager.getNowPlayingList();
            if (photoList == null)
                mFileCount = 0;
            else
                mFileCount = photoList.size();

        }
    }

    /**
     * Refreshes the list from the manager and then reapplies it to the header and the no-file
     * notice.
     */
    private void updateListItem() {
        doGetOperationTask();
        setFileList(photoList, mFileCount, false);
    }

    /**
     * With isLoadMore set, the items are appended to the existing list. Otherwise the list
     * reference is replaced. The no-file notice is updated only on the main thread, and it depends
     * on the fileList argument being empty, not on the merged list.
     */
    private void setFileList(ArrayList<FileItem> fileList, int totalfile, boolean isLoadMore) {
        if (isLoadMore && PhotoPlayerActivity.photoList != null) {
            PhotoPlayerActivity.photoList.addAll(fileList);
        } else {
            PhotoPlayerActivity.photoList = fileList;
        }

        mFileCount = totalfile;
        setHeader();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            int photoListCount = 0;
            if (PhotoPlayerActivity.photoList != null)
                photoListCount = PhotoPlayerActivity.photoList.size();
            if (fileList != null && fileList.size() > 0) {
                initNoFileNoticeView(false);
            } else {
                initNoFileNoticeView(true);
            }

        }
    }

    /**
     * When shown, the photo and the 360 view are hidden and the title becomes "N/A". The bottom
     * bar stays visible in both states. Hiding the notice brings back only the flat image view,
     * not the 360 view.
     */
    private void initNoFileNoticeView(boolean show) {
        if (show == true) {
            mNoticeTextViewLayout.setVisibility(View.VISIBLE);
            currentImage.setVisibility(View.GONE);
            setPanoWidgetViewVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            currentPhotoTitle.setText("N/A");
        } else {
            mNoticeTextViewLayout.setVisibility(View.GONE);
            currentImage.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies the manager's status codes, sent as message what values, on the main looper.
     * Progress-dialog message 1 shows the dialog and 2 dismisses it. In the DMC modes each status
     * also sets the play button.
     */
    private Handler playbackStatusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                switch (msg.what) {

                    case MediaPlayerDefineValue.PLAYER_STATUS_PLAYING: // playing
                        DebugLog.log("0331 PLAYER_STATUS_PLAYING !!!  111  ");
                        progressDialogHandler.sendEmptyMessage(2);
                        setPlayerCtrlBtnStatus(MediaPlayerDefineValue.PLAYER_STATUS_PLAYING);
                        break;
                    case MediaPlayerDefineValue.PLAYER_STATUS_PAUSED:

                        setPlayerCtrlBtnStatus(MediaPlayerDefineValue.PLAYER_STATUS_PAUSED);
                        break;
                    case MediaPlayerDefineValue.PLAYER_STATUS_STOP: // stop
                        DebugLog.log("0331 PLAYER_STATUS_STOP !!!  444  ");
                        progressDialogHandler.sendEmptyMessage(2);
                        // A STOP while the local slideshow is playing, in the streaming or NAS
                        // cast output modes, puts the slideshow back to paused. It sets the play
                        // icon and drops the pending tick, so the slideshow does not carry on past
                        // the stop.
                        if(getCurrentPlayerStatus().equals(SystemConfig.PlayerStatus.PLAYING))
                            if(mPlayerManager.getOutputMode() == AudioPlayerService.OUTPUTMODE_STREAMING || mPlayerManager.getOutputMode() == AudioPlayerService.OUTPUTMODE_NAS_CHROMECAST)
                            {
                                DebugLog.log("SystemConfig -  PlayCtrlOnClickListener play>  pause");
                                setCurrentPlayerStatus(SystemConfig.PlayerStatus.PAUSED);
                                playButton.setImageDrawable(playBackground);
                                handlerDelay.removeCallbacks(waitResultRunnable);
                            }
                        setPlayerCtrlBtnStatus(MediaPlayerDefineValue.PLAYER_STATUS_STOP);
                        break;
                    case MediaPlayerDefineValue.PLAYER_STATUS_PREPARING: // preparing
                    case MediaPlayerDefineValue.PLAYER_STATUS_PREPARING_SSL_CACHE_FILE:
                        DebugLog.log("0331 PLAYER_STATUS_PREPARING !!!  333  ");
                        progressDialogHandler.sendEmptyMessage(1);
                        setPlayerCtrlBtnStatus(MediaPlayerDefineValue.PLAYER_STATUS_PREPARING);
                        break;
                    case MediaPlayerDefineValue.PLAYER_STATUS_PREPARED: // prepared
                        DebugLog.log("0331 PLAYER_STATUS_PREPARED !!!  222  ");
                        progressDialogHandler.sendEmptyMessage(2);
                        setPlayerCtrlBtnStatus(MediaPlayerDefineValue.PLAYER_STATUS_PREPARED);
                        break;
                    case MediaPlayerDefineValue.PLAYER_STATUS_NOW_PLAYING_LIST_READY: // now playing list ready
                        DebugLog.log("0331 PLAYER_STATUS_NOW_PLAYING_LIST_READY !!!  555  ");
                        if(mPlayerManager.getNowPlayingList() != null &&(mPlayerManager.getNowPlayingList() ==null || mPlayerManager.getNowPlayingList().size() != 0)) {
                            // For a non-null, non-empty list, the dialog is dismissed and the list
                            // refreshed only once the manager reports that it is ready. A null or
                            // empty list does both at once, so the notice can show "N/A".
                            if(mPlayerManager.isPlayerStatusReady()) {
                                progressDialogHandler.sendEmptyMessage(2);
                                DebugLog.log("217PLAYER_STATUS_NOW_PLAYING_LIST_READY!!!!  mPlayerManager.isPlayerStatusReady() progressDialogDismiss");
                                updateListItem();
                            }
                        }
                        else {
                            progressDialogHandler.sendEmptyMessage(2);
                            updateListItem();
                        }
                        // Runs in every case, so that photoList and mFileCount follow the manager
                        // even when the refresh above was skipped.
                        doGetOperationTask();
                        break;


                    case MediaPlayerDefineValue.PLAYER_STATUS_OPERATION_PROCESSING:
                        setPlayerCtrlBtnStatus(MediaPlayerDefineValue.PLAYER_STATUS_OPERATION_PROCESSING);
                        break;
                    // A file change always redraws through showPhotoInfo, the thumbnail path,
                    // whatever view_photo_rule says. It also rebuilds the menu and the header for
                    // the new file.
                    case MediaPlayerDefineValue.PLAYER_STATUS_FILE_CHANGE:
                        invalidateOptionsMenu();
                        setHeader();
                        showPhotoInfo();
                        break;
                    // Once the manager is ready, the header and button are synced to its file and
                    // status. In DMC view mode the multi-zone device name is shown as well.
                    case MediaPlayerDefineValue.PLAYER_STATUS_PLAYER_STATUS_READY:
                        setHeader();
                        setPlayerCtrlBtnStatus(mPlayerManager.getPlayerStatus());
                        if(isDmcViewMode)
                        {
                            showRemoteDeviceName(true);
                        }
                        break;
                    case MediaPlayerDefineValue.PLAYER_STATUS_PROGRESS_CHANGED:
                        uiInfoUpdataHandler.sendEmptyMessage(UIINFOUPDATE_SEEKTIMEPROGRESS);
                        break;
                    case MediaPlayerDefineValue.PLAYER_STATUS_DEVICE_CONNECTING:
                        setPlayerCtrlBtnStatus(mPlayerManager.getPlayerStatus());
                        break;
                    // Any unknown status resets the button as if there were no player status.
                    default:
                        setPlayerCtrlBtnStatus(MediaPlayerDefineValue.PLAYER_STATUS_NONE);
                        break;
                }
            }
        }
    };

    /**
     * Cast and multi-zone connection events from the manager, handled on the main looper.
     */
    private Handler handlerCallback = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                switch (msg.what ) {
                    // Remote casting has begun. The progress dialog is raised, the longer remote
                    // interval is used, and if the slideshow is playing a new tick is posted at
                    // that interval. The manager is then switched to cast output for photos.
                    case HandlerCallbackDefineValue.CHROMECAST_REMOTE_MEDIA_INVOKE:
                        progressDialogHandler.sendEmptyMessage(1);
                        mSlideshowTime = SLIDESHOW_TIMER_REMOTE;
                        if(getCurrentPlayerStatus().equals(SystemConfig.PlayerStatus.PLAYING))
                            handlerDelay.postDelayed(waitResultRunnable, mSlideshowTime);
                        DebugLog.log("0331 CHROMECAST_REMOTE_MEDIA_INVOKE show");
                        if(mPlayerManager != null) {
                            mPlayerManager.localStreamingPlaybackAndChromecastSwitch(true, MediaPlayerDefineValue.FILE_TYPE_PHOTO);
                        }
                        showChromecastDeviceName(mChromecastConnected);
                        break;
                    // On connect the pending slide is dropped while playing, and the multi-zone
                    // output menu is hidden.
                    case HandlerCallbackDefineValue.CHROMECAST_DEVICE_CONNECTED:
                        mChromecastConnected = true;
                        if(getCurrentPlayerStatus().equals(SystemConfig.PlayerStatus.PLAYING))
                            handlerDelay.removeCallbacks(waitResultRunnable);

                        if (mMultiZoneManager != null)
                            mMultiZoneManager.setCanShowDeviceOutputMenu(false);
                        updateActionbarIcon();
                        break;
                    // On disconnect the interval goes back to the local one, the manager returns
                    // to local output and the output menu comes back. The next photo is then shown
                    // at once.
                    case HandlerCallbackDefineValue.CHROMECAST_DEVICE_DISCONNECTED:
                        mChromecastConnected = false;
                        mSlideshowTime = SLIDESHOW_TIMER_STREAMING;
                        if (mPlayerManager != null) {
                            mPlayerManager.localStreamingPlaybackAndChromecastSwitch(false, MediaPlayerDefineValue.FILE_TYPE_PHOTO);
                        }


                        if (mMultiZoneManager != null)
                            mMultiZoneManager.setCanShowDeviceOutputMenu(true);
                        updateActionbarIcon();
                        showChromecastDeviceName(mChromecastConnected);
                        showNextPhoto();
                        break;
                    case HandlerCallbackDefineValue.MULTIZONE_DEVICE_CONNECTED:
                        showRemoteDeviceName(true);
                        break;
                    case HandlerCallbackDefineValue.MULTIZONE_DEVICE_DISCONNECTED:
                        showRemoteDeviceName(false);
                        break;
                }

            }
        }
    };

    /**
     * Converts the manager's callbacks into Handler messages. The Handlers are built with the
     * no-argument constructor during construction on the main thread, so the handling runs on the
     * main looper.
     */
    private MediaPlayerStatusListener mPhotoPlayerCtrlStatusListener = new MediaPlayerStatusListener() {

        @Override
        public void onPlayerStatusChanged(int status) {
            playbackStatusHandler.sendEmptyMessage(status);
        }

        @Override
        public void onProgressBarShow(boolean isShow) {
            DebugLog.log("0331 onProgressBarShow isShow:" + isShow);
            if (isShow) {
                progressDialogHandler.sendEmptyMessage(1);
            } else {
                progressDialogHandler.sendEmptyMessage(2);
            }

        }

        // A queue change refreshes the list items. It also re-sends the list-ready status when the
        // manager reports that the list is ready.
        @Override
        public void notifyChange(int type) {
            if (type == MediaPlayerDefineValue.NOTIFY_QUEUE_CHANGED) {
                uiInfoUpdataHandler.sendEmptyMessage(UIINFOUPDATE_LIST_ITEM);
                if (mPlayerManager.isNowPlayinglistReady()) {
                    playbackStatusHandler.sendEmptyMessage(MediaPlayerDefineValue.PLAYER_STATUS_NOW_PLAYING_LIST_READY);
                }
                uiInfoUpdataHandler.sendEmptyMessage(UIINFOUPDATE_PLAYSTATUS_BUTTON);

            }

        }

        @Override
        public void updatePlayListStatus() {
        }

        @Override
        public void updatePlayListAndIndex(ArrayList<FileItem> fileList, int index) {
        }

        @Override
        public void updateMiniPlayerStatus(int mSyncProgressCount) {
        }

        @Override
        public void updateButtonStatus() {
        }

        @Override
        public void updateMediaTitle(String title) {
        }
    };

    /**
     * UI refresh requests from the status listener. UIINFOUPDATE_UPDATEHANDLER attaches this
     * activity's listener and callback to the manager again, picks the cast or streaming output
     * from mChromecastConnected, and then restores the session and context.
     */
    private Handler uiInfoUpdataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                switch (msg.what) {

                    case UIINFOUPDATE_LIST_ITEM:
                        updateListItem();
                        break;
                    case UIINFOUPDATE_UPDATEHANDLER:
                        if (mPlayerManager != null) {
                            mPlayerManager.setOnPlayerStatusChangeListener(mPhotoPlayerCtrlStatusListener);
                            mPlayerManager.setHandlerCallback(handlerCallback);
                            DebugLog.log("audio player status: " + mPlayerManager.getPlayerStatus());

                            int outputMode = mChromecastConnected ? AudioPlayerService.OUTPUTMODE_CHROMECAST : AudioPlayerService.OUTPUTMODE_STREAMING;
                            mPlayerManager.switchOutputMode(outputMode, null, MediaPlayerDefineValue.FILE_TYPE_PHOTO);

                            mPlayerManager.setSession(mSession);
                            mPlayerManager.setContext(PhotoPlayerActivity.this);

                        }
                        break;

                }
            }
        }

    };
    /**
     * Results from MultiZoneManager. Only what value 6 is acted on, by refreshing the action-bar
     * icons.
     */
    private Handler multiZoneResultHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {

            if (Looper.myLooper() == Looper.getMainLooper()) {
                DebugLog.log("multiZoneResultHandler() msg.what:" + msg.what);

                switch (msg.what) {
                    case 6:
                        updateActionbarIcon();
                        break;
                }

            }
        }

    };

    private View.OnClickListener deviceOutputDeviceOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the output-device popup under the given view, shifted 30 px to the left.
            mMultiZoneManager.deviceOutputPopupWindowsShowAsDropDown(view,-30,0);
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
     * Picks one of four menus. With no network, a toast is shown instead. ToGo boxes get the
     * low-battery menu when the box is not charging and reports a battery of 7 or less, and the
     * Qgenie menu otherwise. Other servers get the full menu at firmware 4.0.0 or later and the
     * old one below. Any exception is logged and closes the activity.
     */
    private View.OnClickListener actionMenuEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (!QCL_NetworkCheck.networkIsAvailable(PhotoPlayerActivity.this)) {
                    Toast.makeText(PhotoPlayerActivity.this, R.string.noNetwork, Toast.LENGTH_LONG).show();
                } else {
                    if (mSession != null) {
                        if (mSession.isToGoBox()) {
                            boolean isLowBattery = !mSession.getServer().isCharging() && mSession.getServer().getBattery() <= 7;
                            if (isLowBattery == true)
                                showQgenieLowBatteryActionMenu();
                            else
                                showQgenieActionMenu();
                        } else {

                            if ( QCL_FirmwareParserUtil.validNASFWversion( "4.0.0", mSession.getFirmwareVersion() ) )
                                showActionMenu();
                            else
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

    /**
     * Tears down in order: stop receiving events, stop the 360 view and the slideshow, reset the
     * photo manager and put the DMC modes back to streaming. It then clears the cast media state,
     * dismisses the dialog, and finally clears the shared static photo state.
     */
    @Override
    protected void onDestroy() {
        DebugLog.log("onDestroy");
        EventBus.getDefault().unregister(this);
        setPanoWidgetViewShutdown();
        handlerDelay.removeCallbacks(waitResultRunnable);

        if (mPlayerManager != null) {
            mPlayerManager.reset();
        }

        // A DMC output mode left active would keep sending photos to the remote device, so the
        // manager is put back to streaming with no file type.
        if ( mPlayerManager.getOutputMode() == AudioPlayerService.OUTPUTMODE_DMC_DEVICE_DLNA || mPlayerManager.getOutputMode() == AudioPlayerService.OUTPUTMODE_DMC_DEVICE_AIRPLAY )
            mPlayerManager.switchOutputMode( AudioPlayerService.OUTPUTMODE_STREAMING, null, MediaPlayerDefineValue.FILE_TYPE_NONE );

        if( mCastManager != null ) {
            mCastManager.clearMediaState();
            mCastManager.cancelRefreshTimer();
        }

        // Dismisses any progress dialog that is still open before the window goes away.
        showProgressDialog( false, false, true, null );
        mAudioPlayerManager = MediaPlayerManager.getInstance("audio");
        // Cast is disconnected and photo output is switched back to local only when the audio
        // player's current file type is audio and it is playing.
        if(mAudioPlayerManager != null && mAudioPlayerManager.getCurrentPlaybackFileType() == MediaPlayerDefineValue.FILE_TYPE_AUDIO && mAudioPlayerManager.getPlayerStatus()==MediaPlayerDefineValue.PLAYER_STATUS_PLAYING)
        {
            if( mCastManager != null )
                mCastManager.disconnect();

            if(mPlayerManager != null) {
                mPlayerManager.localStreamingPlaybackAndChromecastSwitch(false, MediaPlayerDefineValue.FILE_TYPE_PHOTO);
            }
        }

        // Clears the shared static state so that the next viewer does not start on this session's
        // photo.
        currentPhotoItem = null;
        if (photoList != null)
            photoList.clear();

        super.onDestroy();
    }


    @Override
    protected void onPause()
    {
    	// 360 rendering is paused before the base onPause runs; onResume restarts it only after
    	// the base onResume.
    	onPauseRendering(); 
        super.onPause();
        DebugLog.log("onPause");
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        DebugLog.log("onRestart");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState( savedInstanceState );
        DebugLog.log("onRestoreInstanceState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Rebuilding the menu on resume re-runs onPrepareOptionsMenu, so the item visibility and
        // enabled state follow any status or output change made while the activity was away.
        invalidateOptionsMenu();
        onResumeRendering();
        DebugLog.log("onResume");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        DebugLog.log("onSaveInstanceState");
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        DebugLog.log("onStart");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        DebugLog.log("onStop");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {	
    	// The detector's result is returned as the consumed flag for every touch on the photo.
    	return gestureDetector.onTouchEvent(event);	
    }

    /**
     * This runs only when the activity is declared to handle configuration changes itself;
     * otherwise Android recreates it and initMainFrameControl sizes the bar instead.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        resizePlayerControllerContainer(this, newConfig.orientation);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        optionMenu =menu;
        inflater.inflate(R.menu.activity_photo_player_actions, menu);

        // The cast route button is added only when the session allows casting, the screen is not
        // in DMC view mode and a cast manager exists.
        if(CommonResource.canEnableChromecastFunction(mSession) && !isDmcViewMode && (mCastManager != null)){
            mCastManager.addMediaRouterButton(menu, R.id.action_media_route);
        }
        return super.onCreateOptionsMenu( menu );
    }

    /**
     * Sets each item's visibility and enabled state from the session type, the firmware, the
     * output mode and the slideshow status. The 360 items are then left to the base overload.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        mMenu = menu;

        // The cast route item is hidden in DMC view mode and while a DMC output mode is active,
        // even when the session allows casting.
        if(CommonResource.canEnableChromecastFunction(mSession) && !isDmcViewMode && mPlayerManager.getOutputMode() != AudioPlayerService.OUTPUTMODE_DMC_DEVICE_DLNA && mPlayerManager.getOutputMode() != AudioPlayerService.OUTPUTMODE_DMC_DEVICE_AIRPLAY) {
            menu.findItem(R.id.action_media_route).setVisible(true);
        }
        else {
            menu.findItem(R.id.action_media_route).setVisible(false);
        }

        // Exactly one of these flags is set when there is a session, and none when there is not,
        // so every file action is hidden without a session. Example: a non-ToGo server on firmware
        // 4.1.0 skips the 4.2.0 branch and sets canShowAllMenuItems through the 4.0.0 branch.
        boolean canShowAllMenuItems = false, canShowAllMenuItemsForToGo = false, canShowMenuItemsForOldFirmware = false ;
        if(mSession != null){
            if ( mSession.isToGoBox() ) {
                canShowAllMenuItemsForToGo = true;
            } else if ((QCL_FirmwareParserUtil.validNASFWversion( "4.2.0", mSession.getFirmwareVersion()  )) && mPlayerManager.getOutputMode() == AudioPlayerService.OUTPUTMODE_STREAMING && mMultiZoneManager.isCanShowDeviceOutputMenu()) {
                canShowAllMenuItems = true;
            }
            else if (QCL_FirmwareParserUtil.validNASFWversion( "4.0.0", mSession.getFirmwareVersion() ) ) {
                canShowAllMenuItems = true;
            } else {
                canShowMenuItemsForOldFirmware = true;
            }
        }

        // While the local slideshow is playing, the file actions stay visible but disabled.
        Boolean isEnable = true;
        if(getCurrentPlayerStatus().equals(SystemConfig.PlayerStatus.PLAYING)){
            isEnable = false;
        }

        for(int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);

            // In a DMC output mode only the output-device item stays visible.
            if ( mPlayerManager.getOutputMode() == AudioPlayerService.OUTPUTMODE_DMC_DEVICE_DLNA || mPlayerManager.getOutputMode() == AudioPlayerService.OUTPUTMODE_DMC_DEVICE_AIRPLAY ) {
                if ( item.getItemId() == R.id.action_select_output_device ) {
                    item.setVisible(true);
                } else {
                    item.setVisible(false);
                }
            } else {
                switch (item.getItemId()) {
                    // Compress appears only for the full-menu case, never for ToGo boxes or older
                    // firmware.
                    case R.id.action_compress:
                        item.setVisible(canShowAllMenuItems);
                        item.setEnabled(isEnable);
                        break;
                    case R.id.action_delete:
                    case R.id.action_rename:
                    case R.id.action_copy:
                    case R.id.action_move:
                    case R.id.action_share_now:
                        item.setVisible(
                                canShowAllMenuItems | canShowAllMenuItemsForToGo | canShowMenuItemsForOldFirmware);
                        item.setEnabled(isEnable);
                        break;
                    case R.id.action_from_nas_to_airplay:
                    case R.id.action_from_nas_to_dlna:
                        item.setVisible(false);
                        item.setEnabled(isEnable);
                        break;
                    // Share link is hidden for ToGo boxes but shown for both the full-menu and
                    // old-firmware cases.
                    case R.id.action_share_link:
                        item.setVisible(canShowAllMenuItems | canShowMenuItemsForOldFirmware);
                        item.setEnabled(isEnable);
                        break;
                }
            }
        }

        // The output-device item is kept when multi-zone output is allowed, a session exists and
        // the device is not a TAS device. Its icon follows the render device's mode. Otherwise the
        // item is hidden.
        if(mMultiZoneManager.isCanShowDeviceOutputMenu() && mSession !=null && !QCL_BoxServerUtil.isTASDevice()) {
            outputModeIconChange(mMultiZoneManager.getRenderDeviceOutputMode());
            if(menu.findItem(R.id.action_select_output_device) != null ) {
                menu.findItem(R.id.action_select_output_device).setEnabled(isEnable);
            }
        }
        else
        {
            if(menu.findItem(R.id.action_select_output_device) != null)
                menu.findItem(R.id.action_select_output_device).setVisible(false);
        }



        // Streaming-to is always hidden from this menu.
        menu.findItem(R.id.action_streamingto).setVisible(false);
        // The base overload gets the view mode, manager, enabled flag, current photo and session,
        // and then the standard super call returns the result.
        super.onPrepareOptionsMenu(menu,isDmcViewMode,mPlayerManager,isEnable,currentPhotoItem,mSession);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The AirPlay and DLNA items are consumed without any action; onPrepareOptionsMenu keeps
        // them hidden in any case.
        switch (item.getItemId()) {
            case R.id.action_from_nas_to_airplay:
                return true;
            case R.id.action_from_nas_to_dlna:
                return true;
            case R.id.action_share_now:
                actionMenuShareNow();
                return true;
            case R.id.action_copy:
                actionMenuCopy();
                return true;
            case R.id.action_rename:
                actionMenuRename();
                return true;
            case R.id.action_move:
                actionMenuMove();
                return true;
            case R.id.action_delete:
                actionMenuDelete();
                return true;
            case R.id.action_compress:
                actionMenuCompress();
                return true;
            case R.id.action_share_link:
                actionMenuSharelink();
                return true;
            case R.id.action_streamingto:
                actionMenuStreamingTo();
                return true;
            case R.id.action_select_output_device:
                // Passes the item's action view, found by its id, as the anchor for the
                // output-device drop-down.
                deviceOutputDeviceOnClickListener.onClick(findViewById(R.id.action_select_output_device));
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Turns swipes into photo steps and single taps into a full-screen toggle. The other overrides
     * only pass through to the base class.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {

            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {

            return super.onDoubleTapEvent(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {

            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            Log.d("status", "On Fling");

            // A fling while zoomed in or out, at a scale other than 1.0, never changes the photo.
            if (currentImage.getScale() != 1.0f)
                return false;


            // The platform can report a fling with a null start event, and the distance checks
            // below need both points.
            if (e1 == null || e2 == null)
                return false;

            // vertical swipes switch photos when fullPhotoViewMode is 2, horizontal swipes otherwise
            if(fullPhotoViewMode!=2) {
                // Example: a swipe from x=500 to x=350 at -800 px/s gives 150 > 100 and 800 > 50,
                // so a right-to-left swipe shows the next photo. The same swipe from x=500 to
                // x=450 moves only 50 px and does nothing.
                if ((e1.getX() - e2.getX()) > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                    showNextPhoto();
                } else if ((e2.getX() - e1.getX()) > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                    showPreviousPhoto();
                }
            }
            else
            {
                if ((e1.getY() - e2.getY()) > FLING_MIN_DISTANCE && Math.abs(velocityY) > FLING_MIN_VELOCITY) {
                    showNextPhoto();
                } else if ((e2.getY() - e1.getY()) > FLING_MIN_DISTANCE && Math.abs(velocityY) > FLING_MIN_VELOCITY) {
                    showPreviousPhoto();
                }
            }
            // The base result is returned whether or not a photo was changed.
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

        /**
         * A single tap switches between showing the action bar and bottom bar and hiding both with
         * the system bars dimmed for full screen.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {


            if (bottomLayout.getVisibility() == View.VISIBLE) {
                if (mActionBar != null)
                    mActionBar.hide();
                bottomLayout.setVisibility(View.GONE);
                fullscreenOnSystemBarDimmedMode(true);
            } else {
                if (mActionBar != null)
                    mActionBar.show();
                bottomLayout.setVisibility(View.VISIBLE);
                fullscreenOnSystemBarDimmedMode(false);
            }

            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            return super.onSingleTapUp(e);
        }
    }

    /**
     * Compares the default display's width and height. Equal sizes give ORIENTATION_SQUARE.
     * Example: 1080x1920 is narrower than tall, so the result is ORIENTATION_PORTRAIT.
     */
    public static int getScreenOrientation(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        if (display.getWidth() == display.getHeight()) {
            return Configuration.ORIENTATION_SQUARE;
        } else {
            if (display.getWidth() < display.getHeight()) {
                return Configuration.ORIENTATION_PORTRAIT;
            } else {
                return Configuration.ORIENTATION_LANDSCAPE;
            }
        }
    }

    /**
     * The container gets width 0 and a weight, so its share of the bar is weight divided by
     * weightSum. Portrait gives 2 of 4, half the bar; landscape gives 1 of 3, a third. Either view
     * may be missing, and each one is set only when found.
     */
    public static void resizePlayerControllerContainer(Activity activity, int orientation) {
        float weightSumOfPlayerController = 4;
        float weightOfPlayerControllerContainer = 2;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            weightSumOfPlayerController = 3;
            weightOfPlayerControllerContainer = 1;
        }

        LinearLayout playerLayout = (LinearLayout) activity.findViewById(R.id.PlayerControllerBar);


        if (playerLayout != null)
            playerLayout.setWeightSum(weightSumOfPlayerController);

        ViewGroup playerControllerContainer = (ViewGroup) activity.findViewById(R.id.PlayerControllerContainer);

        if (playerControllerContainer != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weightOfPlayerControllerContainer);
            playerControllerContainer.setLayoutParams(layoutParams);
        }
        QCL_ScreenUtil.changeMarginRightBottomForNavigationBar( activity, playerControllerContainer );
    }
    /**
     * Enables the arrows from the current item's index in photoList. Example: with 5 photos at
     * index 4, previous is enabled and next is disabled because 5 >= 5. An item not in the list
     * gives index -1, which disables previous, and next is also disabled when the list is empty.
     */
    private void setChangePhotoButtons()
    {
        int currentPhotoIndex = photoList.indexOf(currentPhotoItem);

        if(currentPhotoIndex - 1 < 0)
        {
            previousButton.setEnabled(false);
            previousButton.setFocusable(false);
        }  else
        {
            previousButton.setEnabled(true);
            previousButton.setFocusable(true);
        }

        DebugLog.log("photoList.size(): " + photoList.size() + ", currentPhotoIndex: " + currentPhotoIndex);

        if(currentPhotoIndex + 1 >= photoList.size())
        {
            nextButton.setEnabled(false);
            nextButton.setFocusable(false);
        }  else
        {
            nextButton.setEnabled(true);
            nextButton.setFocusable(true);
        }
    }

    /**
     * The URL comes from mSession and currentPhotoItem through the preference-based thumbnail
     * generator. The session and item arguments go only to the base call, along with that URL.
     */
    private void displayImage(QCL_Session session, FileItem item)
    {
        String imageUrl = mPlayerManager.generateThumbUrlByPreference(mSession, currentPhotoItem);
        mImageLoader.displayImage(imageUrl, currentImage, mImageOptions, loadImageListener);
        super.displayImage(session, item, imageUrl);
    }

    private void displayOriginalSizeImage(QCL_Session session, FileItem item)
    {
        // The URL comes from mSession and currentPhotoItem, not from the arguments.
        String imageUrl = mPlayerManager.generateOriginalSizeDownloadUrl(mSession, currentPhotoItem);
        // The loader's cache is keyed by the URL: the original-size download URL keeps these entries
        // apart from the thumbnails, and downloadOriginalSizeImage's preloads are found here.
        mImageLoader.displayImage(imageUrl, currentImage, mImageOptions, loadOriginalSizeImageListener);
        super.displayOriginalSizeImage(session, item, imageUrl);
    }

    // preloads the image into the loader cache
    private void downloadImage(QCL_Session session, FileItem item)
    {
        // No listener is passed, so a preload raises no progress dialog and does not set
        // currentPhotoBitmap.
        String imageUrl = mPlayerManager.generateDownloadUrlByPreference(session, item);
        mImageLoader.loadImage(imageUrl, mImageOptions, null);
    }

    private void downloadOriginalSizeImage(QCL_Session session, FileItem item)
    {
        // Uses the same URL generator as displayOriginalSizeImage, so a later display of this item
        // finds the preloaded entry.
        String imageUrl = mPlayerManager.generateOriginalSizeDownloadUrl(session, item);
        mImageLoader.loadImage(imageUrl, mImageOptions, null);
    }

    /**
     * Draws the current photo in thumbnail mode and preloads the photos around it. The 360 view is
     * turned off first, and start360Process then runs for this item. The title is "index+1 /
     * size"; example: index 2 of 10 gives "3 / 10", and an item not in the list gives "0 / 10".
     */
    private void showPhotoInfo()
    {
        // Nothing is drawn when there is no current item, which is the case after onDestroy or an
        // empty list.
        if (currentPhotoItem == null)
            return;

        enable360(false);
        currentPhotoTitle.setText(currentPhotoItem.getName());

        if( mActionBar != null )
        {
            String strTitleOfActionBar = String.valueOf( photoList.indexOf( currentPhotoItem ) + 1 ) + " / " + String.valueOf( photoList.size() );
            mActionBar.setTitle( strTitleOfActionBar );
        }

        start360Process(currentPhotoItem, mSession);
        displayImage(mSession, currentPhotoItem);

        // preload the neighbouring photos
        FileItem photoItem = currentPhotoItem;
        int previousIndex = photoList.indexOf(photoItem) - 1;
        int nextIndex = photoList.indexOf(photoItem) + 1;
        int secondNextIndex = photoList.indexOf(photoItem) + 2;
        // Example: index 0 of 3 skips previous (-1) and preloads index 2 and then index 1. The
        // last photo preloads only the previous one.
        if (previousIndex >= 0)
            downloadImage(mSession, photoList.get(previousIndex));
        if (secondNextIndex < photoList.size())
            downloadImage(mSession, photoList.get(secondNextIndex));
        if (nextIndex < photoList.size())
            downloadImage(mSession, photoList.get(nextIndex));

        if (isPanoWidgetViewEnable() && slideDirection != SlideDirection.NONE)
        {
            switch (slideDirection)
            {
                case LEFT:
                    currentImage.startAnimation(slideInLeft);
                    break;
                case RIGHT:
                    currentImage.startAnimation(slideInRight);
                    break;
                default:
                    break;
            }
        }
        slideDirection = SlideDirection.NONE;
        // The arrows are updated last, after the index has been used for the title and the
        // preloads.
        setChangePhotoButtons();
    }

    /**
     * Same flow as showPhotoInfo but at original size, with the original-size preloads. It neither
     * turns off the 360 view nor updates the action-bar counter.
     */
    private void showOriginalPhotoInfo()
    {
        if (currentPhotoItem == null)
            return;

        currentPhotoTitle.setText(currentPhotoItem.getName());
        start360Process(currentPhotoItem, mSession);
        displayOriginalSizeImage(mSession, currentPhotoItem);

        // preload the neighbouring photos
        FileItem photoItem = currentPhotoItem;
        int previousIndex = photoList.indexOf(photoItem) - 1;
        int nextIndex = photoList.indexOf(photoItem) + 1;
        int secondNextIndex = photoList.indexOf(photoItem) + 2;
        if (previousIndex >= 0)
            downloadOriginalSizeImage(mSession, photoList.get(previousIndex));
        if (secondNextIndex < photoList.size())
            downloadOriginalSizeImage(mSession, photoList.get(secondNextIndex));
        if (nextIndex < photoList.size())
            downloadOriginalSizeImage(mSession, photoList.get(nextIndex));

        if (isPanoWidgetViewEnable() && slideDirection != SlideDirection.NONE)
        {
            switch (slideDirection)
            {
                case LEFT:
                    currentImage.startAnimation(slideInLeft);
                    break;
                case RIGHT:
                    currentImage.startAnimation(slideInRight);
                    break;
                default:
                    break;
            }
        }
        slideDirection = SlideDirection.NONE;
        setChangePhotoButtons();
    }

    /**
     * Thumbnail display listener. When loading starts, a cancellable progress dialog appears, and
     * cancelling it cancels the loader's display task for that view. Each end state dismisses the
     * dialog, and a cancel also shows a toast on the UI thread.
     */
    private ImageLoadingListener loadImageListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, final View loadingView) {
            showProgressDialogOnCancel(true, false, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    mImageLoader.cancelDisplayTask((ImageView) loadingView);
                }
            });
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            showProgressDialog(false, false, true, null);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(PhotoPlayerActivity.this, getString(R.string.str_canceled), Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            showProgressDialog(false, false, true, null);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // The bitmap is stored before the dialog closes, so share link can use it right after
            // the load.
            currentPhotoBitmap = loadedImage;
            showProgressDialog(false, false, true, null);
        }
    };
    @Override
    protected ImageViewMatrix getCurrentImageView()
    {
        return currentImage;
    }


    /**
     * Original-size display listener. It differs from loadImageListener by attaching an
     * OnDismissListener, and a platform dialog calls that listener on any dismissal, not only when
     * the user cancels.
     */
    private ImageLoadingListener loadOriginalSizeImageListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, final View loadingView) {
            showProgressDialog(true, false, true, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mImageLoader.cancelDisplayTask((ImageView) loadingView);
                }
            });
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            showProgressDialog(false, false, true, null);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(PhotoPlayerActivity.this, getString(R.string.str_canceled), Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            showProgressDialog(false, false, true, null);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            currentPhotoBitmap = loadedImage;
            showProgressDialog(false, false, true, null);
        }


    };

    public void setCurrentPlayerStatus(SystemConfig.PlayerStatus playerStatus)
    {
        mCurrentPlayerStatus = playerStatus;
    }
    @Override
    public SystemConfig.PlayerStatus getCurrentPlayerStatus(){
        return mCurrentPlayerStatus;
    }

    @Override
    protected ImageButton getPlayButton()
    {
        return playButton;
    }


    /**
     * Sessions that support only original display always get the original-size image; other
     * sessions get the thumbnail path.
     */
    @Override
    protected void chooseDisplayImage()
    {
        if( CommonResource.isOnlySupportOriginalDisplay(mSession) )
            displayOriginalSizeImage(mSession, currentPhotoItem);
        else
            displayImage(mSession, currentPhotoItem);

    }


    @Override
    protected boolean isDmcViewMode()
    {
        return  isDmcViewMode;
    }

    @Override
    protected int getPlayerOutputMode()
    {
        return mPlayerManager.getOutputMode();
    }
    /**
     * Sends a back key with a null KeyEvent. If that throws a NullPointerException, the activity
     * is simply finished.
     */
    private View.OnClickListener backEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
            } catch (NullPointerException ex) {
                finish();
            }
        }
    };

    // 1: show the progress dialog, 2: dismiss it
    private Handler progressDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (Looper.myLooper() == Looper.getMainLooper()) {
                switch (msg.what) {
                    case 1:
                        showProgressDialog(true, false, true, null);
                        break;
                    case 2:
                        showProgressDialog(false, false, true, null);
                        break;
                }

            }

        }
    };

    /**
     * Changes the play button only in the DMC output modes; in local mode the button follows
     * mCurrentPlayerStatus through PlayCtrlOnClickListener. PAUSED changes only the icon and
     * leaves the enabled state as it was. PREPARING also refreshes the header for the file being
     * prepared.
     */
    private void setPlayerCtrlBtnStatus(int status) {
        if (mPlayerManager != null && (mPlayerManager.getOutputMode() == AudioPlayerService.OUTPUTMODE_DMC_DEVICE_DLNA || mPlayerManager.getOutputMode() == AudioPlayerService.OUTPUTMODE_DMC_DEVICE_AIRPLAY)) {
            switch (status) {
                case MediaPlayerDefineValue.PLAYER_STATUS_PREPARED:
                case MediaPlayerDefineValue.PLAYER_STATUS_PLAYING:
                    playButton.setEnabled(true);
                    playButton.setImageDrawable(pauseBackground);
                    break;
                case MediaPlayerDefineValue.PLAYER_STATUS_PREPARING:
                    playButton.setEnabled(false);
                    playButton.setImageDrawable(playBackground);
                    break;
                case MediaPlayerDefineValue.PLAYER_STATUS_STOP:
                case MediaPlayerDefineValue.PLAYER_STATUS_NONE:
                    playButton.setEnabled(true);
                    playButton.setImageDrawable(playBackground);
                    break;
                case MediaPlayerDefineValue.PLAYER_STATUS_PAUSED:
                    playButton.setImageDrawable(playBackground);
                    break;
                case MediaPlayerDefineValue.PLAYER_STATUS_OPERATION_PROCESSING:
                    playButton.setEnabled(false);
                    break;
            }
            if (status == MediaPlayerDefineValue.PLAYER_STATUS_PREPARING) {
                setHeader();
            }
        }
    }

    /**
     * Takes the current file from the manager, so the title follows the manager even when the
     * local field is stale. The action-bar counter uses the same "index+1 / size" rule as
     * showPhotoInfo.
     */
    private void setHeader() {


        if( mPlayerManager != null )
        {
            currentPhotoItem = mPlayerManager.getCurrentPlaybackFile();
        }

        if( currentPhotoItem != null )
        {
            currentPhotoTitle.setText( currentPhotoItem.getName() );

            if( mActionBar != null )
            {
                String strTitleOfActionBar = String.valueOf( photoList.indexOf( currentPhotoItem ) + 1 ) + " / " + String.valueOf( photoList.size() );
                mActionBar.setTitle( strTitleOfActionBar );
            }
        }

    }

    private String getPhotoMimeaType(String filename) {
        String type = "image/*";
        MimeTypeParser mtp = new MimeTypeParser();
        XmlResourceParser in = getResources().getXml(R.xml.mimetypes);
        MimeTypes mimetypes = null;
        try {
            mimetypes = mtp.fromXmlResource(in);
        } catch (XmlPullParserException e) {
            DebugLog.log(e);
        } catch (IOException e) {
            DebugLog.log(e);
        }

        if (mimetypes != null) {
            type = mimetypes.getMimeType(filename);
        }
        return type;
    }


    /**
     * Prefers the external cache directory and falls back to the internal one when the external
     * one is missing or does not exist.
     */
    public File getAvailableCacheDir() {
        File cacheDir = this.getExternalCacheDir();


        if (cacheDir == null || !cacheDir.exists()) {
            cacheDir = this.getCacheDir();
        }
        return cacheDir;
    }

    /**
     * Copies in 1024-byte chunks until read returns 0 or -1, then closes both streams in the
     * finally block.
     */
    private static void copyFileUsingFileStreams(File source, File dest)       throws IOException {       InputStream input = null;       OutputStream output = null;       try {           input = new FileInputStream(source);           output = new FileOutputStream(dest);           byte[] buf = new byte[1024];           int bytesRead;           while ((bytesRead = input.read(buf)) > 0) {               output.write(buf, 0, bytesRead);           }       } finally {           input.close();           output.close();       }   }

    private void actionMenuStreamingTo() {
        // The index stays 0 when the list is empty or there is no current photo; otherwise the
        // current photo's position is passed to the DMC list dialog.
        int currentPlayingIndex = 0;
        if(photoList != null && photoList.size() > 0 && currentPhotoItem != null)
            currentPlayingIndex = photoList.indexOf(currentPhotoItem);
        MultiZoneUtil.showDMCListDlg(this, mSession,SelServer,"photo",false,photoList,currentPlayingIndex);
    }

    /**
     * The order of the list items must match the case numbers in the click switch; adding or
     * moving an item means renumbering the cases.
     */
    private void showActionMenu() {
        try {
            ArrayList<String> items = new ArrayList<String>();
            items.add(getResources().getString(R.string.download));
            items.add(getResources().getString(R.string.str_from_nas_to_airplay));
            items.add(getResources().getString(R.string.str_from_nas_to_dlna));
            items.add(getResources().getString(R.string.share_link_title));
            items.add(getResources().getString(R.string.str_share_now));
            items.add(getResources().getString(R.string.str_compress));
            items.add(getResources().getString(R.string.rename));
            items.add(getResources().getString(R.string.copy));
            items.add(getResources().getString(R.string.move));
            items.add(getResources().getString(R.string.delete));


            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item);

            for (int i = 0; i < items.size(); i++) {
                arrayAdapter.add(items.get(i));
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0: // download
                            // Download runs only when CommonResource.checkFile returns false for
                            // the current photo.
                            if(!CommonResource.checkFile(PhotoPlayerActivity.this, currentPhotoItem))
                                actionMenuDownload();
                            break;
                        case 1: // from nas to airplay
                            actionMenuAirplay();
                            break;
                        case 2: // from nas to dlna
                            actionMenuDLNA();
                            break;
                        case 3:
                            actionMenuSharelink();
                            break;
                        case 4: // share now
                            actionMenuShareNow();
                            break;
                        case 5:
                            actionMenuCompress();
                            break;
                        case 6: // rename
                            actionMenuRename();
                            break;
                        case 7: // copy
                            actionMenuCopy();
                            break;
                        case 8: // move
                            actionMenuMove();
                            break;
                        case 9: // delete
                            actionMenuDelete();
                            break;
                    }
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } catch (Throwable ex) {
            DebugLog.log(ex);
        }
    }

    /**
     * Same as showActionMenu without compress, so rename, copy, move and delete move down one
     * index, to 5 through 8.
     */
    private void showOldActionMenu() {
        try
        {
            ArrayList<String> items = new ArrayList<String>();
            items.add(getResources().getString(R.string.download));
            items.add(getResources().getString(R.string.str_from_nas_to_airplay));
            items.add(getResources().getString(R.string.str_from_nas_to_dlna));
            items.add(getResources().getString(R.string.share_link_title));
            items.add(getResources().getString(R.string.str_share_now));
            items.add(getResources().getString(R.string.rename));
            items.add(getResources().getString(R.string.copy));
            items.add(getResources().getString(R.string.move));
            items.add(getResources().getString(R.string.delete));



            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item);

            for (int i = 0; i < items.size(); i++) {
                arrayAdapter.add(items.get(i));
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0: // download
                            if(!CommonResource.checkFile(PhotoPlayerActivity.this, currentPhotoItem))
                                actionMenuDownload();
                            break;
                        case 1: // from nas to airplay
                            actionMenuAirplay();
                            break;
                        case 2: // from nas to dlna
                            actionMenuDLNA();
                            break;
                        case 3:
                            actionMenuSharelink();
                            break;
                        case 4: // share now
                            actionMenuShareNow();
                            break;
                        case 5: // rename
                            actionMenuRename();
                            break;
                        case 6: // copy
                            actionMenuCopy();
                            break;
                        case 7: // move
                            actionMenuMove();
                            break;
                        case 8: // delete
                            actionMenuDelete();
                            break;
                    }
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
        catch(Throwable ex)
        {
            DebugLog.log(ex);
        }
    }
    /**
     * Download, share now and copy are at 0 to 2 for every user. Cases 3 to 5 can be picked only
     * when the admin items were added.
     */
    private void showQgenieActionMenu()
    {
        try
        {
            ArrayList<String> items = new ArrayList<String>();
            items.add(getResources().getString(R.string.download));
            items.add(getResources().getString(R.string.str_share_now));
            items.add(getResources().getString(R.string.copy));



            // only administrator can see rename, move, delete menu item
            if(mSession != null && mSession.isAdmin()){
                items.add(getResources().getString(R.string.rename));
                items.add(getResources().getString(R.string.move));
                items.add(getResources().getString(R.string.delete));
            }

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item);

            for (int i = 0; i < items.size(); i++) {
                arrayAdapter.add(items.get(i));
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0: // download
                            if(!CommonResource.checkFile(PhotoPlayerActivity.this, currentPhotoItem))
                                actionMenuDownload();
                            break;
                        case 1: // share now
                            actionMenuShareNow();
                            break;
                        case 2: // copy
                            actionMenuCopy();
                            break;
                        case 3: // rename
                            actionMenuRename();
                            break;
                        case 4: // move
                            actionMenuMove();
                            break;
                        case 5: // delete
                            actionMenuDelete();
                            break;
                    }
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
        catch(Throwable ex)
        {
            DebugLog.log(ex);
        }
    }

    /**
     * Index 2, rename, exists only for admins; otherwise only download and share now can be
     * picked.
     */
    private void showQgenieLowBatteryActionMenu()
    {
        try
        {
            ArrayList<String> items = new ArrayList<String>();
            items.add(getResources().getString(R.string.download));
            items.add(getResources().getString(R.string.str_share_now));

            if(mSession != null && mSession.isAdmin()){
                items.add(getResources().getString(R.string.rename));
            }

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item);

            for (int i = 0; i < items.size(); i++) {
                arrayAdapter.add(items.get(i));
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0: // download
                            if(!CommonResource.checkFile(PhotoPlayerActivity.this, currentPhotoItem))
                                actionMenuDownload();
                            break;
                        case 1: // share now
                            actionMenuShareNow();
                            break;
                        case 2: // rename
                            actionMenuRename();
                            break;
                        case 3:
                            actionMenuRename();
                            break;
                    }
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
        catch(Throwable ex)
        {
            DebugLog.log(ex);
        }
    }

    /**
     * Steps the manager back, then reads its new current file and list. The redraw path depends on
     * whether the session supports Qgenie thumbnails, not on view_photo_rule.
     */
    private void showPreviousPhoto() {
        if (mPlayerManager == null)
        {
            return;
        }
        mPlayerManager.previous();
        currentPhotoItem = mPlayerManager.getCurrentPlaybackFile();
        photoList = mPlayerManager.getNowPlayingList();

        slideDirection = getSlideDirection();
        if( !CommonResource.isSupportQgenieThumbnail( mSession ) ) {
            showOriginalPhotoInfo();
        } else
            showPhotoInfo();
    }

    /**
     * Same flow as showPreviousPhoto but stepping forward. The slideshow tick, the cast disconnect
     * handler and left swipes all use it.
     */
    private void showNextPhoto() {
        if (mPlayerManager == null)
        {
            return;
        }

        mPlayerManager.next();
        currentPhotoItem = mPlayerManager.getCurrentPlaybackFile();
        photoList = mPlayerManager.getNowPlayingList();
        slideDirection = getSlideDirection();
        if( !CommonResource.isSupportQgenieThumbnail( mSession ) ) {
            showOriginalPhotoInfo();
        } else
            showPhotoInfo();
    }
    /**
     * Maps the manager's code: 1 gives LEFT, 2 gives RIGHT, and any other value gives NONE.
     */
    private SlideDirection getSlideDirection(){
        int slideDire = mPlayerManager.getSlideDirection();
        return slideDire == 1 ?SlideDirection.LEFT:(slideDire == 2 ? SlideDirection.RIGHT:SlideDirection.NONE);
    }

    /**
     * The zip name is the photo name without its last extension, and the list to zip holds the
     * full name. Example: "trip.2020.jpg" becomes zip name "trip.2020" with content
     * "trip.2020.jpg". A null name gives an empty list and a null zip name. The zip goes into the
     * current folder, and this activity finishes.
     */
    private void actionMenuCompress() {

        String photoName = currentPhotoItem.getName();

        ArrayList<String> selectedNameList = new ArrayList<String>();
        if (photoName != null) {
            selectedNameList.add(photoName);
            if (photoName.contains(".")) {
                photoName = photoName.substring(0, photoName.lastIndexOf("."));
            }
        }

        Intent intent = new Intent();
        intent.setClass(this, ZipSettingsActivity.class);

        Bundle bundle = new Bundle();

        bundle.putString("zip_file_path", CommonResource.getCurrentFolderPath());
        bundle.putString("zip_file_name", photoName);
        bundle.putStringArrayList("zip_content_item_list", selectedNameList);
        intent.putExtras(bundle);

        intent.putExtra("server", SelServer );

        startActivity(intent);
        finish();
    }

    /**
     * Hands a copy of the whole photo list to MultiMediaDeviceActivity through its static setter
     * before starting it, then finishes.
     */
    private void actionMenuDLNA() {
        ArrayList<FileItem> fileArray = new ArrayList<FileItem>();
        fileArray.addAll(photoList);
        Intent intent = new Intent(this, MultiMediaDeviceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("MultiMediaDeviceType", "DLNA");
        intent.putExtras(bundle);
        intent.putExtra("server", SelServer );

        MultiMediaDeviceActivity.setFileList(fileArray);

        startActivity(intent);

        finish();
    }

    /**
     * Same as actionMenuDLNA but with the "Airplay" device type.
     */
    private void actionMenuAirplay() {
        ArrayList<FileItem> fileArray = new ArrayList<FileItem>();
        fileArray.addAll(photoList);
        Intent intent = new Intent(this, MultiMediaDeviceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("MultiMediaDeviceType", "Airplay");
        intent.putExtras(bundle);
        intent.putExtra("server", SelServer );

        MultiMediaDeviceActivity.setFileList(fileArray);

        startActivity(intent);

        finish();
    }

    /**
     * Admins may share at any firmware. At firmware 4.1.0 or later any user may. A photo from
     * search results shares its search path, and otherwise the current folder is shared. The last
     * displayed bitmap is passed along as the preview.
     */
    private void actionMenuSharelink() {
        boolean isAdmin = false;
        if ((mSession != null) && (mSession.isAdmin() ||
                QCL_FirmwareParserUtil.validNASFWversion("4.1.0", mSession.getFirmwareVersion()))) {
            isAdmin = true;
        }
        if(isAdmin) {
            String sharePath = "";
            if ((currentPhotoItem.getSearchPath() != null) && !currentPhotoItem.getSearchPath().isEmpty())
                sharePath = currentPhotoItem.getSearchPath();
            else
                sharePath = CommonResource.getCurrentFolderPath();
            Intent intent = ShareLinkSettingExActivity.createIntent(this, SelServer, sharePath, currentPhotoItem);
            ShareLinkSettingExActivity.setFileImageBitmap(currentPhotoBitmap);
            startActivity(intent);
            finish();
        }
        else
        {
            Toast.makeText(this, R.string.only_admin, Toast.LENGTH_LONG).show();
        }
    }

    private void actionMenuDelete() {
        // Values are captured when the dialog is built, so later changes to currentPhotoItem do
        // not change what gets deleted.
        // A photo opened from search results is deleted in its own folder, its search path.
        final String selectPath = (currentPhotoItem.getSearchPath() != null && !currentPhotoItem.getSearchPath().isEmpty()) ? currentPhotoItem.getSearchPath() : CommonResource.getCurrentFolderPath();
        // The display path always comes from the current folder, even when the delete path is a
        // search path.
        final String selectDisplayPath = CommonResource.getCurrentFolderDisplayPath();
        final String selectFileName = currentPhotoItem.getName();
        final String selectFileType = currentPhotoItem.getType();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.delete);
        alertDialog.setMessage(R.string.areYouSure);
        alertDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    com.zendavel.qsyncpro.mediaplayer.PhotoPlayerActivity.AsyncDeleteTask asyncDelete = new com.zendavel.qsyncpro.mediaplayer.PhotoPlayerActivity.AsyncDeleteTask(selectFileName, selectPath, selectFileType, selectDisplayPath);
                    asyncDelete.execute();
                } catch (Exception e) {
                    DebugLog.log(e);
                }

            }
        });
        // Cancel only closes the dialog, and nothing is deleted.
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Canceled.
                return;
            }
        });
        alertDialog.show();
    }

    /**
     * Deletes one item on a background thread. onPreExecute raises a progress dialog whose
     * dismissal cancels the task. doInBackground first sends deletePath and then multiDelete for
     * the same name. Each accepted request registers a background delete task and clears the
     * folder's list cache, and the multiDelete branch also updates the local sync records.
     */
    public class AsyncDeleteTask extends AsyncTask<Void, Void, NasDaemonTaskState> {
        private NasDaemonTaskState mResult = new NasDaemonTaskState();
        private String mName ="";
        private String mPath="";
        private String mType = "";
        private String mDisplayPath = "";

        public AsyncDeleteTask(String toDeletedName , String path , String type, String displayPath) {
            mName = toDeletedName;
            mPath = path;
            mType = type;
            mDisplayPath = displayPath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Dismissing the dialog, by any path, calls cancel(true) on this task.
                showProgressDialog(true, false, true, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        AsyncDeleteTask.this.cancel(true);
                    }
                });
            } catch (Exception e) {
                DebugLog.log(e);
                cancel(true);
            }
        }

        @Override
        protected NasDaemonTaskState doInBackground(Void... params) {

            try {
                mResult = ListController.deletePath(mSession, mPath, mName, null);
                // Status 1 or 6 is treated as accepted. Only then is a background delete task
                // tracked with the returned pid.
                if (mResult.getStatus() == 1 || mResult.getStatus() == 6) {
                    ArrayList<String> toBeDeletedItems = new ArrayList<String>();
                    toBeDeletedItems.add(mName);
                    BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
                            .setContext(getApplicationContext())
                            .setSession(mSession)
                            .setStartTime(QCL_HelperUtil.getDateTimeNow())
                            .setPid(mResult.getPid())
                            .setSource(mPath)
                            .setFileList(toBeDeletedItems)
                            .setState(mResult)
                            .build();
                    BackgroundTaskManager.getInstance().add(task);

                    // The cache file is named after the URL-encoded folder path. Example:
                    // "/Public/Photos" becomes "%2FPublic%2FPhotos" under the cache directory.
                    CacheParse.deleteCache(getCacheDir() + "/" + URLEncoder.encode(mPath, "UTF-8"));
                }

                // One-element lists keep the path, name and type at the same index for the loop
                // below.
                List<String> srcpaths = Arrays.asList(mPath);
                ArrayList<String> paths = new ArrayList<String>(srcpaths);
                List<String> srcnames = Arrays.asList(mName);
                List<String> toBeDeletedTypes = Arrays.asList(mType);
                ArrayList<String> names = new ArrayList<String>(srcnames);
                ArrayList<String> types = new ArrayList<String>(toBeDeletedTypes);
                String sourcePath = paths.get(0);
                NasDaemonTaskState tState = new NasDaemonTaskState();
                NasDaemonTaskState t2State = ListController.multiDelete(getApplicationContext(), mSession, paths.get(0), names, names.size(), null);
                if (t2State.getStatus() == 1 || t2State.getStatus() == 6) {
                    CacheParse.deleteCache(mActivity.getCacheDir() + "/" + URLEncoder.encode(sourcePath, "UTF-8"));

                    BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
                            .setContext(getApplicationContext())
                            .setSession(mSession)
                            .setStartTime(QCL_HelperUtil.getDateTimeNow())
                            .setPid(t2State.getPid())
                            .setSource(sourcePath)
                            .setFileList(names)
                            .setState(t2State)
                            .build();
                    BackgroundTaskManager.getInstance().add(task);

                    QCL_Server qBoxServer=mSession.getServer();
                    SyncFileManager offlineFile = SyncFileManager.getInstance(mActivity);
                    TransferManager tManager =TransferManager.getInstance();
                    int size = names.size();
                    for (int i = 0; i < size; i++) {
                        String name = names.get(i);
                        // Removes the offline and synced-view records for the item, so the local
                        // sync state no longer lists it.
                        SyncProcessHelper.getInstance(mActivity).removeOfflineFileInfo(true, sourcePath, name, qBoxServer,false);
                        SyncProcessHelper.getInstance(mActivity).removeSyncedViewInfo(sourcePath,name,qBoxServer);
                        FileItem selectedItem = new FileItem();
                        String type = types.get(i);
                        String path = "";
                        // A folder type is given a directory path with an empty name. A file keeps
                        // its parent folder as the target and its own name.
                        if(CommonResource.isFolderType(type)) {
                            path = SyncUtils.formatDir(SyncUtils.formatPath(sourcePath, name));
                            selectedItem.setTargetPathAndDisplayPath(path,mDisplayPath);
                            selectedItem.setName("");
                        }
                        else{
                            path = SyncUtils.formatPath(sourcePath,name);
                            selectedItem.setTargetPathAndDisplayPath(sourcePath,mDisplayPath);
                            selectedItem.setName(name);
                        }
                        selectedItem.setType(type);
                        selectedItem.setSize("0");
                        selectedItem.setTime(String.valueOf(System.currentTimeMillis()));

                        // Each deleted item is handed to the sync directory with
                        // TYPE_SYNC_DOWNLOAD and DELETE_AT_LOCAL.
                        offlineFile.uploadFileToRemoteFolderSyncDirectory("doMultipleDeletion_PhotoPlayerActivity",tManager,qBoxServer,
                                path, selectedItem, TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD, TransferStatusDefineValue.ActionTodo.DELETE_AT_LOCAL);
                    }
                }
            } catch (Exception e) {
                // Failures are only logged. The result from deletePath is still returned, and
                // onPostExecute runs as usual.
                DebugLog.log(e);
            }
            return mResult;
        }

        @Override
        protected void onCancelled() {
            DebugLog.log("onCancelled() called");
            showProgressDialog(false, false, true, null);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(NasDaemonTaskState result) {
            // The result is not checked. The dialog closes, the background task list opens for
            // this server, and the viewer finishes.
            super.onPostExecute(result);

            showProgressDialog(false, false, true, null);
            Intent intent = new Intent(PhotoPlayerActivity.this, BackgroundTaskListActivity.class);
            intent.putExtra("server", SelServer);
            startActivity(intent);

            finish();

        }
    }

    /**
     * Moving sends function 2 with the photo's own target path; actionMenuCopy sends function 1
     * with the current folder path. The viewer then finishes.
     */
    private void actionMenuMove() {
        Intent intent = new Intent();

        intent.setClass(this, UploadFolderSelectorActivity.class);
        intent.putExtra("server", SelServer );
        intent.putExtra("function", 2).putExtra("filename", currentPhotoItem.getName()).putExtra("filepath", currentPhotoItem.getTargetPath());

        startActivity(intent);

        finish();
    }

    /**
     * Shows a single-line editor filled with the current name. An AlertDialog button click closes
     * the dialog, so a rejected name shows the warning and the user has to open rename again.
     */
    private void actionMenuRename()
    {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        final EditText et = new EditText(this);
        et.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        et.setSingleLine();
        et.setText(currentPhotoItem.getName());

        alertDialog.setTitle(R.string.rename).setView(et)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface d, int which) {
                                String newName = et.getText().toString();

                                if( !CommonFunctions.validateFileName(newName) ) {
                                    QBU_MessageDialog.show( PhotoPlayerActivity.this, R.string.warning, R.string.str_folder_name_is_empty );
                                    return;
                                }

                                try {
                                    // The rename runs on its own thread while the activity
                                    // finishes at once. A failure is reported through mActivity
                                    // only if it is not destroyed.
                                    // A photo opened from search results is renamed in its own folder, its search path.
                                    String renamePath = (currentPhotoItem.getSearchPath() != null && !currentPhotoItem.getSearchPath().isEmpty()) ? currentPhotoItem.getSearchPath() : CommonResource.getCurrentFolderPath();
                                    // The old name is read from currentPhotoItem when OK is
                                    // pressed, and the new name from the editor again.
                                    PhotoPlayerActivity.RenameThread renameThead = new RenameThread(mSession, renamePath, currentPhotoItem.getName(), et.getText().toString());
                                    renameThead.start();

                                    // The folder's list cache is cleared right after the thread
                                    // starts, before the server has answered.
                                    CacheParse.deleteCache(getCacheDir() + "/" + URLEncoder.encode(renamePath, "UTF-8"));

                                    finish();
                                } catch (UnsupportedEncodingException e) {
                                    DebugLog.log(e);
                                }
                            }
                        }).setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                });
        final AlertDialog renameDialog = alertDialog.create();
        // When the editor gains focus, the soft keyboard is forced visible for this dialog.
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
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
     * Sends the rename request off the main thread. On success it updates the folder-sync log or
     * the offline record; on failure it toasts through the activity.
     */
    private class RenameThread extends Thread
    {
        private QCL_Session session;
        private String renameDir;
        private String renameOldFile;
        private String renameNewFile;
        public RenameThread(QCL_Session mSession, String dir, String oldFile, String newFile )
        {
            session = mSession;
            renameDir = dir;
            renameOldFile = oldFile;
            renameNewFile = newFile;
        }

        @Override
        public void run()
        {
            super.run();
            QCL_Server server = session.getServer();
            if( renameDir != null && renameOldFile != null && renameNewFile != null )
            {
                int tResult =-1;
                // These joined paths are used only for the folder-sync log entry.
                String oldName= SyncUtils.formatPath( renameDir, renameOldFile );
                String newName= SyncUtils.formatPath( renameDir, renameNewFile );
                String remoteFolder = renameDir;
                // Checked before the rename, while the old path still exists on the server.
                boolean isOpenFile= SyncFileManager.getInstance(mActivity).shouldHandleLocalEventToRemoteFolderSyncDirectory(server,remoteFolder);
                tResult = ListController.rename(session, renameDir, renameOldFile, renameNewFile, null);

                // A result of 1 is success. Inside a handled sync directory the rename is logged
                // as a folder-sync event with the old and new paths. Otherwise the offline file
                // record is renamed.
                if(tResult==1){
                    if(isOpenFile){
                        qbox_get_sync_log.Data sync_log= new qbox_get_sync_log.Data(false,11,oldName,newName,"", TransferTaskParam.SyncType.FOLDER_SYNC);
                        sync_log.setRemoteLogId();
                        FolderSyncManager.getInstance(mActivity).insertEventLogToDb("PhotoPlayer.RenameThread",sync_log,server.getUniqueID());
                    }else{
                        SyncFileManager.getInstance(mActivity).renameOfflineFile(renameDir,renameOldFile,renameNewFile,server);
                    }
                }
                if( tResult != 1 )
                {
                    mActivity.runOnUiThread( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The activity finished when the thread started, so the toast is shown
                            // only if it has not been destroyed yet.
                            if ( mActivity != null && !mActivity.isDestroyed() )
                                Toast.makeText( mActivity, getString(R.string.qcl_fail_to_rename), Toast.LENGTH_LONG ).show();
                        }
                    } );
                }
            }

        }
    }

    /**
     * Sends function 1 with the photo name and the current folder path to the folder selector,
     * then finishes.
     */
    private void actionMenuCopy() {
        Intent intent = new Intent();

        intent.setClass(this, UploadFolderSelectorActivity.class);
        intent.putExtra("server", SelServer );
        intent.putExtra("function", 1).putExtra("filename", currentPhotoItem.getName()).putExtra("filepath", CommonResource.getCurrentFolderPath());

        startActivity(intent);

        finish();
    }

    private void actionMenuDownload() {
    }

    @Override
    protected boolean processBackPressed() {
        return false;
    }

    /**
     * Runs on its own thread because it acquires a session for SelServer before sharing. The
     * current photo is read on that thread at run time.
     */
    private void actionMenuShareNow() {
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                QBW_CommandResultController resultController = new QBW_CommandResultController();
                QCL_Session tempSession = QBW_SessionManager.acquireSingletonObject().acquireSession(SelServer, true, resultController);
                FileOperateManager fileManager = FileOperateManager.getInstance(mActivity);
                fileManager.RemoteShareNow(mActivity, currentPhotoItem.getPath(), currentPhotoItem, tempSession);
            }
        });
        task.start();
    }

    /**
     * Outside DMC view mode and the DMC output modes, the button toggles the local slideshow.
     * Otherwise it calls the manager's play or pause. The action-bar icons are refreshed either
     * way.
     */
    class PlayCtrlOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!isDmcViewMode && mPlayerManager.getOutputMode() != AudioPlayerService.OUTPUTMODE_DMC_DEVICE_DLNA && mPlayerManager.getOutputMode() != AudioPlayerService.OUTPUTMODE_DMC_DEVICE_AIRPLAY) {
                // local slideshow
                if (getCurrentPlayerStatus().equals(SystemConfig.PlayerStatus.PLAYING)) {
                    DebugLog.log("SystemConfig -  PlayCtrlOnClickListener play>  pause");
                    setCurrentPlayerStatus(SystemConfig.PlayerStatus.PAUSED);
                    ((ImageButton) v).setImageDrawable(playBackground);
                    handlerDelay.removeCallbacks(waitResultRunnable);
                } else {
                    DebugLog.log("SystemConfig -  PlayCtrlOnClickListener Pause>  play");
                    setCurrentPlayerStatus(SystemConfig.PlayerStatus.PLAYING);
                    ((ImageButton) v).setImageDrawable(pauseBackground);
                    // The first slide comes after one full interval, not at once.
                    handlerDelay.postDelayed(waitResultRunnable, mSlideshowTime);
                }
            } else if (mPlayerManager != null) {
                if (mPlayerManager.getPlayerStatus() == MediaPlayerDefineValue.PLAYER_STATUS_PLAYING) {
                    ((ImageButton) v).setImageDrawable(playBackground);
                    mPlayerManager.pause();
                } else if (mPlayerManager.getNowPlayingList().size() > 0) {
                    ((ImageButton) v).setImageDrawable(pauseBackground);
                    mPlayerManager.play();
                } else {
                    ((ImageButton) v).setImageDrawable(playBackground);
                    mPlayerManager.pause();
                }
            }
            updateActionbarIcon();
        }
    }

    private enum SlideDirection {
        NONE,
        LEFT,
        RIGHT
    }

    /** Message 4 is the output device picked in the multi-zone menu: the photo list moves to it. */
    public void onEvent(QCL_MessageEvent event) {
        // Any other what value, or an event with no message, is ignored. Under greenrobot
        // EventBus's default onEvent mode this runs on the posting thread.
        if (event.message == null || event.message.what != 4)
            return;
        MultiZoneSwitchEvent zone = (MultiZoneSwitchEvent) event.message.obj;
        // The event's object must be a MultiZoneSwitchEvent. The photo list moves to that event's
        // output mode and device.
        mPlayerManager.moveNowPlayingList(zone.getOutputMode(), zone.getOutputDeviceInfo(), MediaPlayerDefineValue.FILE_TYPE_PHOTO);
    }
}
