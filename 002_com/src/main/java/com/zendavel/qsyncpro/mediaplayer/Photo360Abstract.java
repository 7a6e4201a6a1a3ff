/*
 * Backs a photo-viewer activity that can switch between a flat zoomable image and a 360-degree
 * panorama widget, while subclasses supply the image view, the play button, the image choice and
 * the player state. The isIn360Mode flag is set first, then the subclass chooses the image, and
 * 200 ms later the flat view is hidden and the panorama is shown. Leaving 360 mode restores the
 * flat view at once. A background thread can read a photo's projection type and, through a
 * main-thread handler, enter 360 mode automatically when the player is paused and no output device
 * is in use. The options menu shows, hides or enables the 360 and cardboard items from the same
 * state.
 */
package com.zendavel.qsyncpro.mediaplayer;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.zendavel.common.imagezoom.ImageViewMatrix;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonActionBarActivity;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.mediaplayer.component.AudioPlayerService;
import com.lanmetro.base.ui.vrwidget.PhotoVRView;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_ABI_Helper;
import com.lanmetro.debugtools.DebugLog;

abstract class Photo360Abstract extends CommonActionBarActivity implements PhotoVRView.OnPhotoVRListener {
    /**
     * Milliseconds between setting the 360 flag and choosing the image, and actually swapping the
     * views in processEnable360UI.
     */
    private static final int DELAY_SHOW360_TIMER = 200;

    /**
     * Stays null when the x86_64 ABI is supported or the layout has no pano_view, and every method
     * checks for null, so 360 features then silently do nothing.
     */
    private PhotoVRView panoWidgetView = null;
    /**
     * Starts true and is only ever set false, so the VR view is reloaded on the first qualifying
     * configuration change and never again for this activity instance.
     */
    private boolean firstIsPortrait = true;
    /**
     * Set by enable360 before the panorama becomes visible, so for up to 200 ms this flag is true
     * while the visibility-based isIn360Mode() method still returns false.
     */
    private boolean  isIn360Mode  = false;

    abstract protected ImageViewMatrix getCurrentImageView();

    abstract protected ImageButton getPlayButton();

    abstract protected void chooseDisplayImage();

    abstract protected boolean isDmcViewMode();

    abstract protected int getPlayerOutputMode();

    abstract protected SystemConfig.PlayerStatus getCurrentPlayerStatus();

    /**
     * Uses findViewById, so it must run after the content view is set and before any other 360
     * method can have an effect.
     */
    protected void init360() {
        if (QCL_ABI_Helper.isSupported("x86_64")) {
            panoWidgetView = null;
        } else {
            panoWidgetView = (PhotoVRView) findViewById(R.id.pano_view);
        }
        if (panoWidgetView != null) {
            panoWidgetView.setOnPhotoVRListener(this);
        }
    }

    protected boolean isPanoWidgetViewEnable() {
        return panoWidgetView != null;
    }

    protected void setPanoWidgetViewVisibility(int visibility) {
        if (panoWidgetView != null) {
            panoWidgetView.setVisibility(visibility);
        }
    }

    protected void setPanoWidgetViewShutdown() {
        if (panoWidgetView != null)
            panoWidgetView.shutdown();
    }

    /**
     * Only acts in 360 mode, so a panorama that was never shown is not paused or resumed.
     */
    protected void onPauseRendering() {
        if (panoWidgetView != null && isIn360Mode) {
            panoWidgetView.pauseRendering();
        }
    }

    protected void onResumeRendering() {
        if (panoWidgetView != null && isIn360Mode) {
            panoWidgetView.resumeRendering();
        }
    }

    /**
     * Loads only in 360 mode. An https path is rewritten through the transfer HTTP server using
     * the session server's unique ID, or an empty ID if the session, server or ID is missing. Any
     * other path, including null, goes to loadImage unchanged.
     */
    protected void displayImage(final QCL_Session qcl_session, final FileItem photoItem, String fileImagePath) {
        if (panoWidgetView != null && isIn360Mode) {
            if (fileImagePath != null && fileImagePath.startsWith("https:")) {
                String uniqueId = "";
                if (qcl_session != null && qcl_session.getServer() != null && qcl_session.getServer().getUniqueID() != null) {
                    uniqueId = qcl_session.getServer().getUniqueID();
                }
                fileImagePath = CommonResource.getUrlFromTransferHttpServer(mActivity, fileImagePath, uniqueId);
            }
            DebugLog.log("0704~~ displayImage uri:" + fileImagePath);
            panoWidgetView.loadImage(fileImagePath);
        }
    }

    /**
     * Applies the same rewriting rules as displayImage and differs from it only in skipping the
     * debug log.
     */
    protected void displayOriginalSizeImage(final QCL_Session qcl_session, final FileItem photoItem, String fileImagePath) {
        if (panoWidgetView != null && isIn360Mode) {
            if (fileImagePath != null && fileImagePath.startsWith("https:")) {
                String uniqueId = "";
                if (qcl_session != null && qcl_session.getServer() != null && qcl_session.getServer().getUniqueID() != null) {
                    uniqueId = qcl_session.getServer().getUniqueID();
                }
                fileImagePath = CommonResource.getUrlFromTransferHttpServer(mActivity, fileImagePath, uniqueId);
            }
            panoWidgetView.loadImage(fileImagePath);
        }
    }

    /**
     * Returns true only when no cast session is connected, the view is not DMC mode, the output
     * mode is neither a network media device nor 4, the panorama is not visible, and the player
     * status is PAUSED. Every other combination returns false.
     */
    private boolean needCheckProjectionType() {
        int playerOutputMode = getPlayerOutputMode();
        if ((mCastManager != null && mCastManager.isApplicationConnected()) ||
                (isDmcViewMode())
                || CommonResource.isNetworkMediaDevice(playerOutputMode)
                || playerOutputMode == 4) {
            return false;
        } else if (isIn360Mode()) {
            return false;
        } else {
            SystemConfig.PlayerStatus status = getCurrentPlayerStatus();
            if (status.equals(SystemConfig.PlayerStatus.PAUSED)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs off the UI thread. A projection type of 0 or less is treated as unknown, so
     * ListController.getProjectionType is asked to resolve it and the value is then read back from
     * the same item. A resolved value of 1 posts to mUpdate360DisplayMenuHandler so the UI change
     * happens on the handler's thread. Any exception is printed and dropped.
     */
    protected void start360Process(final FileItem currentPhotoItem, final QCL_Session qcl_session) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int projectionType = currentPhotoItem.getProjectionType();
                    if (projectionType <= 0) {
                        String fullPathName = currentPhotoItem.getTargetPath();
                        ListController.getProjectionType(getApplicationContext(), qcl_session, fullPathName, currentPhotoItem);
                        projectionType = currentPhotoItem.getProjectionType();
                    }
                    if (projectionType == 1) {
                        mUpdate360DisplayMenuHandler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Judges 360 mode by panorama visibility, unlike the isIn360Mode field, which changes earlier.
     */
    private boolean isIn360Mode() {
        return panoWidgetView != null && panoWidgetView.getVisibility() == View.VISIBLE;
    }

    /**
     * Flips the widget between cardboard and normal mode based on its current state.
     */
    private void actionMenuCardboard() {
        if (panoWidgetView != null) {
            panoWidgetView.enableCardboardMode(!panoWidgetView.isCardboardMode());
        }
    }

    /**
     * Only carries show360ViewerRunnable, so callers remove pending callbacks before posting to
     * keep a single delayed show.
     */
    private Handler handlerShow360 = new Handler();

    /**
     * Disables the play button but keeps it visible, then swaps the flat view for the panorama and
     * rebuilds the menu so the 360 item shows its active state.
     */
    private void processEnable360UI() {
        update360PlayButton(false);
        getCurrentImageView().setVisibility(View.GONE);
        DebugLog.log("0704~~ processEnable360UI View.VISIBLE!!!!!!");
        if (panoWidgetView != null) {
            panoWidgetView.setVisibility(View.VISIBLE);
        }
        invalidateOptionsMenu();
    }

    /**
     * Enabling only sets the flag and refreshes the menu, and the view swap is left to the delayed
     * runnable. Disabling swaps the views back immediately. Every path returns true, even after an
     * exception.
     */
    protected boolean enable360(boolean isEnable) {
        try {
            if (isEnable) {
                isIn360Mode = true;
            } else {
                isIn360Mode = false;
                update360PlayButton(true);
                getCurrentImageView().setVisibility(View.VISIBLE);
                if (panoWidgetView != null) {
                    panoWidgetView.setVisibility(View.GONE);
                }
            }
            invalidateOptionsMenu();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Cancels any pending delayed show first, so turning 360 off within 200 ms of turning it on
     * cannot bring the panorama back. For example, with the flag false, enable360(true) sets it,
     * chooseDisplayImage runs, and processEnable360UI fires 200 ms later. If the widget is null,
     * chooseDisplayImage still runs but nothing is posted, because the flag stays false.
     */
    private void actionMenu360view() {
        handlerShow360.removeCallbacks(show360ViewerRunnable);
        boolean isEnable = true;
        if (panoWidgetView != null) {
            if (isIn360Mode) {
                enable360(false);
            } else {
                isEnable = enable360(true);
            }
        }
        if (isEnable) {
            chooseDisplayImage();
            if (isIn360Mode) {
                handlerShow360.postDelayed(show360ViewerRunnable, DELAY_SHOW360_TIMER);
            }
        }
    }

    private void update360PlayButton(boolean buttonEnable) {
        ImageButton mPlay = getPlayButton();
        if (mPlay == null) {
            return;
        }
        mPlay.setEnabled(buttonEnable);
        mPlay.setVisibility(View.VISIBLE);
    }

    /**
     * Created on the activity's thread, so messages from start360Process's worker thread are
     * handled there. It enters 360 mode automatically only when needCheckProjectionType agrees.
     */
    private Handler mUpdate360DisplayMenuHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (needCheckProjectionType()) {
                    boolean isEnable = enable360(true);
                    handlerShow360.removeCallbacks(show360ViewerRunnable);
                    if (isEnable) {
                        chooseDisplayImage();
                        handlerShow360.postDelayed(show360ViewerRunnable, DELAY_SHOW360_TIMER);
                        invalidateOptionsMenu();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Runnable show360ViewerRunnable = new Runnable() {
        @Override
        public void run() {
            processEnable360UI();
        }
    };

    /**
     * Rotating back to portrait or rotating later does not reload again, because firstIsPortrait
     * is already false.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Reload the VR view once on the first orientation change while in 360 mode
            if (isIn360Mode && firstIsPortrait) {
                firstIsPortrait = false;
                if (panoWidgetView != null) {
                    panoWidgetView.reloadVRView();
                }
                DebugLog.log("0704~~~!! onConfigurationChanged : reloadVRView");
                chooseDisplayImage();
                processEnable360UI();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An overload that subclasses call with the player state; it does not override the framework
     * method. The branches are checked in order: an output device or DMC view hides both items.
     * With no player, the 360 item stays visible but is disabled if the viewer setting or the
     * photo allows 360, and is hidden otherwise. In 360 mode, routing items are hidden and
     * cardboard follows device support. Otherwise the 360 item gets the inactive icon when
     * allowed.
     */
    public boolean onPrepareOptionsMenu(Menu menu, boolean isDmcView, MediaPlayerManager newDmcPlayerManager, boolean isHasPlayer, FileItem photoItem, QCL_Session session) {
        if ((mCastManager != null && mCastManager.isApplicationConnected()) || isDmcView || CommonResource.isNetworkMediaDevice(newDmcPlayerManager.getOutputMode()) || newDmcPlayerManager.getOutputMode() == AudioPlayerService.OUTPUTMODE_CHROMECAST) {
            if (menu.findItem(R.id.action_select_360) != null) {
                menu.findItem(R.id.action_select_360).setVisible(false);
            }
            if (menu.findItem(R.id.action_select_cardboard) != null) {
                menu.findItem(R.id.action_select_cardboard).setVisible(false);
            }
        } else if (!isHasPlayer) {
            if (menu.findItem(R.id.action_select_360) != null) {
                if (CommonResource.is360ViewerEnable(mActivity) || (photoItem!=null && photoItem.is360File())) {
                    menu.findItem(R.id.action_select_360).setEnabled(false);
                } else {
                    menu.findItem(R.id.action_select_360).setVisible(false);
                }
            }
            if (menu.findItem(R.id.action_select_cardboard) != null) {
                menu.findItem(R.id.action_select_cardboard).setVisible(false);
            }
        } else if (isIn360Mode) {
            int[] menuItemId = {R.id.action_media_route, R.id.action_streamingto, R.id.action_select_output_device};
            for (int i = 0; i < menuItemId.length; i++) {
                MenuItem item = menu.findItem(menuItemId[i]);
                if (item != null) {
                    item.setVisible(false);
                }
            }
            if (menu.findItem(R.id.action_select_360) != null) {
                menu.findItem(R.id.action_select_360).setIcon(R.drawable.qbu_ic_actionbar_360_active);
                menu.findItem(R.id.action_select_360).setEnabled(true);
            }
            if (panoWidgetView != null && menu.findItem(R.id.action_select_cardboard) != null) {
                menu.findItem(R.id.action_select_cardboard).setVisible(panoWidgetView.isCardboardSupported());
            }
        } else {
            if (menu.findItem(R.id.action_select_cardboard) != null) {
                menu.findItem(R.id.action_select_cardboard).setVisible(false);
            }
            if (menu.findItem(R.id.action_select_360) != null) {
                if (CommonResource.is360ViewerEnable(mActivity)) {
                    if( session!=null && session.getServer()!=null && session.getServer().isSupport(new long[]{2L}) ) {
                        menu.findItem(R.id.action_select_360).setIcon(R.drawable.qbu_ic_actionbar_360);
                        menu.findItem(R.id.action_select_360).setVisible(true);
                        menu.findItem(R.id.action_select_360).setEnabled(true);
                    }else {
                        menu.findItem(R.id.action_select_360).setVisible(false);
                    }
                } else {
                    if (photoItem!=null && photoItem.is360File()) {
                        menu.findItem(R.id.action_select_360).setIcon(R.drawable.qbu_ic_actionbar_360);
                        menu.findItem(R.id.action_select_360).setVisible(true);
                        menu.findItem(R.id.action_select_360).setEnabled(true);
                    } else {
                        menu.findItem(R.id.action_select_360).setVisible(false);
                    }
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles only the 360 and cardboard items and passes every other id to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_select_360:
                actionMenu360view();
                return true;
            case R.id.action_select_cardboard:
                actionMenuCardboard();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The PhotoVRView callbacks take no action here, and the class implements them only to satisfy
     * the listener interface.
     */
    @Override
    public void onPhotoVRClick() {
    }

    @Override
    public void onPhotoVRLoadSuccess() {
    }

    @Override
    public void onPhotoVRLoadError(final String error_message) {
    }

    @Override
    public void onPhotoVRDisplayModeChanged(int newDisplayMode) {
    }

}
