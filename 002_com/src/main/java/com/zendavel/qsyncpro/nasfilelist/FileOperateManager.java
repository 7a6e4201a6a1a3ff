/*
 * Shares or emails files through Android's send chooser, both local files and files from a NAS
 * session. For a remote item it looks in the local download folder under the server's name and
 * shares the copy it finds there, or starts a download through FileDetailDownloadFile when there
 * is none. One shared instance holds the MIME table, which is parsed once from R.xml.mimetypes
 * when the instance is built. Each share method uses that table to set the intent's content type
 * from the file name.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.filedetail.FileDetailDownloadFile;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;

import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

public final class FileOperateManager {

    /**
     * Lazily created singleton; the Context passed to the first getInstance call is the only one
     * used to load the MIME table, and later contexts are ignored.
     */
    private static FileOperateManager ourInstance = null;
    private MimeTypes mMimeTypes;

    /**
     * Builds the instance on the first call only, so a MIME file that fails to parse surfaces here
     * as a RuntimeException.
     */
    public static FileOperateManager getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new FileOperateManager(context);
        }
        return ourInstance;
    }

    private FileOperateManager(Context context) {
        getMimeTypes(context);
    }

    /**
     * Fills mMimeTypes from the bundled XML resource; parse and I/O errors are logged and rethrown
     * unchecked, so the manager never exists without a table.
     */
    private void getMimeTypes(Context context) {
        // Reading mime types file
        final MimeTypeParser mtp = new MimeTypeParser();
        final XmlResourceParser in = context.getResources().getXml(R.xml.mimetypes);
        try {
            mMimeTypes = mtp.fromXmlResource(in);
        } catch (XmlPullParserException e) {
            Log.e("", "PreselectedChannelsActivity: XmlPullParserException", e);
            throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
        } catch (IOException e) {
            Log.e("", "PreselectedChannelsActivity: IOException", e);
            throw new RuntimeException("PreselectedChannelsActivity: IOException");
        }
    }

    /**
     * Quietly does nothing if the session, privilege string or item is null; otherwise shares the
     * local copy or fetches it first.
     */
    public void RemoteShareNow(Activity activity, String mPrivilege, FileItem fileItem, QCL_Session session){
        if(session == null || mPrivilege == null || fileItem == null)
            return;
        String strFileName = fileItem.getName();
        String localPath= SystemConfig.getDownloadPath(activity);
        // Expected local copy is download path + server name + "/" + file name, e.g. "/dl/" +
        // "nas1" + "/" + "a.jpg" gives "/dl/nas1/a.jpg".
        QCL_File file = new QCL_File(activity, localPath+session.getServerName() +"/"+strFileName);
        if(file.exists()){
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The intent is passed along so QCL_Uri can prepare the URI for that intent before it
            // goes out as EXTRA_STREAM.
            Uri uri = QCL_Uri.parse("file://" + file.getAbsolutePath(),activity,intent);
            intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            intent.setType(mMimeTypes.getMimeType(strFileName));
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.str_share_now)));
        }else{
            // No local copy yet, so a download is started with code 17 instead of sharing; nothing
            // is shared in this call.
            new FileDetailDownloadFile(activity).startDownloadFile(session,fileItem, 17);
        }
        return;
    }


    /**
     * Shows a toast for a missing file or a missing receiving app, skips directories, and only
     * logs any other exception.
     */
    public void LocalShareNow(Context context, File file){
        try {
            if (file == null || !file.exists()) {
                Toast.makeText(context, R.string.send_not_available, Toast.LENGTH_SHORT).show();
            } else if(file.isDirectory()){
                // Directories are not shared
            } else {
                // The file itself is shared through a URI that other apps can read.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType(mMimeTypes.getMimeType(file.getName()));
                intent.putExtra(android.content.Intent.EXTRA_STREAM, QCL_Uri.fromFile(file,context,intent));
                context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.str_share_now)));
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.send_not_available, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Same local lookup as RemoteShareNow, but sends the file as an email attachment, and only for
     * files under 20,000,000 bytes.
     */
    public void RemoteShareFile(Activity activity, FileItem fileItem, QCL_Session session){
        String strFileName = fileItem.getName();
        String localPath=  SystemConfig.getDownloadPath(activity);
        QCL_File file = new QCL_File(activity,localPath+session.getServerName() +"/"+strFileName);
        if(file.exists()){
            // The limit is strict: a 19,999,999-byte file is sent, while a 20,000,000-byte or
            // 25,000,000-byte file only shows the over20m toast.
            if(file.length() < 20000000) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.putExtra(android.content.Intent.EXTRA_TEXT, activity.getString(R.string.share_Title) + " - " + strFileName);
                send.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.share_Title) + " - " + strFileName);
                Uri uri = QCL_Uri.parse("file://" + file.getAbsolutePath(),activity,send);
                send.putExtra(Intent.EXTRA_STREAM, uri);
                // "message/rfc822" narrows the chooser to email-style apps rather than the file's
                // own MIME type.
                send.setType("message/rfc822");
                activity.startActivity(Intent.createChooser(send, activity.getString(R.string.str_choose_email_client)));
            }else{
                Toast.makeText(activity, R.string.over20m, Toast.LENGTH_LONG).show();
            }
        }else{
            // With no local copy, the size the server reported is checked, so an oversized file is
            // never downloaded; smaller ones are fetched with code 2.
            if(Long.valueOf(fileItem.getSize()) < 20000000) {
                new FileDetailDownloadFile(activity).startDownloadFile(session, fileItem, 2);
            }else{
                Toast.makeText(activity, R.string.over20m, Toast.LENGTH_LONG).show();
            }
        }
        return;
    }

    /**
     * Shares an existing local file with its own MIME type, subject and text; a missing file or
     * one that is too large stops here with a toast.
     */
    public void LocalShareFile(Context context, File file){
        if(!file.exists()){
            Toast.makeText(context,R.string.error_file_does_not_exists,Toast.LENGTH_SHORT).show();
            return;
        }
        // Here only sizes above 20,000,000 are rejected, so a file of exactly 20,000,000 bytes
        // passes, unlike in RemoteShareFile.
        if(file.length() > 20000000) {
            Toast.makeText(context, R.string.over20m, Toast.LENGTH_SHORT).show();
            return;
        }

        String strFileName = file.getName();
        Intent send = new Intent();
        send.setAction(Intent.ACTION_SEND);
        send.setType(mMimeTypes.getMimeType(strFileName));
        send.putExtra(android.content.Intent.EXTRA_TEXT, context.getString(R.string.share_Title) + " - " + strFileName);
        send.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.share_Title) + " - " + strFileName);
        send.putExtra(Intent.EXTRA_STREAM, QCL_Uri.fromFile(file,context,send));
        Intent chooserIntent = Intent.createChooser(send, context.getString(R.string.menu_send));

        try{
            // Only the launch is guarded: with no app able to take the intent, the
            // send_not_available toast is shown instead of a crash.
            context.startActivity(chooserIntent);
        }catch(ActivityNotFoundException e){
            Toast.makeText(context,R.string.send_not_available,Toast.LENGTH_SHORT).show();
        }
    }
}
