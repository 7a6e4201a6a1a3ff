/*
 * Asks the user, on the UI thread, whether to move every unfinished download to a new folder, and
 * only while the transfer service reports active download work. Yes starts a background thread
 * that reports start, tells the service to change the path of its incomplete download tasks, then
 * reports completion. No reports cancellation. When the service is null or has no download work,
 * no dialog is shown and the listener is never called, so callers must not wait on a callback in
 * that case.
 */
package com.zendavel.qsyncpro.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.transferstatus.TransferService;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.debugtools.DebugLog;

public class  AlertDialogProcess
{
    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException. The
     * listener may be null; every callback is guarded, and downloadContinue is passed unchanged to
     * the service.
     */
    public static void changeAllIncompletedTaskDownloadPath(final Context context, final String downloadFolderPath, final QCL_Server server, final TransferService transferService, final ItemProcessListenerInterface listener, final boolean downloadContinue)
    {
        ((Activity)context).runOnUiThread(new Runnable(){
            @Override
            public void run()
            {
                // This check runs on the UI thread at the moment the runnable executes, not when
                // the method was called, so the service state may have changed in between.
                if( transferService != null && transferService.isWorking(TransferStatusDefineValue.TypeCode.TYPE_DOWNLOAD) )
                {
                    String  message = context.getString(R.string.download_status_has_download_task_message);

                    // A folder the app cannot write to does not block the choice; it only adds a
                    // note to the message, and Yes still applies the new path.
                    if( QCL_StorageHelper.canWrite(downloadFolderPath) == false )
                    {
                        message += " (" + context.getString(R.string.note_download_folder_path_does_not_have_write_permission) + ")";
                    }

                    // Because the dialog is not cancelable, back or an outside tap cannot close
                    // it, so the listener always gets either the Yes path or
                    // onProcessingCancelled.
                    new AlertDialog.Builder(context).setCancelable(false)
                        .setTitle(R.string.warning)
                        .setMessage(message)
                        .setPositiveButton(context.getString(R.string.str_yes),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                    try
                                    {
                                        (new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if( listener != null ) {
                                                    listener.onProcessingStarted();
                                                }
                                                if( transferService != null ) {
                                                    transferService.changeAllIncompletedTaskDownloadPath(TransferStatusDefineValue.TypeCode.TYPE_DOWNLOAD, downloadFolderPath, downloadContinue);
                                                }
                                                if( listener != null ) {
                                                    listener.onProcessingComplete();
                                                }
                                            }
                                        })).start();
                                    }
                                    catch(Exception e)
                                    {
                                        // This catch covers only creating and starting the thread;
                                        // an exception thrown inside run() happens on the worker
                                        // thread and does not reach here.
                                        DebugLog.log(e);
                                        if( listener != null )  listener.onProcessingFailed(new FailedReason(FailedReason.FailedType.UNKNOWN, e));
                                    }
                                }
                            })
                        .setNegativeButton(context.getResources().getString(R.string.str_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if( listener != null )  listener.onProcessingCancelled();
                            }
                        })
                        .create()
                        .show();
                }
            }
        });
    }
}
