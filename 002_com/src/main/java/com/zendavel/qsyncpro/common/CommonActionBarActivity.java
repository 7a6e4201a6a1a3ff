/*
 * Base toolbar activity that holds the selected server and references to the player, multi-zone,
 * cast and transfer managers for subclasses. initMainFrameControl takes the server from the
 * launching intent's "server" extra and passes it to TransferManager.initialize, so
 * mTransferManager is set only after that call. The two progress-dialog methods share one tracked
 * dialog in mDialog and change it on the UI thread, so they can be called from worker threads, and
 * either can dismiss a dialog shown by the other.
 */
package com.zendavel.qsyncpro.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.mediaplayer.MediaPlayerManager;
import com.zendavel.qsyncpro.multizone.MultiZoneManager;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.datastruct.QCL_Server;

public class CommonActionBarActivity extends QBU_Toolbar implements IServer {
    protected QCL_Server SelServer = null;
    protected MediaPlayerManager mAudioPlayerManager = null;
    protected MediaPlayerManager mVideoPlayerManager = null;
    protected MediaPlayerManager mPhotoPlayerManager = null;
    protected MultiZoneManager mMultiZoneManager = null;
    protected ChromeCastManager mCastManager;
    /**
     * Lets the Runnables below reach the activity; it is null-checked before any dialog work.
     */
    protected Activity mActivity = this;
    private Dialog mDialog = null;
    protected TransferManager mTransferManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getIdMainContentLayout() {
        return 0;
    }

    @Override
    protected boolean processBackPressed() {
        return false;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        Intent it = getIntent();
        // Without a "server" extra, SelServer stays null, and that null is what
        // TransferManager.initialize receives.
        if(it != null)SelServer = it.getParcelableExtra("server");
        mTransferManager = TransferManager.initialize(mActivity,SelServer);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up button closes this activity; every other item goes to the
            // superclass.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setServer(QCL_Server server){
        SelServer = server;
    }

    @Override
    public QCL_Server getServer(){
        return SelServer;
    }

    public void showProgressDialog(final boolean isShow, final boolean cancelableByTouchOutside, final boolean cancelableByKeyBack, final DialogInterface.OnDismissListener listener){
        if(mActivity == null) return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A destroyed activity can no longer host a window, so the request is dropped
                // instead of showing or dismissing a dialog.
                if(mActivity!=null && !mActivity.isDestroyed()) {
                    if (isShow) {
                        // A tracked dialog, showing or not, is dismissed before a new one is
                        // created, so mDialog tracks at most one.
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        if (mDialog == null) {
                            mDialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, cancelableByTouchOutside, cancelableByKeyBack,"");
                            // The dismiss listener also runs when either method later dismisses
                            // this dialog to replace or hide it, not only when the user cancels
                            // it.
                            mDialog.setOnDismissListener(listener);
                        }
                    } else {
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                    }
                }
            }
        });
    }

    /**
     * Like showProgressDialog, but it attaches a cancel listener. That listener runs only when the
     * user cancels by touch or by the back key, as the two flags allow, and not when the code
     * dismisses the dialog.
     */
    public void showProgressDialogOnCancel(final boolean isShow, final boolean cancelableByTouchOutside, final boolean cancelableByKeyBack, final DialogInterface.OnCancelListener listener){
        if(mActivity == null) return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mActivity!=null && !mActivity.isDestroyed()) {
                    if (isShow) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        if (mDialog == null) {
                            mDialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, cancelableByTouchOutside, cancelableByKeyBack,"");
                            mDialog.setOnCancelListener(listener);
                        }
                    } else {
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                    }
                }
            }
        });
    }
}
