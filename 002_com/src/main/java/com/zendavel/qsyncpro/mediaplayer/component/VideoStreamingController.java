/*
 * Drives video playback in a QnapPlayListPlayerFragment for a playlist of FileItems, either
 * streamed from a NAS (content type 0) or opened from local storage (content type 1).
 * startPlayContent builds the quality table and resolves mMediaUrl and the title in
 * refreshVideoInfo, then starts DownloadSubTitleAsyncTask; that task's onPostExecute is where the
 * fragment actually opens the URL. When VideoPlayBackUtil.needSeekCallback holds, seeks and
 * quality changes append "&ss=" seconds to the URL and hand it to a ProcessSeekStep on a worker
 * thread. That step fetches subtitles for the offset and posts the URL to handlers, which reopen
 * the player and then ask the NAS for the real start second. The session is static and shared by
 * every instance. setPlayerFragment, setActivity and setSession must be called before playback,
 * because several paths use those fields without checks.
 */
package com.zendavel.qsyncpro.mediaplayer.component;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zendavel.media.QnapPlayListPlayerFragment;
import com.zendavel.media.component.SubtitleInfoItem;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.util.HttpRequestUtil;
import com.zendavel.qsyncpro.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qsyncpro.common.videoplaybackprocess.VideoPlaybackProcess;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.jsonTypeRef.get_subtitle;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * State is touched from the main looper, from AsyncTask and plain worker threads (the quality
 * check, seek steps and the start-second query) and from the handlers below; only the
 * ProcessSeekStep bodies and the two playlist edit methods are synchronized.
 */
public class VideoStreamingController implements MediaPlayerInterface {
    public static final String TAG = "[VideoStreamingController]---";

    /**
     * Supplies resources, the content resolver for local content: URIs, dialogs and the
     * transfer-server rewrite; it is set through setActivity, not the constructor.
     */
    private Activity mActivity;
    /**
     * Fallback source of mServerId in initStreamingContent; setSession overwrites it with the
     * session's server when one is present.
     */
    protected QCL_Server mServer;

    /**
     * Playlist being played; mSelectIndex indexes it and mCurrentVideoFile is taken from it when
     * navigating.
     */
    private ArrayList<FileItem> mVideoList = new ArrayList<>();
    /**
     * Subtitle names the NAS lists for the current video, filled by getSubtitleNameFromNAS;
     * downloadRealtimeSubtitle downloads each entry into mSubtitleInfoList.
     */
    private ArrayList<SubtitleInfoItem> mSubtitleFromNasList = new ArrayList<>();
    /**
     * 0 takes the NAS streaming path (quality table, transfer URLs, NAS subtitles); 1 takes the
     * local-file path in refreshVideoInfo and makes the subtitle task skip the NAS.
     */
    protected int mContentType = 0;
    private boolean mActionViewFromQsync = false;
    /**
     * Set by initStreamingContent and by every addToPlayList; while it is true, the next
     * generateVideoQuality clears it instead of switching the video source to the last quality
     * entry.
     */
    private boolean mFirstItem = false;
    /**
     * Set when the player ends on the last playlist entry and cleared in onPlayerPlay.
     */
    private boolean mPlayListEndReached = false;
    private boolean mOpenFullPlayerMode = false;
    /**
     * Set to PLAYING or PAUSED by the player callbacks and back to IDLE by clearPlaylist;
     * getCurrentPlaybackFile consults it.
     */
    private int mPlaybackState = MediaPlayerDefineValue.PLAYER_STATUS_IDLE;
    /**
     * Subtitles handed to the player by setSubtitleToVLC, with the first one selected; filled from
     * NAS downloads or from .srt files next to a local video.
     */
    protected ArrayList<SubtitleInfoItem> mSubtitleInfoList = new ArrayList<>();
    protected AsyncTask<Long, Void, Boolean> mDownloadSubTitleAsyncTask = null;
    /**
     * Seek position in milliseconds and the URL before transfer rewriting. ProcessSeekStep writes
     * both just before posting to playLocationHandler, and the start-second query that handler
     * starts reads them.
     */
    protected long mSeekOffsetGetPos = 0;
    protected String mSeekUrlGetPos = "";
    /**
     * Worker running mProcessSeekRunnable; each new seek stops the old runnable, then interrupts
     * and drops this thread before starting a replacement.
     */
    protected Thread mGetSeekSecondThread = null;
    /**
     * True when the last opened stream was real-time transcoded; processQualityChange uses it to
     * send a switch back to a normal stream through ProcessSeekStep.
     */
    protected boolean mLastTimeIsRTT = false;
    /**
     * Whole seconds of the last seek() request.
     */
    protected long mOrgSeekPos = 0;
    /**
     * Position in milliseconds given to play(item, position); switchMultiZone divides it by 1000
     * to get the ss parameter.
     */
    protected int mChromecastSeekBarPos = 0;
    protected ProcessSeekStep mProcessSeekRunnable = null;
    protected QnapPlayListPlayerFragment mPlayerFragment = null;
    /**
     * Passed to CommonResource.getUrlFromTransferHttpServer to choose the server used for URL
     * rewriting.
     */
    protected String mServerId = "";
    /**
     * URL last handed to the player. mMediaPreviousUrl holds the last URL opened, and a new target
     * is compared with it so the same stream is not reopened.
     */
    protected String mMediaUrl = "";
    protected String mMediaPreviousUrl = "";
    protected String mMediaTitle = "";
    /**
     * Quality names shown by the player and the index of the selected one; the list is null when
     * the resolution table is empty.
     */
    protected String[] mQualityList = null;
    protected int mQualityListIndex = 0;
    protected boolean mUseNowPlayingList = false;
    protected int mSelectIndex = 0;


    private FileItem mCurrentVideoFile = null;
    private String mCurrentFolderPath = "";
    private VideoInfo mVideoInfo = null;
    private String mIsAdmin = "";
    private Handler mHandlerCallback = null;
    private MediaPlayerStatusListener mVideoPlayerStatusListener = null;
    /**
     * Local video duration in milliseconds, derived from the FileItem's duration in seconds.
     */
    private long mLocalMediaDuration = 0;
    private Context mContext = null;
    private int mVideoPlayerStatus = MediaPlayerDefineValue.PLAYER_STATUS_NONE;

    /**
     * Static, so every instance shares one session; reset() on any instance clears it for all, and
     * the static getSeekPosFromNAS reads it.
     */
    protected static QCL_Session mSession;
    /**
     * Static holder of the last subtitle file downloaded from the NAS.
     */
    private static File downloadSubtitleFile;
    private static String subtitleName = "";
    public static boolean isFileExisted = false;
    /**
     * The context is used for the NAS HTTP requests made for subtitles and start seconds.
     */
    public VideoStreamingController(Context context){
      this.mContext = context;
    }
    public void setPlayerFragment(QnapPlayListPlayerFragment player){
        mPlayerFragment = player;
    }

    /**
     * Copies the caller's list into mVideoList, so later changes to that list are not seen, and
     * takes the entry at selectIndex as current; selectIndex must lie within a non-empty list or
     * get throws. mFirstItem is set so the first quality pass keeps the given VideoInfo. mServerId
     * comes from the session's server, or from server when session is null.
     */
    @Deprecated
    public void initStreamingContent(ArrayList<FileItem> playList, int selectIndex, VideoInfo videoInfo, QCL_Session session, QCL_Server server, Bundle bundle,int contentType){
        mVideoList.clear();
        mVideoList.addAll(playList);
        mSelectIndex = selectIndex;
        mVideoInfo = videoInfo;
        mSession = session;
        mServer = server;
        mContentType = contentType;
        mFirstItem = true;
        if(mSession != null){
            mServerId = (mSession.getServer() != null) ? mSession.getServer().getUniqueID() : "";
        }else if(mServer != null){
            mServerId = mServer.getUniqueID();
        }

        if(bundle != null){
            mActionViewFromQsync = bundle.getBoolean("actionViewfromQsync",false);
        }

        if(mVideoList.size() > 0){
            mCurrentVideoFile = mVideoList.get(mSelectIndex);
        }
    }

    /**
     * Replaces the playlist like initStreamingContent but leaves mFirstItem and the VideoInfo
     * alone; an empty list keeps the previous current file.
     */
    public void addPlayListItems(ArrayList<FileItem> addItems, int selectIndex){
        mVideoList.clear();
        mVideoList.addAll(addItems);
        mSelectIndex = selectIndex;
        if(mVideoList.size() > 0){
            mCurrentVideoFile = mVideoList.get(mSelectIndex);
        }
    }

    /**
     * For a real-time transcoded stream with seek callback, reopens it at mChromecastSeekBarPos;
     * 90500 ms gives "&ss=90". Every other case, including local content and streams that are not
     * transcoded or not seekable, only calls disableMultiZoneMode on the fragment.
     */
    @Override
    public void switchMultiZone() {
        DebugLog.log(TAG + "switchMultiZone");
        if(mVideoPlayerStatusListener != null){
            mVideoPlayerStatusListener.onProgressBarShow(true);
        }
        if(mPlayerFragment != null){
            mPlayerFragment.showControlBarLayout(false);
        }

        if(mContentType == 0){
            if(mVideoInfo == null){
                return;
            }

            boolean isRTT = mVideoInfo.isRealTimeTranscode();
            String openSingleUrl = mVideoInfo.getMediaURL();
            if(isRTT){
                if (VideoPlayBackUtil.needSeekCallback(mVideoInfo, mSession)) {
                    String seekUrl = openSingleUrl + "&ss=" + mChromecastSeekBarPos/1000;

                    // When the target equals the last opened URL, nothing is restarted. The
                    // progress bar is hidden before returning.
                    if(mMediaPreviousUrl.equals(seekUrl)){
                        if(mVideoPlayerStatusListener != null){
                            mVideoPlayerStatusListener.onProgressBarShow(false);
                        }
                        return;
                    }

                    // Stops the previous seek worker first, so a stale step does not post its URL
                    // when it next checks its flag.
                    if(mGetSeekSecondThread != null && mGetSeekSecondThread.isAlive()) {
                        mGetSeekSecondThread.interrupt();
                        mGetSeekSecondThread = null;
                    }

                    mLastTimeIsRTT = true;
                    if(mProcessSeekRunnable != null){
                        mProcessSeekRunnable.stopThread();
                    }

                    String seekTransferUrl = "";
                    // An https URL is rewritten through the transfer HTTP server only when
                    // compareNASFWversion of "5.0.0" against the session firmware returns zero or
                    // more; otherwise the URL is used as it is. The same rule appears in play,
                    // seek, processQualityChange and refreshVideoInfo.
                    if((mSession!= null) && (QCL_FirmwareParserUtil.compareNASFWversion("5.0.0", mSession.getFirmwareVersion()) >= 0)){
                        if((seekUrl != null) && (!seekUrl.isEmpty()) && seekUrl.startsWith("https")){
                            seekTransferUrl = CommonResource.getUrlFromTransferHttpServer(mContext,seekUrl, mServerId);
                        }else{
                            seekTransferUrl = seekUrl;
                        }
                    }else{
                        seekTransferUrl = seekUrl;
                    }

                    // The step receives milliseconds and both URLs: the raw one for the later
                    // start-second query and the rewritten one to open.
                    mProcessSeekRunnable = new ProcessSeekStep(mChromecastSeekBarPos, seekUrl, seekTransferUrl, true);
                    mGetSeekSecondThread = new Thread(mProcessSeekRunnable);
                    mGetSeekSecondThread.start();
                }else{
                    DebugLog.log(TAG + "switchMultiZone() isRTT true");
                    mMediaUrl = openSingleUrl;
                    if(mPlayerFragment != null){
                        mPlayerFragment.disableMultiZoneMode();
                    }
                }
            }else{
                DebugLog.log(TAG + "switchMultiZone not rtt");
                if(mPlayerFragment != null){
                    mPlayerFragment.disableMultiZoneMode();
                }
            }
        }else{
            if(mPlayerFragment != null){
                mPlayerFragment.disableMultiZoneMode();
            }
        }
    }

    /**
     * The fragment's value is cast to int before it widens back to long, so it must fit in the int
     * range; the result is 0 when no fragment is set.
     */
    @Override
    public long getDurationWithAppendOffset(){
        if(mPlayerFragment != null){
            return (int)mPlayerFragment.getDurationWithAppendOffset();
        }
        return 0;
    }

    /**
     * Same int narrowing as the duration above, applied to the play time.
     */
    @Override
    public long getPositionWithAppendOffset(){
        if(mPlayerFragment != null){
            return (int)mPlayerFragment.getPlayTimeWithAppendOffset();
        }
        return 0;
    }

    /**
     * Builds the quality list for videoFile from VideoPlayBackUtil's resolution table; an empty
     * table clears both the list and the index. Except on the first item after a playlist load, it
     * runs changeVideoSource on the last quality index, which replaces mVideoInfo, before it
     * chooses the selected index.
     */
    private void generateVideoQuality(FileItem videoFile){
        if(videoFile == null){
            return;
        }

        DebugLog.log(TAG + "generateVideoQuality");
        ArrayList arrayChoiceList = VideoPlayBackUtil.getVideoResolutionTable(mActivity, mSession, mIsAdmin, mCurrentFolderPath, videoFile, mVideoInfo);
        DebugLog.log(TAG + "generateVideoQuality arrayChoiceList size:" + arrayChoiceList.size());
        if(arrayChoiceList.size() > 0){
            mQualityList = VideoPlayBackUtil.convertToQualityList(arrayChoiceList);
        }else{
            mQualityList = null;
            mQualityListIndex = 0;
        }

        if(mQualityList != null){
            if(mFirstItem){
                mFirstItem = false;
            }else{
                changeVideoSource(mQualityList.length - 1);
            }

            // A single entry gives index 0; with more entries, the index matching the current
            // VideoInfo is looked up.
            if(mQualityList.length == 1){
                mQualityListIndex = 0;
            }else{
                mQualityListIndex = VideoPlayBackUtil.getSelectResolutionIndex(mVideoInfo, mQualityList);
            }
        }
        DebugLog.log(TAG + "generateVideoQuality mQualityListIndex:" + mQualityListIndex);
    }

    /**
     * Runs the playback process stored under index in VideoPlayBackUtil's map with stream
     * processing disabled and adopts its VideoInfo; an index with no process leaves mVideoInfo
     * unchanged.
     */
    private void changeVideoSource(int index){
        DebugLog.log(TAG + "changeVideoSource index:" + index);
        VideoPlaybackProcess videoProcess = VideoPlayBackUtil.getVideoPlaybackProcessMap().get(index);
        if(videoProcess != null){
            DebugLog.log(TAG + "videoProcess is not null");
            videoProcess.enableStreamProcess(false);
            videoProcess.process();
            mVideoInfo = videoProcess.getVideoInfo();
        }else{
            DebugLog.log(TAG + "videoProcess is null");
        }
    }


    /**
     * Prepares the current entry and starts the subtitle task; the player opens the URL only in
     * that task's onPostExecute. With no playlist and no current file, it stops the fragment and
     * shows "N/A" instead. AsyncTask.execute must be invoked on the main thread, so this method
     * must be called there too.
     */
    public void startPlayContent(){
        DebugLog.log(TAG + "startPlayContent title:" + mMediaTitle);
        DebugLog.log(TAG + "startPlayContent mMediaUrl:" + mMediaUrl);
        if(mVideoList.size() == 0 && mCurrentVideoFile == null){
            if(mPlayerFragment != null){
                mPlayerFragment.showControlBarLayout(false);
                mPlayerFragment.disableMultiZoneMode();
                mPlayerFragment.stop();
                mPlayerFragment.updatePlayerTitle("N/A");
            }

            if(mVideoPlayerStatusListener != null){
                mVideoPlayerStatusListener.updateMediaTitle("N/A");
                mVideoPlayerStatusListener.updateButtonStatus();
                mVideoPlayerStatusListener.updatePlayListStatus();
            }
        }else{
            // Must run before refreshVideoInfo, which reads the mVideoInfo that changeVideoSource
            // may have replaced.
            if(mContentType == 0) {
                generateVideoQuality(mCurrentVideoFile);
            }
            refreshVideoInfo();
            if(mVideoPlayerStatusListener != null){
                mVideoPlayerStatusListener.updateMediaTitle(mMediaTitle);
                mVideoPlayerStatusListener.updateButtonStatus();
                mVideoPlayerStatusListener.updatePlayListStatus();
            }

            checkVideoSubtitleExist(0);
        }
    }

    @Override
    public void setHandlerCallback(Handler handler){
        mHandlerCallback = handler;
    }

    @Override
    public void setPlayerStatusListener(MediaPlayerStatusListener statusListener){
        mVideoPlayerStatusListener = statusListener;
    }

    /**
     * Acts only when needSeekCallback holds, opening mVideoInfo's URL from position 0 through a
     * new ProcessSeekStep. mMediaPreviousUrl is recorded first so that a later identical request
     * is skipped.
     */
    @Override
    public void play() {
        DebugLog.log("SystemConfig -  VideoStreamingController play ");
        if (VideoPlayBackUtil.needSeekCallback(mVideoInfo, mSession)) {
            DebugLog.log(TAG + "VLCPlayerActivity play() real-time");
            if(mVideoPlayerStatusListener != null){
                mVideoPlayerStatusListener.onProgressBarShow(true);
            }

            String processUrl = mVideoInfo.getMediaURL();
            String seekTransferUrl = "";
            if((mSession != null) && (QCL_FirmwareParserUtil.compareNASFWversion("5.0.0", mSession.getFirmwareVersion()) >= 0)){
                // A non-https URL falls through unchanged; both branches then set the raw and
                // transfer URLs to the same value.
                if((processUrl == null) || (processUrl.isEmpty()) || (!processUrl.startsWith("https"))){
                }else{
                    DebugLog.log(TAG + "1. playUrl: " + processUrl);
                    processUrl = CommonResource.getUrlFromTransferHttpServer(mActivity, processUrl, mServerId);
                    DebugLog.log(TAG + "2. playUrl: " + processUrl);
                }
                mMediaPreviousUrl = processUrl;
                seekTransferUrl = processUrl;
            }else{
                mMediaPreviousUrl = processUrl;
                seekTransferUrl = processUrl;
            }

            // The old step is stopped before its thread is interrupted and dropped, so it does not
            // post once it next checks its flag.
            if(mProcessSeekRunnable != null)
                mProcessSeekRunnable.stopThread();
            if(mGetSeekSecondThread != null){
                mGetSeekSecondThread.interrupt();
                mGetSeekSecondThread = null;
            }
            // Offset 0 reaches playLocationHandler later as arg1 -1.
            mProcessSeekRunnable = new ProcessSeekStep(0, processUrl, seekTransferUrl, true);
            mGetSeekSecondThread = new Thread(mProcessSeekRunnable);
            mGetSeekSecondThread.start();
        }
    }

    @Override
    public void pause() {
        if(mPlayerFragment != null) {
            mPlayerFragment.pause();
        }
    }

    @Override
    public void next() {
        showNextVideo();
    }

    @Override
    public void previous() {
        showPreviousVideo();
    }

    /**
     * Always returns 0, and does nothing unless needSeekCallback holds. time is in milliseconds:
     * 125900 puts "&ss=125" on the URL, while the step receives the full 125900 as its subtitle
     * offset and player position.
     */
    @Override
    public long seek(long time) {
        if (VideoPlayBackUtil.needSeekCallback(mVideoInfo, mSession)) {
            if (mVideoInfo == null)
                return 0;

            if(mVideoPlayerStatusListener != null){
                mVideoPlayerStatusListener.onProgressBarShow(true);
            }

            String seekUrl;
            int seekSec = (int) (time / 1000);
            DebugLog.log(TAG + "0. playUrl time: " + time);
            mOrgSeekPos = seekSec;
            seekUrl = mVideoInfo.getMediaURL() + "&ss=" + seekSec;
            String seekTransferUrl = "";
            if((mSession != null) && (QCL_FirmwareParserUtil.compareNASFWversion("5.0.0", mSession.getFirmwareVersion()) >= 0)){
                if((seekUrl == null) || (seekUrl.isEmpty()) || (!seekUrl.startsWith("https"))){
                    seekTransferUrl = seekUrl;
                }else{
                    seekTransferUrl = CommonResource.getUrlFromTransferHttpServer(mActivity, seekUrl, mServerId);
                }
            }else{
                seekTransferUrl = seekUrl;
            }

            DebugLog.log(TAG + "seek seekUrl:" + seekTransferUrl);
            if(mProcessSeekRunnable != null){
                mProcessSeekRunnable.stopThread();
            }
            if(mGetSeekSecondThread != null){
                mGetSeekSecondThread.interrupt();
                mGetSeekSecondThread = null;
            }

            mProcessSeekRunnable = new ProcessSeekStep(time, seekUrl, seekTransferUrl, true);
            mGetSeekSecondThread = new Thread(mProcessSeekRunnable);
            mGetSeekSecondThread.start();
        }
        return 0;
    }

    /**
     * Bound to the looper of the thread that builds the controller; arg1 carries the quality index
     * and obj carries the playtime as a boxed Long, which the cast unboxes.
     */
    private Handler mQualityChangeHandler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(Message msg) {
            int processIndex = msg.arg1;
            long playtime = (long)msg.obj;
            processQualityChange(processIndex, playtime);
        }
    };

    /**
     * For streaming, a worker checks VideoStation and then posts to mQualityChangeHandler, so
     * processQualityChange runs on that handler's thread; a failed check restores the fragment's
     * previous quality. For local content, the current mMediaUrl is reopened from 0 unless it
     * equals the last opened URL.
     */
    @Override
    public void onSelectQualityItem(final int index, final long playtime) {
        mQualityListIndex = index;
        if(mVideoPlayerStatusListener != null){
            mVideoPlayerStatusListener.onProgressBarShow(true);
        }

        if(mContentType == 0){//for video streaming
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean checkVideoStationStatus = checkVideoStationEnable(index);
                    if(checkVideoStationStatus){
                        Message qualityMsg = Message.obtain();
                        if(qualityMsg != null){
                            qualityMsg.arg1 = index;
                            qualityMsg.obj = playtime;
                        }
                        mQualityChangeHandler.sendMessage(qualityMsg);
                    }else{
                        mPlayerFragment.resetQualityToLastSelectValue();
                        if(mVideoPlayerStatusListener != null){
                            mVideoPlayerStatusListener.onProgressBarShow(false);
                        }
                    }
                }
            }).start();
        }else{//for local play back
            DebugLog.log(TAG + "onSelectQualityItem() CONTENT_TYPE_LOCAL_FILE");
            if(mMediaPreviousUrl.equals(mMediaUrl)){
                if(mVideoPlayerStatusListener != null){
                    mVideoPlayerStatusListener.onProgressBarShow(false);
                }
                return;
            }
            setSubtitleToVLC();
            mPlayerFragment.changeLocation(mMediaUrl, 0, false);
            mMediaPreviousUrl = mMediaUrl;
        }

        // For streaming this runs at once, before the worker's change reaches
        // processQualityChange, so it reads the VideoInfo as it was before the switch.
        if(mPlayerFragment != null){
            boolean isRealTimeCase = VideoPlayBackUtil.isLockSeekMode(mVideoInfo, mSession);
            boolean needSeekCallback = VideoPlayBackUtil.needSeekCallback(mVideoInfo, mSession);
            mPlayerFragment.updateSeekControl(isRealTimeCase, needSeekCallback);
        }
    }

    /**
     * Returns true when nothing was reopened (no VideoInfo, or the target equals the last opened
     * URL) and false otherwise; the handler ignores the result. There are three routes. A
     * transcoded stream with seek callback reopens through ProcessSeekStep at playtime. A
     * transcoded stream without it reopens at 0. A normal stream reopens at playtime, going
     * through ProcessSeekStep only when the previous stream was transcoded.
     */
    private boolean processQualityChange(int index, long playtime){
        changeVideoSource(index);
        if(mVideoInfo == null){
            if(mVideoPlayerStatusListener != null){
                mVideoPlayerStatusListener.onProgressBarShow(false);
            }
            return true;
        }

        String processUrl = mVideoInfo.getMediaURL();
        String seekTransferUrl = "";
        // Records whether the URL was wrapped by the transfer server, which decides below how the
        // seek parameter is appended.
        boolean afterTransfer = false;
        if((mSession != null) && (QCL_FirmwareParserUtil.compareNASFWversion("5.0.0", mSession.getFirmwareVersion()) >= 0)){
            if((processUrl == null) || (processUrl.isEmpty()) || (!processUrl.startsWith("https"))){
                seekTransferUrl = processUrl;
            }else{
                DebugLog.log(TAG + "1. playUrl: " + processUrl);
                seekTransferUrl = CommonResource.getUrlFromTransferHttpServer(mActivity, processUrl, mServerId);
                DebugLog.log(TAG + "2. playUrl: " + seekTransferUrl);
                afterTransfer = true;
            }
        }else{
            seekTransferUrl = processUrl;
        }

        DebugLog.log(TAG + "onSelectQualityItem() mMediaPreviousUrl:" + mMediaPreviousUrl);
        DebugLog.log(TAG + "onSelectQualityItem() url:" + seekTransferUrl);
        if(mVideoInfo.isRealTimeTranscode()){
            DebugLog.log(TAG + "onSelectQualityItem() isRTT true");
            mLastTimeIsRTT = true;
            if(VideoPlayBackUtil.needSeekCallback(mVideoInfo,mSession)){
                DebugLog.log(TAG + "onSelectQualityItem() isRTT true can seek");
                int seekSec = (int) (playtime / 1000);
                try {
                    // For a wrapped URL, "&ss=" is percent-encoded as "%26ss%3D" before the
                    // seconds are added: playtime 61000 appends "%26ss%3D61", while an unwrapped
                    // URL gets "&ss=61".
                    if(afterTransfer) {
                        seekTransferUrl = seekTransferUrl + URLEncoder.encode("&ss=",
                                "UTF-8") + seekSec;
                    }else{
                        seekTransferUrl = seekTransferUrl + "&ss=" + seekSec;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The raw URL with a plain parameter goes to the step for the later start-second
                // query.
                String seekUrl = processUrl + "&ss=" + seekSec;
                DebugLog.log(TAG + "onSelectQualityItem() mMediaPreviousUrl:" + mMediaPreviousUrl);
                DebugLog.log(TAG + "onSelectQualityItem() seekUrl:" + seekTransferUrl);
                if(mMediaPreviousUrl.equals(seekTransferUrl)){
                    if(mVideoPlayerStatusListener != null){
                        mVideoPlayerStatusListener.onProgressBarShow(false);
                    }
                    return true;
                }

                mLastTimeIsRTT = true;
                if(mProcessSeekRunnable != null){
                    mProcessSeekRunnable.stopThread();
                }
                if(mGetSeekSecondThread != null){
                    mGetSeekSecondThread.interrupt();
                    mGetSeekSecondThread = null;
                }

                mProcessSeekRunnable = new ProcessSeekStep(playtime, seekUrl, seekTransferUrl, true);
                mGetSeekSecondThread = new Thread(mProcessSeekRunnable);
                mGetSeekSecondThread.start();
            }else{
                DebugLog.log(TAG + "onSelectQualityItem() isRTT true can't seek");
                setSubtitleToVLC();
                mMediaUrl = seekTransferUrl;
                mPlayerFragment.changeLocation(seekTransferUrl, 0, false);
                mMediaPreviousUrl = seekTransferUrl;
            }
        }else{
            DebugLog.log(TAG + "onSelectQualityItem() isRTT false");
            if(mMediaPreviousUrl.equals(seekTransferUrl)){
                if(mVideoPlayerStatusListener != null){
                    mVideoPlayerStatusListener.onProgressBarShow(false);
                }
                return true;
            }

            // Coming from a transcoded stream, the step downloads subtitles at offset 0 and posts
            // to changeLocationHandler, which reopens at playtime; mLastTimeIsRTT is then cleared.
            if(mLastTimeIsRTT){
                if(mProcessSeekRunnable != null){
                    mProcessSeekRunnable.stopThread();
                }
                if(mGetSeekSecondThread != null){
                    mGetSeekSecondThread.interrupt();
                    mGetSeekSecondThread = null;
                }

                mProcessSeekRunnable = new ProcessSeekStep(playtime, seekTransferUrl, seekTransferUrl, false);
                mGetSeekSecondThread = new Thread(mProcessSeekRunnable);
                mGetSeekSecondThread.start();
                mLastTimeIsRTT = false;
            }else{
                // The stream kind is unchanged from before, so subtitles are reapplied and the
                // player reopens at position playtime.
                DebugLog.log(TAG + "onSelectQualityItem() isRTT false");
                mMediaUrl = seekTransferUrl;
                setSubtitleToVLC();
                mPlayerFragment.changeLocation(seekTransferUrl, playtime, true);
                mMediaPreviousUrl = seekTransferUrl;
            }
        }
        return false;
    }

    /**
     * Clears the playlist, URL, VideoInfo, subtitles, and the static session and subtitle name;
     * playback state, title and quality list are left as they are.
     */
    @Override
    public void reset() {
        if(mVideoList != null){
            mVideoList.clear();
        }
        mSelectIndex = 0;
        mMediaUrl = "";
        mVideoInfo = null;
        mSession = null;
        mCurrentVideoFile = null;
        subtitleName = "";
        resetSubtitle();
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter the playlist.
     */
    @Override
    public ArrayList<FileItem> getPlaylist() {
        return mVideoList;
    }

    @Override
    public int getPlayBackStatus() {
        return mPlaybackState;
    }
    /**
     * Moves only the index; call updateCurrentVideoEntry afterwards so that mCurrentVideoFile
     * follows, and keep the index within the playlist because that call uses get.
     */
    public void updatePlayIndex(int selectIndex){
        mSelectIndex = selectIndex;
    }
    public void updateCurrentVideoEntry(){
        if(mVideoList.size() > 0){
            mCurrentVideoFile = mVideoList.get(mSelectIndex);
        }
    }

    /**
     * Needs a fragment to be set; the fragment is used here without a null check.
     */
    @Override
    public void stop() {
        mPlayerFragment.stop();
    }

    /**
     * Player callback: marks the state PLAYING, reports PREPARED to the listener, and hides the
     * progress bar that was shown while opening.
     */
    public void onPlayerPlay() {
        DebugLog.log(TAG + "onPlayerPlay");
        mPlaybackState = MediaPlayerDefineValue.PLAYER_STATUS_PLAYING;
        mPlayListEndReached = false;
        DebugLog.log(" onPlayerPlay PLAYER_STATUS_PREPARED !!!");
        updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PREPARED);
        if(mVideoPlayerStatusListener != null){
            mVideoPlayerStatusListener.updateMiniPlayerStatus(mPlaybackState);
            mVideoPlayerStatusListener.onProgressBarShow(false);
        }
    }

    public void onPlayerPause() {
        DebugLog.log(TAG + "onPlayerPause");
        mPlaybackState = MediaPlayerDefineValue.PLAYER_STATUS_PAUSED;
        if(mVideoPlayerStatusListener != null){
            mVideoPlayerStatusListener.updateMiniPlayerStatus(mPlaybackState);
        }
    }

    public void onPlayerStop() {
        DebugLog.log(TAG + "onPlayerStop");
    }

    /**
     * At the last index, only marks the end; otherwise advances. showNextVideo calls back here at
     * the last index, where the first check returns, so the two methods do not recurse.
     */
    public void onPlayerEnd() {
        DebugLog.log(TAG + "onPlayerEnd");
        if(mSelectIndex == (mVideoList.size() -1)){
            mPlayListEndReached = true;
            return;
        }
        mOpenFullPlayerMode = false;
        showNextVideo();
    }

    public void encounterError(){
        if(mVideoPlayerStatusListener != null){
            mVideoPlayerStatusListener.onProgressBarShow(false);
        }
    }

    /**
     * Posts STREAMING_MEDIA_PLAY_FAIL to mStreamingHandlerCallback with a 2000 ms delay.
     */
    public void handlePlayError(){
        Message message = Message.obtain();
        message.what = HandlerCallbackDefineValue.STREAMING_MEDIA_PLAY_FAIL;
        mStreamingHandlerCallback.sendMessageDelayed(message, 2000);
    }

    public void onVideoOut() {
        DebugLog.log(TAG + "onVideoOut()");
    }

    /**
     * Returns false, after showing the transcoding message dialog, only when the process at index
     * exists, has a non-zero resolution, is real-time transcoded and
     * CommonResource.checkVideoStationStatus fails. Every other case, including a missing process,
     * returns true. It is called from the worker thread in onSelectQualityItem.
     */
    private boolean checkVideoStationEnable(final int index){
        VideoPlaybackProcess videoProcess = VideoPlayBackUtil.getVideoPlaybackProcessMap().get(index);
        if(videoProcess != null){
            int resolution = videoProcess.getVideoInfo().getResolution();
            boolean isRTT = videoProcess.getVideoInfo().isRealTimeTranscode();
            if(resolution != 0){
                if(isRTT == true){
                    boolean checkVideoStationStatus = CommonResource.checkVideoStationStatus(mSession);
                    if(checkVideoStationStatus == false){
                        QBU_DialogManagerV2.showMessageDialog(mActivity, "", mActivity.getResources().getString(R.string.str_to_transcode_and_play_video_on_the_fly));
                        return false;
                    }else{
                        return true;
                    }
                }else{
                    return true;
                }
            }else{
                return true;
            }
        }
        return true;
    }

    /**
     * Steps back one entry and restarts content; does nothing on an empty playlist or at index 0.
     */
    private void showPreviousVideo(){
        DebugLog.log(TAG + "showPreviousVideo");
        mOpenFullPlayerMode = false;
        if(mVideoList.size() == 0){
            DebugLog.log(TAG + "no playlist item");
            return;
        }

        if(mSelectIndex <= 0){
            DebugLog.log(TAG + "playlist start");
            return;
        }
        mSelectIndex--;
        DebugLog.log(TAG + "showPreviousVideo mSelectedIndex:" + mSelectIndex);
        mCurrentVideoFile = mVideoList.get(mSelectIndex);
        startPlayContent();
    }

    /**
     * Steps forward one entry and restarts content; at the last index it hands over to
     * onPlayerEnd, which marks the end.
     */
    private void showNextVideo(){
        DebugLog.log(TAG + "showNextVideo");
        mOpenFullPlayerMode = false;
        if(mVideoList.size() == 0){
            DebugLog.log(TAG + "no playlist item");
            return;
        }

        if(mVideoList.size() > 0 && (mSelectIndex == (mVideoList.size() -1))){
            DebugLog.log(TAG + "playlist end");
            onPlayerEnd();
        }else{
            mSelectIndex++;
            DebugLog.log(TAG + "showNextVideo mSelectIndex:" + mSelectIndex);
            mCurrentVideoFile = mVideoList.get(mSelectIndex);
            startPlayContent();
        }
    }

    /**
     * Sets mMediaUrl and mMediaTitle for the current entry. Local content resolves content: URIs
     * to a file path and name through the content resolver, takes file:/ names from the FileItem,
     * and cuts any other URL at its last slash; it then scans that folder for subtitles. Streaming
     * content with a VideoInfo takes its URL, rewrites https through the transfer server and sets
     * mLastTimeIsRTT. Streaming content without a VideoInfo changes nothing.
     */
    private void refreshVideoInfo(){
        DebugLog.log(TAG + "refreshVideoInfo");
        String path = "";
        String seekTransferUrl = "";
        if(mContentType == 1) {
            // The local file URL is built only when no VideoInfo is set.
            if(mVideoInfo != null)
                mMediaUrl = mVideoInfo.getMediaURL();
            else
                mMediaUrl = CommonResource.getLocalFileUrl(mCurrentVideoFile, false);

            if(mMediaUrl.contains("content:")){
                Uri uri = Uri.parse(mMediaUrl);
                path = CommonResource.getFilePathFromContentUri(uri, mActivity.getContentResolver());
                mMediaTitle = CommonResource.getFileNameByUri(uri, mActivity.getContentResolver());
                mMediaUrl = path;
                path = CommonResource.getFolderPath(mMediaUrl);
            }else if(mMediaUrl.contains("file:/")) {
                if (mCurrentVideoFile != null){
                    mMediaTitle = mCurrentVideoFile.getName();
                    path = mCurrentVideoFile.getOriginalPath();
                }
            }else{
                // For "/sdcard/Movies/a.mp4" the title becomes "a.mp4"; a slash only at index 0,
                // or no slash at all, leaves the previous title.
                int nameIndex = mMediaUrl.lastIndexOf("/");
                if(nameIndex > 0)
                    mMediaTitle = mMediaUrl.substring(nameIndex + 1, mMediaUrl.length());
                path = CommonResource.getFolderPath(mMediaUrl);
            }

            if(mCurrentVideoFile != null && !mCurrentVideoFile.getDuration().isEmpty()){
                // The duration is stored in seconds, so "95" gives 95000 ms; a non-numeric value
                // throws NumberFormatException.
                mLocalMediaDuration = Integer.valueOf(mCurrentVideoFile.getDuration()).intValue()*1000;
            }
            checkDownloadFolderSubTitleFile(path);
        } else if(mVideoInfo != null) {
            // Needs a current file, because this branch is entered on mVideoInfo alone.
            mMediaTitle = mCurrentVideoFile.getName();

            if(mVideoInfo != null){
                mMediaUrl = mVideoInfo.getMediaURL();
            }else if(mCurrentVideoFile != null){
                mMediaUrl = mCurrentVideoFile.getHttpPath();
            }

            if((mSession != null) && (QCL_FirmwareParserUtil.compareNASFWversion("5.0.0", mSession.getFirmwareVersion()) >= 0)){
                if((mMediaUrl != null) && (!mMediaUrl.isEmpty()) && mMediaUrl.startsWith("https")){
                    seekTransferUrl = CommonResource.getUrlFromTransferHttpServer(mActivity, mMediaUrl, mServerId);
                    mMediaUrl = seekTransferUrl;
                }
            }

            // Records whether this stream is transcoded with seek callbacks, for later quality
            // switches.
            if(mVideoInfo.isRealTimeTranscode()&&VideoPlayBackUtil.needSeekCallback(mVideoInfo, mSession)){
                mLastTimeIsRTT = true;
            }else{
                mLastTimeIsRTT = false;
            }
        }
        DebugLog.log(TAG + "refreshVideoInfo mMediaUrl:" + mMediaUrl);
    }

    /**
     * Collects .srt files next to the local video whose name starts with the title without its
     * last extension, followed by a dot. "movie.mkv" matches "movie.srt" and "movie.en.srt". The
     * subtitle list is reset first. An empty path or title, or a missing folder, returns before
     * setSubtitleToVLC is called.
     */
    private void checkDownloadFolderSubTitleFile(final String path){
        resetSubtitle();
        if(path.isEmpty() || mMediaTitle.isEmpty()){
            return;
        }

        String videoFileNameWithoutExtension = mMediaTitle;
        // A title whose only dot is its first character, such as ".mkv", keeps its full name.
        if(mMediaTitle.lastIndexOf(".") > 0){
            videoFileNameWithoutExtension = mMediaTitle.substring(0, mMediaTitle.lastIndexOf("."));
        }

        File file = new File(path);
        if(!file.exists()){
            DebugLog.log("Can not find local file for subtitle.");
            return;
        }

        final String mediaTitle = videoFileNameWithoutExtension;
        final FilenameFilter filterstr = new FilenameFilter()
        {
            public boolean accept(File dir, String name)
            {
                // Accepts names whose last extension is exactly ".srt" in lower case with
                // something before it, so ".srt" alone and "movie.SRT" are rejected.
                int extensionIndex = name.lastIndexOf('.');
                return ((extensionIndex > 0) ? name.substring(extensionIndex).equals(".srt") : false);
            }

        };

        File[] findFolderFolders = file.listFiles(filterstr);
        for (int i = 0; i < findFolderFolders.length; i++) {
            File fileItem = findFolderFolders[i];
            // filterName is computed only for the log line.
            String filterName = fileItem.getName().substring(0,fileItem.getName().indexOf('.'));
            DebugLog.log(TAG + "SubTitle filterName: " + filterName);
            if(fileItem.getName().startsWith(mediaTitle + ".")){
                SubtitleInfoItem subttile_local = new SubtitleInfoItem();
                subttile_local.setSubtitleFilePath(fileItem.getPath());
                if(mSubtitleInfoList != null)
                    mSubtitleInfoList.add(subttile_local);
            }
        }
        setSubtitleToVLC();
    }

    /**
     * Hands every collected subtitle to the fragment and selects the first; an empty list passes
     * an empty path and name. A fragment is required. DownloadSubTitleAsyncTask calls this on its
     * worker thread, while the handlers call it on the main looper.
     */
    private void setSubtitleToVLC(){
        DebugLog.log(TAG + "setSubtitleToVLC mSubtitleInfoList size:" + mSubtitleInfoList.size());
        if(mSubtitleInfoList.size() > 0){
            for(int i = 0; i < mSubtitleInfoList.size(); i++){
                mPlayerFragment.setImportSubtitle(mSubtitleInfoList.get(i).getSubtitleFilePath(), mSubtitleInfoList.get(i).getSubtitleDisplayName(), (i == 0));
            }
        }else{
            mPlayerFragment.setImportSubtitle("", "", true);
        }
    }

    /**
     * Starts the subtitle task that ends by opening the URL; the time is stored in the task.
     */
    private void checkVideoSubtitleExist(final long time){
        DebugLog.log(TAG + "checkVideoSubtitleExist");
        mDownloadSubTitleAsyncTask = new DownloadSubTitleAsyncTask(time);
        if(mDownloadSubTitleAsyncTask != null){
            mDownloadSubTitleAsyncTask.execute();
        }
    }

    /**
     * Blocking: lists the NAS subtitles, then downloads each one at the offset in time (a decimal
     * string), keeping only non-empty files. resetSubtitle empties the NAS list first, so the
     * listing is requested on every call. Returns true when at least one file was kept.
     * ListController.isloading is raised around each download.
     */
    private boolean downloadRealtimeSubtitle(String time){
        DebugLog.log(TAG + "downloadRealtimeSubtitle offset:" + time);
        boolean isExisted = false;
        resetSubtitle();
        if(mSubtitleFromNasList.size() == 0){
            getSubtitleNameFromNAS(mContext);
        }

        for(int i = 0; i < mSubtitleFromNasList.size(); i++){
            SubtitleInfoItem subtitleNas = new SubtitleInfoItem();
            subtitleNas.setSubtitleDisplayName(mSubtitleFromNasList.get(i).getSubtitleDisplayName());
            subtitleNas.setSubtitlePathName(mSubtitleFromNasList.get(i).getSubtitlePathName());
            subtitleNas.setModifyTime(mSubtitleFromNasList.get(i).getModifyTime());
            ListController.isloading = true;
            downloadSubtitleFile = ListController.downloadRealtimeSubtitlefromServer(mSession,
                    mCurrentFolderPath,
                    subtitleNas.getSubtitleDisplayName(),
                    subtitleNas.getSubtitleDisplayName(),
                    time,
                    subtitleNas.getModifyTime());
            ListController.isloading = false;

            if(downloadSubtitleFile != null && downloadSubtitleFile.length()>0){
                isExisted = true;
                subtitleNas.setSubtitleFilePath(downloadSubtitleFile.getPath());
                if(mSubtitleInfoList != null){
                    mSubtitleInfoList.add(subtitleNas);
                }
            }
        }
        return isExisted;
    }

    /**
     * Encodes the folder and file name, asks the NAS for the subtitle list as JSON, and replaces
     * mSubtitleFromNasList when the reply parses. Any exception, including a missing session or
     * current file, is logged and leaves the list as it was. The return value is always "0".
     */
    public String getSubtitleNameFromNAS(Context context) {
        try {
            // URLEncoder turns spaces into '+', and replaceBlank turns those into "%20": "My
            // Movie.mp4" becomes "My%20Movie.mp4". A literal '+' is already encoded as "%2B" and
            // is left untouched.
            String currentPath = replaceBlank(URLEncoder.encode(mCurrentFolderPath, "UTF-8"));
            String filename = replaceBlank(URLEncoder.encode(mCurrentVideoFile.getName(), "UTF-8"));
            String getSubtitleURL = ListController.getSubtitleInfoFromNASUrl(mSession,currentPath,filename);
            QBW_CommandResultController commandResultController = new QBW_CommandResultController();
            String jsonStr = HttpRequestUtil.get(context, getSubtitleURL, 30 * 1000,mSession.getServer(), commandResultController);
            if (jsonStr!= null && !jsonStr.isEmpty()) {
                ObjectMapper objectMapper = new ObjectMapper();
                // Unknown JSON fields are ignored, and property names match regardless of case.
                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                objectMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
                get_subtitle obj = objectMapper.readValue(jsonStr, get_subtitle.class);
                if (obj != null) {
                    mSubtitleFromNasList.clear();
                    for (get_subtitle.Datas data : obj.getDatas()) {
                        SubtitleInfoItem subtitleInfoItem = new SubtitleInfoItem();
                        subtitleInfoItem.setSubtitleDisplayName(data.getName());
                        subtitleInfoItem.setSubtitlePathName(data.getName());
                        subtitleInfoItem.setModifyTime(data.getM_time());
                        mSubtitleFromNasList.add(subtitleInfoItem);
                    }
                }
            }
        }catch (Exception e){
            DebugLog.log(e);
        }
        return "0";
    }

    /**
     * Shows the progress bar and, for streaming content, fetches NAS subtitles in the background.
     * On completion it updates the seek controls and opens mMediaUrl from position 0 with the
     * quality list.
     */
    private class DownloadSubTitleAsyncTask extends AsyncTask<Long, Void, Boolean> {
        private long offset = 0;

        public DownloadSubTitleAsyncTask(long time){
            offset = time;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both branches show the progress bar.
            if(mOpenFullPlayerMode){
                if(mVideoPlayerStatusListener != null){
                    mVideoPlayerStatusListener.onProgressBarShow(true);
                }
            }else{
                if(mVideoPlayerStatusListener != null){
                    mVideoPlayerStatusListener.onProgressBarShow(true);
                }
            }
        }

        /**
         * Always returns false. Local content returns at once; streaming content downloads
         * subtitles at offset "0" and hands them to the player. onPostExecute does not read the
         * result.
         */
        @Override
        protected Boolean doInBackground(Long... params) {
            if(mContentType == 1){
                return false;
            }else{
                downloadRealtimeSubtitle("0");
                setSubtitleToVLC();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean isExisted) {
            DebugLog.log(TAG + "onPostExecute");
            if(mPlayerFragment != null){
                boolean isRealTimeCase = VideoPlayBackUtil.isLockSeekMode(mVideoInfo, mSession);
                boolean needSeekCallback = VideoPlayBackUtil.needSeekCallback(mVideoInfo, mSession);
                mPlayerFragment.updateSeekControl(isRealTimeCase, needSeekCallback);

                mPlayerFragment.showControlBarLayout(false);
                mPlayerFragment.playLocation(mMediaUrl, mMediaTitle, mQualityList, mQualityListIndex, null, 0);
            }
        }
    }

    /**
     * Drops the downloaded file reference and empties both subtitle lists.
     */
    private void resetSubtitle(){
        downloadSubtitleFile = null;
        mSubtitleInfoList.clear();
        mSubtitleFromNasList.clear();
    }

    /**
     * Needs a non-null string; only '+' characters are replaced.
     */
    public static String replaceBlank(String str) {
        String result = str;
        if(result.contains("+")){
            result = result.replace("+", "%20");
        }
        return result;
    }

    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * creates the controller. Like the handlers below, it ignores every message unless that looper
     * is the main one.
     */
    private Handler mStreamingHandlerCallback = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                return;
            }
            switch (msg.what) {
                case HandlerCallbackDefineValue.STREAMING_MEDIA_PLAY_FAIL:
                    break;
            }
        }
    };

    /**
     * Receives a ProcessSeekStep result: obj is the URL to open, and arg1 is the start in
     * milliseconds, or -1 for 0. It reapplies subtitles, opens the URL and records it as the last
     * opened. It then queries the NAS start second on a worker and posts the result to
     * updateSeekOffsetHandler.
     */
    private Handler playLocationHandler = new Handler(){
        public void handleMessage(Message msg){
            if (Looper.myLooper() != Looper.getMainLooper()) {
                return;
            }
            setSubtitleToVLC();
            mMediaUrl = msg.obj.toString();
            DebugLog.log(TAG + "seek seekOffset msg.arg1:" + msg.arg1);
            mPlayerFragment.playLocation(msg.obj.toString(), mMediaTitle, mQualityList, mQualityListIndex, null, msg.arg1);
            mMediaPreviousUrl = mMediaUrl;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DebugLog.log(TAG + "7. playUrl seekUrl: " + mSeekUrlGetPos);
                    DebugLog.log(TAG + "8. playUrl mSeekOffsetGetPos: " + mSeekOffsetGetPos);
                    // The query uses the raw URL saved by the step; a result of 0 or less,
                    // including the -1 error value, falls back to the requested position.
                    long newPos = getSeekPosFromNAS(mContext,mSeekUrlGetPos);
                    if (newPos <= 0) {
                        newPos = mSeekOffsetGetPos;
                    }
                    DebugLog.log(TAG + "8. playUrl newPos: " + newPos);
                    Message offsetMessage = Message.obtain();
                    if (offsetMessage != null) {
                        // 0 is sent as -1, matching the encoding used by ProcessSeekStep.
                        if (newPos == 0) {
                            offsetMessage.arg1 = -1;
                        }else{
                            offsetMessage.arg1 = (int)newPos;
                        }
                    }
                    DebugLog.log("0320 playLocationHandler offsetMessage.arg1: " + offsetMessage.arg1);
                    updateSeekOffsetHandler.sendMessage(offsetMessage);
                }
            }).start();
        }
    };

    /**
     * Receives a step result for a non-transcoded stream and reopens obj at arg1 milliseconds,
     * keeping that position.
     */
    private Handler changeLocationHandler = new Handler(){
        public void handleMessage(Message msg){
            if (Looper.myLooper() != Looper.getMainLooper()) {
                return;
            }
            setSubtitleToVLC();
            mMediaUrl = msg.obj.toString();
            mPlayerFragment.changeLocation(msg.obj.toString(), msg.arg1, true);
        }
    };

    /**
     * Passes the start offset, with -1 standing for 0, to the fragment's updateSeekOffset.
     */
    private Handler updateSeekOffsetHandler = new Handler(){
        public void handleMessage(Message msg){
            if (Looper.myLooper() != Looper.getMainLooper()) {
                return;
            }
            DebugLog.log(TAG + "updateSeekOffsetHandler() time:" + msg.arg1);
            mPlayerFragment.updateSeekOffset(msg.arg1);
        }
    };

    /**
     * Handles one seek request: downloads subtitles for the target offset, then posts the URL to
     * playLocationHandler (transcoded) or changeLocationHandler (normal). run holds the class
     * lock, so steps from any instance run one at a time, and a newer step waits until an older
     * download finishes.
     */
    private class ProcessSeekStep implements Runnable {
        /**
         * Volatile, so a stopThread call from another thread is seen; it is checked only between
         * steps, never during a download.
         */
        private volatile boolean isRunning = true;
        private long seekTime = 0;
        private String seekUrl = "";
        private String seekTransferUrl = "";
        private boolean isRealTimeCase = true;
        public ProcessSeekStep(long time, String url, String transferUrl, boolean isRealTime) {
            seekTime = time;
            seekUrl = url;
            seekTransferUrl = transferUrl;
            isRealTimeCase = isRealTime;
        }
        @Override
        public void run() {
            synchronized (ProcessSeekStep.class) {
                if (isRunning) {
                    DebugLog.log(TAG + "ProcessSeekStep() seekTime:" + seekTime);
                    DebugLog.log(TAG + "ProcessSeekStep() seekUrl:" + seekUrl);
                    DebugLog.log(TAG + "ProcessSeekStep() seekTransferUrl:" + seekTransferUrl);
                    long newPos = seekTime;
                    if (isRunning) {
                        DebugLog.log(TAG + "4. playUrl download subtitle, newPos = " + newPos);
                        // A transcoded stream gets subtitles for the seek position; a normal
                        // stream is opened whole, so its subtitles are fetched at offset 0.
                        if(isRealTimeCase){
                            downloadRealtimeSubtitle(String.valueOf(newPos));
                        }else{
                            downloadRealtimeSubtitle("0");
                        }
                    } else {
                        return;
                    }

                    if (isRunning) {
                        DebugLog.log(TAG + "5. playUrl +++++");
                        Message message = Message.obtain();
                        if(isRealTimeCase){
                            if(message != null) {
                                message.obj = seekTransferUrl;
                                DebugLog.log(TAG + "6. playUrl transferLoaction: "+seekTransferUrl);
                                // 0 is sent as -1; other positions are cast to int, which holds
                                // millisecond values up to about 24.8 days.
                                if (newPos == 0) {
                                    message.arg1 = -1;
                                }else{
                                    message.arg1 = (int)newPos;
                                }

                                // Saved for the start-second query that playLocationHandler starts
                                // after opening this URL.
                                mSeekUrlGetPos = seekUrl;
                                mSeekOffsetGetPos = seekTime;
                            }
                            playLocationHandler.sendMessage(message);
                        }else{
                            if(message != null) {
                                message.obj = seekTransferUrl;
                                // The non-transcoded path passes the position unchanged, including
                                // 0.
                                message.arg1 = (int)newPos;
                            }
                            changeLocationHandler.sendMessage(message);
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }
        }
        public void stopThread() {
            isRunning = false;
        }
    }

    /**
     * Asks the NAS where a real-time transcoded stream actually starts, by turning the get_viewer
     * URL into a get_start_second request. start_second is rebuilt by joining its whole part with
     * three fractional digits, cut or padded with zeros, so "12.3456" becomes 12345 and "12.3"
     * becomes 12300. A value with no dot after the
     * first character leaves the result at 0. Returns -1 on an empty reply or on any exception,
     * including a missing start_second key or no session.
     */
    public static long getSeekPosFromNAS(Context context, String seekUrl) {
        long newPos = -1;
        try {
            QBW_CommandResultController commandResultController = new QBW_CommandResultController();
            // The same request with the function name switched, so the query targets the same file
            // and parameters.
            String destUrl = seekUrl.replace("func=get_viewer","func=get_start_second");
            DebugLog.log(TAG + " 12345 destUrl: " + destUrl);
            // Reads the static session; a null session throws, and the catch returns -1.
            String xmlString = HttpRequestUtil.get(context, destUrl, 30 * 1000,mSession.getServer(), commandResultController);
            DebugLog.log(TAG + " 12345 xmlString: " + xmlString);
            String newPosStr = "0";
            if (!xmlString.equals("")) {
                JSONObject jsonResult = new JSONObject(xmlString);
                String startSecond = jsonResult.getString("start_second");
                if (startSecond != null && !startSecond.isEmpty()) {
                    int findIndex = startSecond.indexOf(".");
                    if (findIndex > 0) {
                        newPosStr = startSecond.substring(0, findIndex);
                        String timeStr = startSecond.substring(findIndex+1);
                        if (timeStr.length() > 3) {
                            newPosStr = newPosStr+timeStr.substring(0, 3);
                        } else {
                            newPosStr = newPosStr+(timeStr+"000").substring(0, 3);
                        }
                    }
                    // A whole part of 2147484 or more overflows int once three digits are added;
                    // "9999999.5" becomes "9999999500", so parseInt throws and -1 is returned.
                    newPos = Integer.parseInt(newPosStr);
                }
            }
        }catch (Exception e){
            DebugLog.log(e);
        }
        return newPos;
    }

    /**
     * Empties the playlist, returns to IDLE and sets the title to "N/A"; mSelectIndex and the URL
     * are left as they were.
     */
    @Override
    public void clearPlaylist(){
        DebugLog.log(TAG + "==============clearPlaylist=================");
        mVideoList.clear();
        mPlaybackState = MediaPlayerDefineValue.PLAYER_STATUS_IDLE;
        mCurrentVideoFile = null;
        mMediaTitle = "N/A";
    }

    /**
     * Both play overloads only record the item and report PREPARING; nothing is opened here.
     */
    @Override
    public void play(FileItem mediaItem){
        playback(mediaItem);
    }

    @Override
    public void play(FileItem mediaItem, int position){
        playback(mediaItem, position);
    }

    /**
     * indexOf uses equals and gives -1 when the item is not in the playlist.
     */
    private void playback(FileItem mediaItem ){
        mCurrentVideoFile = mediaItem;
        if(mVideoList != null){
            mSelectIndex = mVideoList.indexOf(mCurrentVideoFile);
        }
        updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PREPARING);
    }

    /**
     * Stores the position in milliseconds for switchMultiZone but leaves mSelectIndex unchanged.
     */
    private void playback(FileItem mediaItem, int position ){
        mCurrentVideoFile = mediaItem;
        mChromecastSeekBarPos = position;
        mCurrentVideoFile.getExtension();
        updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_PREPARING);
    }

    /**
     * Stores the status and reports it to the listener.
     */
    private void updatePlayerStatus(int playerStatus){
        mVideoPlayerStatus = playerStatus;
        if(mVideoPlayerStatusListener != null){
            mVideoPlayerStatusListener.onPlayerStatusChanged(mVideoPlayerStatus);
        }
    }

    @Override
    public void changeAudioListData(int pos, FileItem item) {
        // Replaces the entry at pos, which must lie within the playlist.
        if(mVideoList != null){
            mVideoList.set(pos, item);
        }
    }

    /**
     * Mode 0 prepends and shifts mSelectIndex by the count so it keeps pointing at the current
     * entry: index 2 with 3 items added becomes 5. Mode 1 inserts right after the current entry,
     * found by reference; if none is found it inserts at 0, and after the last entry it appends.
     * Any other mode appends. Listeners then receive NOTIFY_QUEUE_CHANGED.
     */
    @Override
    public void addPlaylistItems(ArrayList<FileItem> list, int mode){
        synchronized (this){
            if(mode == 0){
                addToPlayList(list, 0);
                if(mCurrentVideoFile != null){
                    mSelectIndex += list.size();
                }
            }else if(mode == 1){
                int posofcurntplay = -1;
                if(mVideoList != null) {
                    if (mCurrentVideoFile != null) {
                        for(int i = 0; i<mVideoList.size();i++){
                            if(mCurrentVideoFile == mVideoList.get(i)){
                                posofcurntplay = i;
                                break;
                            }
                        }
                    }
                    if(posofcurntplay+1< mVideoList.size()){
                        addToPlayList(list,posofcurntplay+1);
                    }else if(mVideoList.size() == 0){
                        addToPlayList(list,0);
                    }else{
                        addToPlayList(list, Integer.MAX_VALUE);
                    }
                }
            }else{
                addToPlayList(list, Integer.MAX_VALUE);
            }

            notifyChange(MediaPlayerDefineValue.NOTIFY_QUEUE_CHANGED);
        }
    }

    private void notifyChange(int updateuitype){
        if(mVideoPlayerStatusListener != null) {
            mVideoPlayerStatusListener.notifyChange(updateuitype);
        }
    }

    /**
     * Clamps position into 0..size, so Integer.MAX_VALUE on a list of 4 inserts at 4, which
     * appends; the items keep their order. Sets mFirstItem, so the next quality pass keeps the
     * current VideoInfo.
     */
    private void addToPlayList(final ArrayList<FileItem> list, int position) {
        final int addSize = list.size();
        if (position < 0) {
            position = 0;
        }
        int nowPlayingCurPosition = 0;
        if(mVideoList != null) {
            nowPlayingCurPosition = mVideoList.size();
        }
        ensurePlayListCapacity(nowPlayingCurPosition + addSize);
        if (position > nowPlayingCurPosition) {
            position = nowPlayingCurPosition;
        }
        for (int addPos = 0; addPos < addSize; ++addPos) {
            mVideoList.add(position + addPos, list.get(addPos));
        }
        mFirstItem = true;
    }

    /**
     * Only grows the backing array; the list size is unchanged.
     */
    private void ensurePlayListCapacity(int size) {
        if (mVideoList == null)
            mVideoList = new ArrayList<FileItem>();

        if (size > mVideoList.size()) {
            mVideoList.ensureCapacity(size);
        }
    }

    /**
     * Removes every entry that is the same object as an item in list, scanning backwards so
     * removals do not shift unvisited indices. mSelectIndex is not adjusted. A playlist left empty
     * is also reset through clearPlaylist.
     */
    @Override
    public void deletePlaylistItems(ArrayList<FileItem> list){
        synchronized(this){
            if(list != null && list.size() > 0) {
                for(FileItem item: list){
                    for (int pos = mVideoList.size()-1; pos>=0; pos--){
                        if(item == mVideoList.get(pos)){
                            mVideoList.remove(pos);
                        }
                    }
                }
            }
            if(mVideoList.size() == 0) {
                clearPlaylist();
            }
        }
    }

    /**
     * Casts the fragment's duration to int; returns 0 when no fragment is set.
     */
    @Override
    public int getDuration() {
        if(mPlayerFragment != null){
            return (int)mPlayerFragment.getDuration();
        }
        return 0;
    }

    @Override
    public int getCurrentPosition(){
        if(mPlayerFragment != null){
            return (int)mPlayerFragment.getPlayTime();
        }
        return 0;
    }

    @Override
    public String getCurrentPlaybackPath() {
        try{
            DebugLog.log("0512 getCurrentPlaybackPath : " + mMediaUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mMediaUrl;
    }

    @Override
    public String getCurrentPlaybackTitle() {
        try{
            DebugLog.log("0512 getCurrentPlaybackTitle : " + mMediaTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mMediaTitle;
    }

    /**
     * Returns the offset-adjusted position, with -1 mapped to 0, only for streaming content that
     * is transcoded with seek callback; every other case returns -1.
     */
    @Override
    public int getUrlCurrentOffset(){
        int urlCurrentPlayTime;
        urlCurrentPlayTime = (int)getPositionWithAppendOffset();
        if ((mContentType == 0) && (mVideoInfo != null) && (mVideoInfo.isRealTimeTranscode())
                && VideoPlayBackUtil.needSeekCallback(mVideoInfo, mSession)) {
            if(urlCurrentPlayTime == -1)
                return 0;
        } else {
            urlCurrentPlayTime = -1;
        }
        return urlCurrentPlayTime;
    }

    /**
     * With no current entry, falls back to the first playlist entry, storing it as current, only
     * in state NONE or STOP; IDLE, the starting state, does not trigger this.
     */
    @Override
    public FileItem getCurrentPlaybackFile(){
        if(mCurrentVideoFile == null){
            if((mVideoList.size() > 0) && ((mPlaybackState == MediaPlayerDefineValue.PLAYER_STATUS_NONE) || (mPlaybackState == MediaPlayerDefineValue.PLAYER_STATUS_STOP))){
                mCurrentVideoFile =  mVideoList.get(0);
            }
        }
        return mCurrentVideoFile;
    }

    @Override
    public boolean canSeek() {
        return false;
    }

    public QCL_Session getSession() {
        return mSession;
    }

    /**
     * Writes the static session shared by all instances and takes the server from it when present;
     * mServerId is not updated.
     */
    public void setSession(QCL_Session session) {
        mSession = session;
        if(mSession != null && mSession.getServer() != null){
            mServer = mSession.getServer();
        }
    }

    public void setActivity(Activity activity){
        mActivity = activity;
    }

    public VideoInfo getVideoInfo() {
        return mVideoInfo;
    }

    public void setVideoInfo(VideoInfo mediaInfo) {
        this.mVideoInfo = mediaInfo;
    }

    public int getContentType() {
        return mContentType;
    }

    public void setContentType(int contentType) {
        this.mContentType = contentType;
    }

    public String getIsAdmin() {
        return mIsAdmin;
    }

    public void setIsAdmin(String isAdmin) {
        mIsAdmin = isAdmin;
    }

    public String getCurrentFolderPath() {
        return mCurrentFolderPath;
    }

    public void setCurrentFolderPath(String currentFolderPath) {
        mCurrentFolderPath = currentFolderPath;
    }

    /**
     * Null or empty ids are ignored, keeping the previous value.
     */
    public void setServerId(String serverid) {
        if((serverid != null)&&(!serverid.isEmpty())){
            mServerId = serverid;
        }
    }

    /**
     * From here to the end, the interface methods do nothing or return a fixed false, 0 or null,
     * whatever the state.
     */
    @Override
    public void initStatus() {

    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void initController() {

    }

    @Override
    public void release() {

    }

    @Override
    public boolean isNowPlayinglistReady() {
        return false;
    }

    @Override
    public String generateThumbUrlByPreference(QCL_Session session, FileItem fileItem) {
        return null;
    }

    @Override
    public String generateDownloadUrlByPreference(QCL_Session session, FileItem fileItem) {
        return null;
    }

    @Override
    public String generateOriginalSizeDownloadUrl(QCL_Session session, FileItem fileItem) {
        return null;
    }

    @Override
    public String generatePhotoThumbnailDownloadUrl(QCL_Session session, FileItem fileItem, int preferThumbSize) {
        return null;
    }

    @Override
    public String generatePhotoOriginalSizeDownloadUrl(QCL_Session session, FileItem fileItem) {
        return null;
    }

    @Override
    public boolean isPlayerStatusReady() {
        return false;
    }

    @Override
    public int getPlayerStatus() {
        return 0;
    }

    @Override
    public int getShuffleMode() {
        return 0;
    }

    @Override
    public void setShuffleMode(int mode) {

    }

    @Override
    public int getRepeatMode() {
        return 0;
    }

    @Override
    public void setRepeatMode(int mode) {

    }

    @Override
    public int getMaxVolume() {
        return 0;
    }

    @Override
    public int getCurrentVolume() {
        return 0;
    }

    @Override
    public void setVolume(int volume) {

    }

    @Override
    public int getSlideDirection() {
        return 0;
    }

    @Override
    public void setErrorListener(AudioErrorListener audioErrorListener) {

    }

    @Override
    public void connectDevice(String uniqueDeviceid, String deviceName) {

    }

    @Override
    public void disconnectDevice(String uniqueDeviceid, String deviceName) {

    }

    @Override
    public void deinitStatus() {

    }
}
