/*
 * Builds the background-task notification view and the text shown in it. createRemoteView puts a
 * fixed title from resources, a caller-supplied message and an icon into a RemoteViews layout. The
 * two getTransferStatusMessageString overloads produce such a message from download, upload and
 * auto-upload counts, either as done/total pairs or as totals alone.
 */
package com.lanmetro.base.ui.widget.notification;

import android.content.Context;
import android.util.Log;
import android.widget.RemoteViews;

import com.lanmetro.base.ui.R;

public class QBU_RemoteView_TransferStatus {

    /**
     * Returns null only when the RemoteViews constructor throws; a later failure is logged and the
     * partly filled view is still returned.
     */
    public static RemoteViews createRemoteView(Context context, String Message, int qIconRes) {
        RemoteViews remoteView = null;
        try {
            //document view
            remoteView = new RemoteViews(context.getPackageName(), R.layout.qbu_notification_base_transfer_status_summary);
            //set title and transfer status msg
            remoteView.setTextViewText(R.id.qbu_base_notification_transferStatus_textView_Title, context.getString(R.string.qbu_background_task));
            remoteView.setTextViewText(R.id.qbu_base_notification_transferStatus_textView_Message, Message);
            //set Qnap icon
            remoteView.setImageViewResource(R.id.qbu_base_notification_transferStatus_imageView_Qicon, qIconRes);
        }catch (Exception e){
            Log.e("QBU_TransferStatusView","Create Fail, Exception :"+e);
        }
        return  remoteView;
    }


    /**
     * Adds one section per category in the order download, upload, auto-upload, each as label,
     * comma resource, a space and done/total. A category is left out when its total is 0 or less
     * or its done count is negative. With totals 5, 0, 2 and done 3, 0, 0 the result is the
     * download label with " 3/5", then ",  ", then the auto-upload label with " 0/2". When every
     * total is 0 the result is an empty string.
     */
    public static String getTransferStatusMessageString (Context context, int totalDownload, int doneDownload, int totalUpload, int doneUpload, int totalAutoUpload, int doneAutoUpload ){
        String message = "";
        if(totalDownload>0 && doneDownload>=0){
            String Download= "";
            Download = context.getResources().getString(R.string.download)+ context.getResources().getString(R.string.comma)+" "+doneDownload+"/"+totalDownload;
            message = message+Download;
        }

        if(totalUpload>0 && doneUpload>=0){
            String Upload ="";
            Upload = context.getResources().getString(R.string.upload)+ context.getResources().getString(R.string.comma)+" "+doneUpload+"/"+totalUpload;
            // The comma-and-two-spaces separator is added only after an earlier section, so the
            // result never starts with it.
            if (!message.equals(""))
                message = message +",  ";
            message = message+Upload;
        }

        if(totalAutoUpload>0 && doneAutoUpload>=0){
            String AutoUpload="";
            AutoUpload = context.getResources().getString(R.string.auto_upload)+ context.getResources().getString(R.string.comma)+" "+doneAutoUpload+"/"+totalAutoUpload;
            if (!message.equals(""))
                message = message +",  ";
            message = message+AutoUpload;
        }
        return message;
    }

    /**
     * Same layout as the done/total overload, but each section shows only the total. Totals 4, 0,
     * 0 give the download label, the comma resource and " 4"; any total of 0 or less drops that
     * section.
     */
    public static String getTransferStatusMessageString (Context context, int totalDownload, int totalUpload, int totalAutoUpload ){
        String message = "";
        if(totalDownload>0){
            String Download= "";
            Download = context.getResources().getString(R.string.download)+ context.getResources().getString(R.string.comma)+" "+totalDownload;
            message = message+Download;
        }

        if(totalUpload>0 ){
            String Upload ="";
            Upload = context.getResources().getString(R.string.upload)+context.getResources().getString(R.string.comma)+" "+totalUpload;
            if (!message.equals(""))
                message = message +",  ";
            message = message+Upload;
        }

        if(totalAutoUpload>0){
            String AutoUpload="";
            AutoUpload = context.getResources().getString(R.string.auto_upload)+ context.getResources().getString(R.string.comma)+" "+totalAutoUpload;
            if (!message.equals(""))
                message = message +",  ";
            message = message+AutoUpload;
        }
        return message;
    }

}
