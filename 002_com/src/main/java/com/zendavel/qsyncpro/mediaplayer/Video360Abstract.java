/*
 * Switches an action-bar activity between its normal player and a 360-degree VR fragment. To turn
 * 360 mode on, actionMenu360view reads the path, title, URL offset, duration and position from the
 * media player manager and stops the playlist fragment. After 300 ms it posts UpdateVRData, which
 * builds a VRFragment from those shared fields and shows it through switchContent. To turn 360
 * mode off, it reads the position and HLS id back from the fragment, calls initVLC and ends the
 * HLS stream on a background thread. onPrepareOptionsMenu reads is360Mode and mVRFragment to
 * decide which 360, cardboard and output items are shown.
 */
package com.zendavel.qsyncpro.mediaplayer;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.zendavel.media.QnapPlayListPlayerFragment;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonActionBarActivity;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.mediaplayer.component.AudioPlayerService;
import com.lanmetro.base.ui.vrwidget.VideoVRView;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.projectiontypechecker.mp4Xmp.mp4XmpUtil;

import java.io.File;

/**
 * Subclasses supply initVLC, which is called when leaving 360 mode, and switchContent, which
 * receives each new VRFragment. The private fields below carry playback state from the menu
 * handler to the delayed UpdateVRData task.
 */
abstract class Video360Abstract extends CommonActionBarActivity{
    /**
     * A new fragment is created on each UpdateVRData run. The field is null until the first switch
     * into 360 mode, so the menu and cardboard code check it before use.
     */
    private VRFragment mVRFragment=null;
    private boolean is360Mode = false;
    private String currentPlayPath = "";
    private String currentPlayTitle = "";
    /**
     * Playback position carried across a mode switch. It starts at -1, is filled from the player
     * or the VR fragment, and is reset to 0 once a VR fragment has been given it.
     */
    protected long currentPlayPos = -1;
    /**
     * URL offset reported by the media player; when positive it is passed to the VR fragment as
     * the start time instead of currentPlayPos.
     */
    private int currentPlayUrlOffset = 0;
    private long currentPlayDuration = 0;
    private VideoVRView videoWidgetView;
    private boolean is360BeginPlay = true;
    private boolean mFlagDoPlayList = false;
    /**
     * Bound to the looper of the thread that creates the activity, so posted UpdateVRData tasks
     * run on that thread.
     */
    private Handler mVRHandler = new Handler();

    protected abstract void initVLC();
    public abstract void switchContent(Fragment fragment);

    /**
     * Reads the outer fields when it runs, not when it is constructed, so actionMenu360view must
     * set path, title, offset and position before posting it.
     */
    private final class UpdateVRData implements Runnable{
        private QCL_Session mSession = null;
        private FileItem mCurrentVideoFile = null;
        public UpdateVRData(QCL_Session session, FileItem currentVideoFile){
            mSession = session;
            mCurrentVideoFile = currentVideoFile;

        }
        public void run(){
            try{
                mVRFragment = new VRFragment();
                String urlTemp = currentPlayPath;
                if(!(urlTemp.startsWith("http") || urlTemp.startsWith("content:"))){
                    urlTemp = "file://" + urlTemp;
                }
                DebugLog.log("urlTemp  : " + urlTemp);
                DebugLog.log("currentPlayPos : " + currentPlayPos);
                DebugLog.log("currentPlayDuration : " + currentPlayDuration);

                // Example with offset 30 and position 12000: the fragment gets start time 30 and
                // offset 0. With offset 0 it gets start time 12000 and offset 0.
                long currentPlayTime = (currentPlayUrlOffset > 0)? currentPlayUrlOffset: currentPlayPos;
                int currentOffset = (currentPlayUrlOffset > 0)? 0: currentPlayUrlOffset;

                mVRFragment.setPlayPath(urlTemp);
                String serverId = "";
                // A null session, server or unique ID leaves serverId empty instead of throwing.
                if(mSession != null && mSession.getServer() != null && mSession.getServer().getUniqueID() != null)
                    serverId = mSession.getServer().getUniqueID();
                else
                    serverId = "";

                mVRFragment.setServerId(serverId);
                mVRFragment.setPlayTitle(currentPlayTitle);
                mVRFragment.setVlcPos(currentPlayTime);
                mVRFragment.setUrlTimeOffset(currentOffset);
                mVRFragment.setFileData(mCurrentVideoFile);
                mVRFragment.setVlcDuration(currentPlayDuration);
                mVRFragment.setSession(mSession);
                // Called after every setter, so the fragment is shown with its full configuration.
                switchContent(mVRFragment);
                mActionBar.show();
                // Clears the position once the fragment has taken it, so a later switch does not
                // reuse it.
                currentPlayPos = 0;
                // Rebuilds the menu so onPrepareOptionsMenu applies the 360-mode layout.
                invalidateOptionsMenu();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    protected void set360BeginPlay(boolean play){
        is360BeginPlay = play;
    }

    protected boolean get360BeginPlay(){
        return is360BeginPlay;
    }

    protected void set360Mode(boolean check){
         is360Mode =check;
    }

    public boolean is360Mode(){
        return is360Mode;
    }

    /**
     * Each of these three rendering helpers does nothing while videoWidgetView is null.
     */
    protected void setVideoWidgetViewShutdown(){
        if (videoWidgetView != null) {
            videoWidgetView.shutdown();
        }
    }

    protected void onPauseRendering(){
        if (videoWidgetView != null) {
            videoWidgetView.pauseRendering();
        }
    }

    protected void onResumeRendering() {
        if (videoWidgetView != null) {
            videoWidgetView.resumeRendering();
        }
    }


    int mPrevOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * Resolves the projection type off the main thread, then sends message 0 to the given handler.
     * The message is sent whether or not the lookup throws.
     */
    protected void getProjectionTypeByThread(final FileItem mCurrentVideoFile,final QCL_Session mSession, final int mContentType, final Handler mPlayerInitialHandler) {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mCurrentVideoFile != null) {
                        // Content type 1 is checked locally by parsing the file at path/name, and
                        // any nonzero spherical type sets projection type 1 on the item. Other
                        // content types are resolved through ListController by target path, and
                        // only when a session exists.
                        if (mContentType == 1) {
                           int sphericalType = mp4XmpUtil.getSphericalType(mCurrentVideoFile.getPath()+File.separator+mCurrentVideoFile.getName());
                           if(sphericalType != 0){
                               mCurrentVideoFile.setProjectionType(1);
                           }
                        } else if (mSession != null) {
                            String targetPath = mCurrentVideoFile.getTargetPath();
                            ListController.getProjectionType(getApplicationContext(), mSession, targetPath, mCurrentVideoFile);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                } finally {
                    mPlayerInitialHandler.sendEmptyMessage(0);
                }
            }
        });
        th.start();
    }

    protected void startPlayContent(boolean is360Mode, MediaPlayerManager mAudioPlayerCtrl){
        // Forwards to the manager only when one is given.
        if(mAudioPlayerCtrl != null) {
            mAudioPlayerCtrl.startPlayContent();
        }
    }

    /**
     * Hides the fragment instead of removing it, so it stays attached to the activity; commit is
     * applied asynchronously.
     */
    public void hideContent(Fragment fragment){
        getSupportFragmentManager().beginTransaction().hide(fragment).commit();
    }

    /**
     * The cases are exclusive. A connected cast session, a closed player, a network device or a
     * Chromecast output hides both the 360 and cardboard items. In 360 mode, routing items are
     * hidden, the 360 icon shows as active, and cardboard is shown only if the fragment supports
     * it. Otherwise cardboard is hidden and the 360 item depends on the viewer setting. Exceptions
     * are printed, which can leave the menu partly updated.
     */
    public void onPrepareOptionsMenu(Menu menu, boolean isMediaPlayerClose, MediaPlayerManager mMediaPlayerManager, int contentType, FileItem mCurrentFileItem, QCL_Session mSession) {
        try {
            if( (mCastManager != null && mCastManager.isApplicationConnected()) || isMediaPlayerClose || CommonResource.isNetworkMediaDevice(mMediaPlayerManager.getOutputMode()) || mMediaPlayerManager.getOutputMode() == AudioPlayerService.OUTPUTMODE_CHROMECAST){
                if(menu.findItem(R.id.action_select_360) != null){
                    menu.findItem(R.id.action_select_360).setVisible(false);
                }
                if(menu.findItem(R.id.action_select_cardboard) != null){
                    menu.findItem(R.id.action_select_cardboard).setVisible(false);
                }
            }else if (is360Mode) {
                int[] ids = {R.id.action_media_route, R.id.action_streamingto, R.id.action_select_output_device};
                for (int i = 0; i < ids.length; i++) {
                    MenuItem item = menu.findItem(ids[i]);
                    if (item != null) {
                        item.setVisible(false);
                    }
                }
                if (menu.findItem(R.id.action_select_360) != null) {
                    menu.findItem(R.id.action_select_360).setIcon(R.drawable.qbu_ic_actionbar_360_active);
                }
                if(mVRFragment !=null && menu.findItem(R.id.action_select_cardboard) != null){
                    menu.findItem(R.id.action_select_cardboard).setVisible(mVRFragment.isSupportCardBoard());
                }
            } else {
                if(menu.findItem(R.id.action_select_cardboard) != null){
                    menu.findItem(R.id.action_select_cardboard).setVisible(false);
                }
                if (menu.findItem(R.id.action_select_360) != null) {
                    // With the 360 viewer enabled, the item is shown for content type 1 or when
                    // the server passes the isSupport check, and it is left untouched while
                    // mCurrentFileItem is null. With the viewer disabled, it is shown only for
                    // files flagged as 360.
                    if (CommonResource.is360ViewerEnable(mActivity)) {
                        if (mCurrentFileItem != null) {
                            if ((mSession != null && mSession.getServer() != null && mSession.getServer().isSupport(new long[]{2L})) || contentType == 1) {
                                menu.findItem(R.id.action_select_360).setIcon(R.drawable.qbu_ic_actionbar_360);
                                menu.findItem(R.id.action_select_360).setVisible(true);
                            } else {
                                menu.findItem(R.id.action_select_360).setVisible(false);
                            }
                        }
                    }else{
                        if (mCurrentFileItem != null && mCurrentFileItem.is360File()) {
                            menu.findItem(R.id.action_select_360).setIcon(R.drawable.qbu_ic_actionbar_360);
                            menu.findItem(R.id.action_select_360).setVisible(true);
                        } else {
                            menu.findItem(R.id.action_select_360).setVisible(false);
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the cardboard item is handled here; every other item, including the 360 toggle,
        // goes to the superclass.
        if (id == R.id.action_select_cardboard) {
            actionMenuCardboard();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Toggles 360 mode, and each branch flips is360Mode itself. mWaitStartOpen forces the start
     * position to 0 when entering VR.
     */
    protected void actionMenu360view(boolean mWaitStartOpen, final QCL_Session mSession, FileItem mCurrentFileItem, MediaPlayerManager mMediaPlayerManager, QnapPlayListPlayerFragment mQnapPlayListPlayerFragment){
        try {
            if (is360Mode) {
                long lastHlsTid = 0;
                if (mVRFragment != null){
                    // Position and HLS id are read before initVLC, so currentPlayPos holds where
                    // VR playback stopped.
                    currentPlayPos = mVRFragment.getCurrentPos();
                    lastHlsTid = mVRFragment.getHlsTid();
                }

                initVLC();
                is360Mode = !is360Mode;
                invalidateOptionsMenu();
                // A positive HLS id means the fragment held a server stream. It is stopped on a
                // new thread, using the currentPlayPath captured when 360 mode was entered.
                if (lastHlsTid > 0) {
                    final long tid = lastHlsTid;
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ListController.stopHlsAlive(mSession, currentPlayPath, tid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                }

            }else {
                if(mMediaPlayerManager != null){
                    currentPlayPath = mMediaPlayerManager.getCurrentPlaybackPath();
                    currentPlayTitle =  mMediaPlayerManager.getCurrentPlaybackTitle();
                    currentPlayUrlOffset = mMediaPlayerManager.getUrlCurrentOffset();
                    currentPlayDuration = mMediaPlayerManager.getDurationWithAppendOffset();
                    // While still waiting to open, the position is set to 0 instead of being read
                    // from the player.
                    if(!mWaitStartOpen)
                        currentPlayPos = mMediaPlayerManager.getCurrentPosition();
                    else
                        currentPlayPos = 0;

                    // A failure to stop the playlist fragment is printed and the switch goes on.
                    if(mQnapPlayListPlayerFragment != null) {
                        try {
                            mQnapPlayListPlayerFragment.stop();
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }
                // Flipped before posting, so menu code sees 360 mode during the 300 ms delay. This
                // happens even with a null manager, in which case UpdateVRData reuses the previous
                // path and title.
                is360Mode = !is360Mode;
                UpdateVRData uiUpdate = new UpdateVRData(mSession, mCurrentFileItem);
                mVRHandler.postDelayed(uiUpdate, 300);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until the first VR fragment exists.
     */
    private void actionMenuCardboard(){
        if (mVRFragment != null)
            mVRFragment.enableCardBoard();
    }
}
