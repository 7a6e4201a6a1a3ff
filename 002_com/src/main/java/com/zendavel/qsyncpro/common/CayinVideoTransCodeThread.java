/*
 * Checks, on its own thread, whether a server can transcode and play video on the fly, and reports
 * the result through IThreadCallback.onThreadCompleted with a ResponseStatus ordinal as the code.
 * run works in a fixed order: network check, session acquisition, the transcode-information query,
 * then the video, Cayin, license and ready flags, and it stops at the first failure. Most failures
 * show an error dialog through showDialog and report only when the user clicks it, so the callback
 * can arrive long after run has returned. onThreadStart is reported first, and interrupt reports
 * onCancelled.
 */
package com.zendavel.qsyncpro.common;

import android.content.Context;
import android.content.DialogInterface;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.jsonTypeRef.get_transcode_information;
import com.zendavel.qsyncpro.nasfilelist.IThreadCallback;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import javax.annotation.Nullable;

public class CayinVideoTransCodeThread extends Thread{
    private Context mContext = null;
    /**
     * Every use is null-checked, so the thread also runs with no listener; then only its dialogs
     * have an effect.
     */
    @Nullable
    private IThreadCallback mCallback = null;
    private QCL_Server mServer = null;

    /**
     * The server is looked up by its unique ID here, on the caller's thread, rather than inside
     * run.
     */
    public CayinVideoTransCodeThread(Context context, String serverUniqueID, IThreadCallback callback){
        mContext = context;
        mCallback = callback;
        QBW_ServerController serverController = new QBW_ServerController(context);
        mServer = serverController.getServer(serverUniqueID);
    }

    public CayinVideoTransCodeThread(Context context, QCL_Server server, IThreadCallback callback){
        mContext = context;
        mCallback = callback;
        mServer = server;
    }

    /**
     * Receivers get these as ordinals, so reordering the constants changes the codes they see:
     * SESSION_INVALID is 0, FW_NOT_SUPPORT 1, TRANSCODE_NOT_READY 5 and TRANSCODE_READY 6.
     */
    public enum ResponseStatus{
        SESSION_INVALID,
        FW_NOT_SUPPORT,
        VIDEO_DISABLED,
        CAYIN_DISABLED,
        CAYIN_LICENSE_INVALID,
        TRANSCODE_NOT_READY,
        TRANSCODE_READY
    }

    @Override
    public void run() {
        super.run();
        // Starts as TRANSCODE_NOT_READY and changes only on full success, so an exception before
        // that is reported as code 5.
        ResponseStatus status = ResponseStatus.TRANSCODE_NOT_READY;
        try {
            if(mCallback != null) mCallback.onThreadStart();
            // 1. network is available or not
            if(!QCL_NetworkCheck.networkIsAvailable(mContext)){
                // The callback fires from the dialog's click listener, so the result waits until
                // the user dismisses the error.
                this.showDialog(ResponseStatus.SESSION_INVALID, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if(mCallback != null) mCallback.onThreadCompleted(null, ResponseStatus.SESSION_INVALID.ordinal(), 0);
                    }
                });
                return;
            }
            get_transcode_information transcodeInformation = null;
            try {
                // 2. login complete
                QBU_DialogManagerV2.showTransparentDialogBackground(mContext, true, true, "");
                QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(mServer, new QBW_CommandResultController());
                // A null session and an empty sid both count as a failed login and are reported as
                // SESSION_INVALID (0).
                if(session==null || session.getSid().isEmpty()){
                    this.showDialog(ResponseStatus.SESSION_INVALID, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(mCallback != null) mCallback.onThreadCompleted(null, ResponseStatus.SESSION_INVALID.ordinal(), 0);
                        }
                    });
                    return;
                }
                // 3. server supports Cayin transcoding or not
                transcodeInformation = ListController.getCayinTranscode(session, mContext, 30, new QBW_CommandResultController());
                if(transcodeInformation == null){
                    if(mCallback != null) mCallback.onThreadCompleted(null, ResponseStatus.FW_NOT_SUPPORT.ordinal(), 0);
                    return;
                }
            } catch(Exception e) {
                DebugLog.log(e);
                // status is still TRANSCODE_NOT_READY here, so a login or query that throws is
                // reported as code 5 rather than SESSION_INVALID.
                if(mCallback != null) mCallback.onThreadCompleted(null, status.ordinal(), 0);
                return;
            } finally{
                QBU_DialogManagerV2.closeTransparentDialogBackground();
            }
            // Cleared by any failing flag check; each of those checks has already arranged its own
            // report through a dialog, so only success is reported below.
            boolean returnValue = true;
            // 4. video station enable or not
            if(transcodeInformation.video_enable != 1){
                this.showDialog(ResponseStatus.VIDEO_DISABLED, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if(mCallback != null) mCallback.onThreadCompleted(null, ResponseStatus.VIDEO_DISABLED.ordinal(), 0);
                    }
                });
                returnValue = false;
            } else{
                // 5. cayin enable or not
                if(transcodeInformation.cayin_enable != 1){
                    this.showDialog(ResponseStatus.CAYIN_DISABLED, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            if(mCallback != null) mCallback.onThreadCompleted(null, ResponseStatus.CAYIN_DISABLED.ordinal(), 0);
                        }
                    });
                    returnValue = false;
                } else{
                    // 6. cayin license enable or not
                    if(transcodeInformation.cayin_license != 1){
                        this.showDialog(ResponseStatus.CAYIN_LICENSE_INVALID, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                if(mCallback != null) mCallback.onThreadCompleted(null, ResponseStatus.CAYIN_LICENSE_INVALID.ordinal(), 0);
                            }
                        });
                        returnValue = false;
                    } else{
                        // 7. transcode ready or not
                        if(transcodeInformation.transcode_ready != 1){
                            this.showDialog(ResponseStatus.TRANSCODE_NOT_READY, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    if(mCallback != null) mCallback.onThreadCompleted(null, ResponseStatus.TRANSCODE_NOT_READY.ordinal(), 0);
                                }
                            });
                            returnValue = false;
                        }
                    }
                }
            }
            if(returnValue){
                // Success is reported directly, with no dialog.
                status = ResponseStatus.TRANSCODE_READY;
                if(mCallback != null) mCallback.onThreadCompleted(null, status.ordinal(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // TRANSCODE_READY was already reported; any other status has not been.
            if(mCallback != null && status != ResponseStatus.TRANSCODE_READY) mCallback.onThreadCompleted(null, status.ordinal(), 0);
        }
    }

    @Override
    public void interrupt() {
        super.interrupt();
        // Cancellation is reported right after the interrupt flag is set, whatever step run is at;
        // a dialog left open can still report a result later.
        if(mCallback != null) mCallback.onCancelled();
    }

    /**
     * The four flag failures share one message. A status with no case here, such as
     * FW_NOT_SUPPORT, gets a null message, so no dialog appears and the listener, with the
     * callback it carries, never runs.
     */
    private void showDialog(ResponseStatus status, DialogInterface.OnClickListener listener){
        String message = "";
        switch (status){
            case SESSION_INVALID:
                message = mContext.getString(R.string.connection_failed);
                break;
            case VIDEO_DISABLED:
                message = mContext.getString(R.string.transcoding_and_playing_video_on_the_fly_requires_video_station);
                break;
            case CAYIN_DISABLED:
                message = mContext.getString(R.string.transcoding_and_playing_video_on_the_fly_requires_video_station);
                break;
            case CAYIN_LICENSE_INVALID:
                message = mContext.getString(R.string.transcoding_and_playing_video_on_the_fly_requires_video_station);
                break;
            case TRANSCODE_NOT_READY:
                message = mContext.getString(R.string.transcoding_and_playing_video_on_the_fly_requires_video_station);
                break;
            default:
                message = null;
                break;
        }
        if(message != null) {
            QBU_DialogManagerV2.showAlertDialog3(mContext, mContext.getString(R.string.error), message, 0, false, listener, null, null, true, false);
        }
    }
}
