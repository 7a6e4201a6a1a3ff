/*
 * Hosts a VideoVRView inside a fragment and drives it from an overlay with a title, time labels, a
 * seek bar, and play/pause and volume buttons. The host calls setters for the path, offset, start
 * position, duration, session and server id before init builds the playback URL and loads it. A
 * stream started at an offset either uses an HLS URL, pinged every 7 seconds by a background
 * keep-alive, or is reloaded with an "&ss=" seconds parameter, in which case the player's position
 * is shifted by urlTimeOffset. The widget's callbacks (load success, new frame, completion, click,
 * display mode) update the overlay and the setPos and mIsChangeReady flags. Three Handlers
 * debounce seeks, hide the overlay after 4 seconds and repeat the keep-alive, and deinit removes
 * their pending callbacks.
 */
package com.zendavel.qsyncpro.mediaplayer;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.vrwidget.VideoVRView;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;

import org.videolan.medialibrary.Tools;

public class VRFragment extends QBU_BaseFragment implements VideoVRView.OnVideoVRListener {
    private View mRootView = null;
    private final static int FADE_OUT = 1;
    private final static int SHOW_PROGRESS = 2;
    private final static int SURFACE_SIZE = 3;
    private final static int FADE_OUT_INFO = 4;
    private final static int HW_ERROR = 5;
    private final static int OVERLAY_TIMEOUT = 4000;
	private final static int SEEKBAR_TIMEOUT=100;
	private static final String URL_OFFSET = "&ss=";
    protected VideoVRView videoWidgetView;
	protected  String videoPath = "";
    protected String videoTitle = "";
	/**
	 * Start position in ms from setVlcPos, clamped to be non-negative; applied on the first
	 * successful load.
	 */
	protected long vlcPos = 0;
	/**
	 * Duration supplied by the host; in offset mode it is used as the video length unless it is 0
	 * or -1.
	 */
	protected long vlcDuration = 0;
    /**
     * Last real position computed in onVideoVRNewFrame; getCurrentPos returns it when there is no
     * widget.
     */
    protected long currentPos = 0;
	protected long videoDuration = 0;
	/**
	 * Starts at -1 so the first configuration change never matches a real orientation value and
	 * always counts as a change.
	 */
	protected int mPrevOrientation = -1;
	protected FileItem		currentFile = null;
	// VLC control buttons
    protected TextView		titleText = null;
    protected TextView		videoCurrentTimeText = null;
    protected TextView		videoLengthText = null;
    private ImageButton mVolume;
    private ImageButton mPlayPause;
    private SeekBar mSeekbar;
    /**
     * False until the first load success has applied the start position and duration; completion
     * sets it back to false so the next load repeats that setup, while other load successes only
     * clear the loading state.
     */
    protected boolean setPos = false;
    private boolean mIsPauseMode = false;
    /**
     * Cleared while an orientation reload is in flight so frames don't update the overlay; set
     * again by the next load success, or by a frame arriving while paused.
     */
    private boolean mIsChangeReady = true;
    /**
     * Set on completion so the next play reloads the stream from the start instead of resuming.
     */
    private boolean mIsCompleteVideo = false;
    private LinearLayout bottomLayout = null;
    private Handler handlerHideUi = new Handler();
    /**
     * Pause state captured in onPause, so onResume restarts only playback the user had not paused.
     */
    private boolean mBeforeIsPause = false;
    /**
     * Offset in ms at which the stream URL starts; -1 means none. In the non-HLS offset mode the
     * player counts from this point, so it is added back to get the real position.
     */
    protected  int urlTimeOffset = -1;
    /**
     * True when the host gave an offset of 0 or more; init clears it for URLs that don't start
     * with "http".
     */
    private boolean needAppendOffset = false;
    private String serverId = "";
    private boolean isSSLCase = false;
    /**
     * Timestamp tying the HLS URL to its keep-alive pings; regenerated each time an HLS URL is
     * built.
     */
    private long hlsTid=0;
    private Handler mKeepHlsAliveHandler = new Handler();
    private QCL_Session     mSession=null;
    private boolean useHLS = true;
    private Handler mUpdateSeekBarHandler = new Handler();
    /**
     * Latest seek bar position chosen by the user, -1 until the first drag; consumed by
     * updateSeekBar.
     */
    private int useSetProgressPos = -1;
    /**
     * False while a user seek is pending, so onVideoVRNewFrame doesn't move the thumb back under
     * the user's finger.
     */
    private boolean canUpdateProgress = true;

    /**
     * Binds the overlay views and listeners, then builds the URL as videoPath plus the "&ss="
     * offset. For an offset stream in HLS mode, getHlsPlayUrl wraps that URL with a fresh hlsTid.
     * An https URL is passed through getUrlFromTransferHttpServer with serverId before loading.
     * The progress dialog shown here is dismissed by the load callbacks. Any exception is printed,
     * and init returns false either way.
     */
    @Override
    protected boolean init(ViewGroup rootView) {
        mRootView = rootView;
        try {
            // Drops any keep-alive queued by an earlier init so only one chain of pings runs.
            if(mKeepHlsAliveHandler!=null)
                mKeepHlsAliveHandler.removeCallbacksAndMessages(null);
            videoWidgetView = (VideoVRView)rootView.findViewById(R.id.video_view);
            videoWidgetView.setOnVideoVRListener(this);
            titleText = (TextView)rootView.findViewById(R.id.player_overlay_title);
            videoCurrentTimeText = (TextView)rootView.findViewById(R.id.player_overlay_time);
            videoLengthText = (TextView)rootView.findViewById(R.id.player_overlay_length);
            mSeekbar = (SeekBar) rootView.findViewById(R.id.player_overlay_seekbar);
            mSeekbar.setOnSeekBarChangeListener(mSeekListener);
            mVolume = (ImageButton)rootView.findViewById(R.id.player_volume_setting);
            mVolume.setOnClickListener(mVolumeSettingListener);

            mPlayPause = (ImageButton)rootView.findViewById(R.id.player_overlay_play);
            mPlayPause.setOnClickListener(mPlayPauseListener);
            bottomLayout = (LinearLayout) rootView.findViewById(R.id.progress_overlay);
            if (bottomLayout != null) {
                QCL_ScreenUtil.changeMarginRightBottomForNavigationBar(getActivity(), bottomLayout);
                bottomLayout.requestLayout();
            }
            if(videoPath!=null&&!videoPath.isEmpty()){
                String useUrl = videoPath+getUrlOffset(urlTimeOffset);
                // Offset mode applies only to http(s) streams; for any other path it is turned
                // off, so positions come straight from the player.
                if(useUrl!=null&&!useUrl.startsWith("http"))
                    needAppendOffset = false;
                if(needAppendOffset&&useHLS){
                    hlsTid=System.currentTimeMillis();
                    useUrl = ListController.getHlsPlayUrl(useUrl,hlsTid);
                }
                if(useUrl!=null && useUrl.startsWith("https:")){
                    isSSLCase = true;
                    useUrl = CommonResource.getUrlFromTransferHttpServer(getActivity(),useUrl,serverId);
                }else{
                    isSSLCase = false;
                }

                // HLS loads use the widget's three-argument loadVideo and start the keep-alive 7
                // seconds later; every other source uses the one-argument form.
                if(needAppendOffset&&useHLS){
                    videoWidgetView.loadVideo(useUrl,2,1);
                    mKeepHlsAliveHandler.postDelayed(keepHlsAlive,7000);
                }else{
                    videoWidgetView.loadVideo(useUrl);
                }
            }

            if (currentFile != null)
                titleText.setText(currentFile.getName());

            /* disable all navigation for Video Player */
            if (rootView.findViewById(R.id.player_overlay_previous) != null) {
                rootView.findViewById(R.id.player_overlay_previous).setEnabled(false);
            }
            if (rootView.findViewById(R.id.player_overlay_next) != null) {
                rootView.findViewById(R.id.player_overlay_next).setEnabled(false);
            }
            ((VideoPlayerActivity) getActivity()).progressDialogShow();
            getActivity().invalidateOptionsMenu();

        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Switches the widget to cardboard mode; in the non-HLS offset mode the stream is also
     * reloaded at the current real position.
     */
    public void enableCardBoard(){
        if(videoWidgetView!=null) {
            videoWidgetView.enableCardboardMode(true);
            if(needAppendOffset&&!useHLS){
                switchCardBoardOnRealTimePlay();
            }
        }
    }

    /**
     * Restarts a non-HLS offset stream at the current real position: getCurrentPos (player
     * position plus the old offset) becomes the new urlTimeOffset and the URL is rebuilt. Example:
     * an offset of 30000 with the player at 12000 gives a new offset of 42000 and "&ss=42".
     */
    private void switchCardBoardOnRealTimePlay() {
        String needOffset = getUrlOffset((int)getCurrentPos());
        urlTimeOffset = (int)getCurrentPos();
        String useUrl = videoPath+getUrlOffset(urlTimeOffset);
        if(useUrl.startsWith("https:")) {
            useUrl = CommonResource.getUrlFromTransferHttpServer(getActivity(), useUrl, serverId);
        }
        videoWidgetView.loadVideo(useUrl);
    }

    /**
     * Toggles between playing and paused. Resuming after completion reloads from the start: HLS
     * gets a new URL and tid and the keep-alive is restarted, while other sources load the bare
     * videoPath with urlTimeOffset reset to 0 so positions aren't shifted. The button icon follows
     * the new state, and the hide timer restarts.
     */
    public void playPause(){
        if (videoWidgetView != null) {
            if (mIsPauseMode) {
                if (mIsCompleteVideo) {
                    String useUrl = videoPath;
                    if(needAppendOffset&&useHLS){
                        hlsTid=System.currentTimeMillis();
                        useUrl = ListController.getHlsPlayUrl(useUrl,hlsTid);
                    }
                    if (useUrl != null && useUrl.startsWith("https:")) {
                        isSSLCase = true;
                        useUrl = CommonResource.getUrlFromTransferHttpServer(getActivity(), useUrl, serverId);
                    } else {
                        isSSLCase = false;
                    }
                    if (needAppendOffset&&useHLS) {
                        videoWidgetView.loadVideo(useUrl, 2, 1);
                        mKeepHlsAliveHandler.postDelayed(keepHlsAlive, 7000);
                    } else {
                        urlTimeOffset = 0;
                        videoWidgetView.loadVideo(useUrl);
                    }
                } else {
                    videoWidgetView.playVideo();
                }
                mIsCompleteVideo = false;
            } else {
                videoWidgetView.pauseVideo();
            }
            mIsPauseMode =!mIsPauseMode;
            mPlayPause.setBackgroundResource(mIsPauseMode? R.drawable.btn_ic_play : R.drawable.btn_pause);
            hideAllUI();
        }
    }

    /**
     * ADJUST_SAME leaves the music stream volume unchanged, and flag 1 is
     * AudioManager.FLAG_SHOW_UI, so the system volume panel appears.
     */
    public void triggerVolumeCtrl(){
        AudioManager audioMgr = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        audioMgr.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_SAME, 1);
    }


    private final View.OnClickListener mPlayPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            playPause();
        }
    };

    private final View.OnClickListener mVolumeSettingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            triggerVolumeCtrl();
            hideAllUI();
        }
    };

    /**
     * Applies the debounced seek. Plain sources and HLS streams seek inside the player. A non-HLS
     * offset stream is instead reloaded with the chosen position as its new "&ss=" offset; for
     * example, progress 95000 gives "&ss=95". canUpdateProgress is re-enabled first so frames
     * update the bar again.
     */
    private Runnable updateSeekBar = new Runnable() {
        @Override
        public void run() {
            // Nothing to apply until the user has moved the thumb at least once.
            if(useSetProgressPos==-1) return;
            try {
                canUpdateProgress = true;
                if(needAppendOffset){
                    if(videoPath!=null&&!videoPath.isEmpty()) {
                        if(useHLS){
                            videoWidgetView.seekTo(useSetProgressPos);
                        }else {
                            urlTimeOffset = useSetProgressPos;
                            ((VideoPlayerActivity)getActivity()).progressDialogShow();
                            String useUrl = videoPath + getUrlOffset(urlTimeOffset);
                            if (useUrl != null && useUrl.startsWith("https:")) {
                                useUrl = CommonResource.getUrlFromTransferHttpServer(getActivity(), useUrl, serverId);
                            }
                            videoWidgetView.loadVideo(useUrl);
                        }
                    }
                }else{
                    videoWidgetView.seekTo(useSetProgressPos);
                }
                mIsCompleteVideo = false;
                hideAllUI();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(videoWidgetView==null)
                return;
            // Only user drags seek; the setProgress calls from onVideoVRNewFrame and
            // onVideoVRCompletion arrive with fromUser false and are ignored.
            if(fromUser) {
                // Each drag step cancels the pending seek and reposts it, so only a position held
                // for 100 ms without further movement is applied.
                mUpdateSeekBarHandler.removeCallbacksAndMessages(null);
                useSetProgressPos = progress;
                canUpdateProgress = false;
                mUpdateSeekBarHandler.postDelayed(updateSeekBar,SEEKBAR_TIMEOUT);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Hides the action bar and the bottom overlay; it returns early when the activity is gone or
     * finishing, because the delayed post can fire after that.
     */
    private Runnable hideUIRunnable = new Runnable() {
        @Override
        public void run() {
            try{
                if(getActivity()==null || getActivity().isFinishing()){
                    return;
                }
                ((VideoPlayerActivity)getActivity()).hideActionBar(true);
                bottomLayout.setVisibility(View.GONE);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };


    /**
     * Restarts the 4-second auto-hide countdown; removing the pending runnable first keeps an
     * earlier call from hiding the overlay too soon.
     */
    private void hideAllUI(){
        if(handlerHideUi!=null){
            handlerHideUi.removeCallbacks(hideUIRunnable);
            handlerHideUi.postDelayed(hideUIRunnable, 4000);
        }
    }

    /*
     * HLS streaming to keep connection
     */
    private Runnable keepHlsAlive = new Runnable(){
        @Override
        public void run() {
            // Removes any queued copy so only one ping is pending, and ends the chain once the
            // stream is no longer an HLS offset stream.
            mKeepHlsAliveHandler.removeCallbacks(keepHlsAlive);
            if(!needAppendOffset || !useHLS){
                return;
            }
            // ListController.keepHlsAlive runs on a separate thread, which re-posts this runnable
            // 7 seconds later while the activity is not finishing.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try{
                        ListController.keepHlsAlive(mSession, videoPath, hlsTid);
                        if (!getActivity().isFinishing()) {
                            mKeepHlsAliveHandler.postDelayed(keepHlsAlive, 7000);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }
            }).start();
        }
    };

    public long getHlsTid() {
        return hlsTid;
    }

    public void setHlsTid(long hlsTid) {
        this.hlsTid = hlsTid;
    }

    public void setSession(QCL_Session session){
        // Stores a new QCL_Session built from the given one rather than the caller's instance.
        this.mSession = new QCL_Session(session);
    }

    public long getVlcDuration() {
        return vlcDuration;
    }

    public void setVlcDuration(long vlcDuration) {
        this.vlcDuration = vlcDuration;
    }

    public int getUrlTimeOffset() {
        return urlTimeOffset;
    }

    /**
     * Any offset of 0 or more turns offset mode on, and -1 is stored as 0 with the mode off.
     * Example: 30000 turns the mode on and keeps 30000.
     */
    public void setUrlTimeOffset(int urlTimeOffset) {
        if(urlTimeOffset>=0)
            this.needAppendOffset = true;
        else
            this.needAppendOffset = false;
        this.urlTimeOffset = (urlTimeOffset==-1)?0:urlTimeOffset;
    }

    /**
     * Converts milliseconds to an "&ss=" parameter in whole seconds, truncating, so offsets under
     * one second give an empty string. Example: 65432 gives "&ss=65", and 800 gives "".
     */
    private String getUrlOffset(int urlOffsetSec){
        String offset = "";
        if(urlOffsetSec>0){
            int offsetSec = urlOffsetSec/1000;
            if(offsetSec>0)
                offset = URL_OFFSET+offsetSec;
        }

        return offset;
    }

    /**
     * Cuts off the first "&ss=" and everything after it, so offsets come only from getUrlOffset.
     * Example: "v.mp4?a=1&ss=40" becomes "v.mp4?a=1".
     */
    public void setPlayPath(String playPath) {
        if(playPath!=null&&!playPath.isEmpty()){
            if(playPath.contains(URL_OFFSET))
                playPath = playPath.substring(0,playPath.indexOf(URL_OFFSET));
        }
        this.videoPath = playPath;
    }

    public void setPlayTitle(String playTitle) {
        this.videoTitle = playTitle;
    }

    /**
     * Negative positions are stored as 0.
     */
    public void setVlcPos(long vlcPos) {
        this.vlcPos = ((vlcPos>=0)?vlcPos:0);
    }

    public boolean isSupportCardBoard(){
        if(videoWidgetView!=null)
            return videoWidgetView.isCardboardSupported();
        else
            return false;
    }

    /**
     * Returns the real playback position in ms. In the non-HLS offset mode the player counts from
     * the start of the "&ss=" stream, so urlTimeOffset is added; for example, the player at 5000
     * with an offset of 30000 gives 35000.
     */
    public long getCurrentPos(){
        if(videoWidgetView!=null){
            if(needAppendOffset&&!useHLS)
                return videoWidgetView.getCurrentPosition()+urlTimeOffset;
            else
                return videoWidgetView.getCurrentPosition();
        }else{
            return currentPos;
        }
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setFileData(FileItem fileItem){
        this.currentFile = fileItem;
    }

    /**
     * Shuts the widget down and removes the pending hide, keep-alive and seek callbacks.
     */
    @Override
    protected void deinit() {
        if(videoWidgetView!=null)
            videoWidgetView.shutdown();
        if(handlerHideUi!=null)
            handlerHideUi.removeCallbacks(hideUIRunnable);
        if(mKeepHlsAliveHandler!=null)
            mKeepHlsAliveHandler.removeCallbacks(keepHlsAlive);
        if(mUpdateSeekBarHandler!=null)
        mUpdateSeekBarHandler.removeCallbacks(updateSeekBar);
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.hd_vr_fragment;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    public String getActionBarTitleString() {
        return null;
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    /**
     * Only a real orientation change reloads the VR view; the progress dialog and the cleared
     * mIsChangeReady hold the overlay until that reload reports success. The bottom bar margin is
     * re-adjusted on every configuration change.
     */
    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
        if(mPrevOrientation!=newConfig.orientation){
            mPrevOrientation = newConfig.orientation;
            if(videoWidgetView!=null) {
                ((VideoPlayerActivity)getActivity()).progressDialogShow();
                mIsChangeReady = false;
                videoWidgetView.reloadVRView();
            }
        }
        if (bottomLayout != null) {
            QCL_ScreenUtil.changeMarginRightBottomForNavigationBar(getActivity(), bottomLayout);
        }
    }
    /**
     * Rendering always resumes, but playback restarts only if the start position was applied and
     * the user had not paused before onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(videoWidgetView!=null) {
            videoWidgetView.resumeRendering();
			if(!mBeforeIsPause&&setPos){
                videoWidgetView.playVideo();
            }
        }
    }

    @Override
    public void onPause() {
        // Captured before rendering pauses; onPause itself never changes mIsPauseMode.
        mBeforeIsPause = mIsPauseMode;
        if(videoWidgetView!=null)
            videoWidgetView.pauseRendering();
        super.onPause();
    }

    /**
     * The first success after a fresh load (setPos false) applies the start position and sets the
     * duration and seek bar range. Later successes come from reloads and only clear the loading
     * state and dismiss the dialog.
     */
    @Override
    public void onVideoVRLoadSuccess() {
        try {
            if (setPos == false) {
                if (videoWidgetView != null) {
                    if(needAppendOffset){
                        // In offset mode the host's duration is used, falling back to the player's
                        // when it is 0 or -1. HLS seeks to vlcPos plus the offset, while a non-HLS
                        // offset stream already begins at the offset and is not sought.
                        videoDuration = vlcDuration;
                        if(videoDuration==0||videoDuration==-1)
                            videoDuration = videoWidgetView.getDuration();
                        if(useHLS)
                            videoWidgetView.seekTo(vlcPos + urlTimeOffset);
                    }else {
                        videoWidgetView.seekTo(vlcPos);
                        videoDuration = videoWidgetView.getDuration();
                    }
                    String formated = Tools.millisToString(videoDuration);
                    if (videoLengthText != null)
                        videoLengthText.setText(formated);
                    if (mSeekbar != null)
                        mSeekbar.setMax((int) videoDuration);
                }
                hideAllUI();
                setPos = true;
            }else{
                mIsChangeReady = true;
                canUpdateProgress = true;
                ((VideoPlayerActivity)getActivity()).progressDialogDismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the dialog and shows the same error toast, whether or not the first load had
     * already succeeded.
     */
    @Override
    public void onVideoVRLoadError(String errorMessage) {
        if (setPos == false) {
            ((VideoPlayerActivity)getActivity()).progressDialogDismiss();
            Toast.makeText(getActivity(), R.string.encountered_error_title,
                    Toast.LENGTH_SHORT).show();
        }else{
            ((VideoPlayerActivity)getActivity()).progressDialogDismiss();
            Toast.makeText(getActivity(), R.string.encountered_error_title,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * In cardboard mode a tap toggles playback. Otherwise it toggles the action bar and bottom
     * overlay, cancelling the auto-hide when hiding and restarting it when showing.
     */
    @Override
    public void onVideoVRClick() {
        try{
            if(isCardBoardMode()){
                playPause();
            }else {
                if (bottomLayout.getVisibility() == View.VISIBLE) {
                    ((VideoPlayerActivity)getActivity()).hideActionBar(true);
                    bottomLayout.setVisibility(View.GONE);
                    handlerHideUi.removeCallbacks(hideUIRunnable);
                } else {
                    ((VideoPlayerActivity)getActivity()).hideActionBar(false);
                    bottomLayout.setVisibility(View.VISIBLE);
                    hideAllUI();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * When the widget reports display mode 1 for a non-HLS offset stream, the stream is reloaded
     * at the current real position and the time label jumps to the new offset.
     */
    @Override
    public void onVideoVRDisplayModeChanged(int displayMode) {
        if(needAppendOffset&&!useHLS){
            if(videoWidgetView!=null){
                if(displayMode== 1){
                    DebugLog.log("onVideoVRDisplayModeChanged getCurrentPos: "+ getCurrentPos());
                    switchCardBoardOnRealTimePlay();
                    String formated = Tools.millisToString(urlTimeOffset);
                    if (videoCurrentTimeText != null)
                        videoCurrentTimeText.setText(formated);
                }

            }
        }
    }

    /**
     * Runs on each rendered frame. Once set up and ready, it dismisses the dialog and shows the
     * real position (plus urlTimeOffset in the non-HLS offset mode), leaving the bar alone while a
     * user seek is pending. During an orientation reload, a frame that arrives while paused ends
     * the wait.
     */
    @Override
    public void onVideoVRNewFrame() {
        try {
            if (setPos) {
                if (mIsChangeReady) {
                    ((VideoPlayerActivity)getActivity()).progressDialogDismiss();
                    if (videoWidgetView != null) {
                        currentPos = videoWidgetView.getCurrentPosition();
                        if(needAppendOffset&&!useHLS){
                            currentPos +=urlTimeOffset;
                        }
                        String formated = Tools.millisToString(currentPos);
                        if (canUpdateProgress) {
                            if (videoCurrentTimeText != null)
                                videoCurrentTimeText.setText(formated);
                            if (mSeekbar != null)
                                mSeekbar.setProgress((int) currentPos);
                        }
                    }
                } else {
                    if (mIsPauseMode) {
                        ((VideoPlayerActivity)getActivity()).progressDialogDismiss();
                        mIsChangeReady = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isCardBoardMode(){
        if(videoWidgetView!=null)
            return videoWidgetView.isCardboardMode();
        else
            return false;
    }

    /**
     * Pins the seek bar and time label to the end, switches to pause mode with the play icon and
     * shows the overlay. mIsCompleteVideo makes the next play reload from the start, and clearing
     * setPos makes that reload's success re-run the first-load setup.
     */
    @Override
    public void onVideoVRCompletion() {
        if (mSeekbar != null)
            mSeekbar.setProgress((int) videoDuration);
        if (videoCurrentTimeText != null)
            videoCurrentTimeText.setText(Tools.millisToString(videoDuration));
        mIsPauseMode = true;
        if(mPlayPause!=null)
            mPlayPause.setBackgroundResource(R.drawable.btn_ic_play);
        mIsCompleteVideo = true;
        ((VideoPlayerActivity)getActivity()).hideActionBar(false);
        bottomLayout.setVisibility(View.VISIBLE);
        hideAllUI();
        setPos = false;
    }
}
