package com.zendavel.qsyncpro.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.Toast;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.nasfilelist.TeamFolderManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue;
import com.zendavel.qsyncpro.transferstatus.TransferTaskParam;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class CommonResource {
    public static HashMap<String, String> AUDIO_TYPE_LIST= new HashMap();
    public static HashMap<String, String> VIDEO_TYPE_LIST=new HashMap();

    private static Context mContext;
    private static Uri shareDataUri;
    private static ArrayList<Uri> shareDataUris;
    private static String intentType;

    public interface IProgressCallback {
        void onProgress(int precent);
    }

    /**
     * Slashes in the folder path become dashes so the name is flat, e.g. server "nas", folder
     * "/Public/a", file "x.jpg" gives "nas-Public-a-x.jpg".
     */
    private static String getCachePhotoThumbName(QCL_Session session, FileItem fileItem){
        String folderPath = getCurrentFolderPath().replace("/", "-");
        return session.getServerName() + folderPath + "-" + fileItem.getName();
    }

    public static boolean checkFileSupportStreaming(FileItem fileItem){
        boolean ret = false;
        // The extension is lowercased before lookup, so keys in both type lists must be lowercase.
        String fileType = fileItem.getExtension().toLowerCase();
        if(AUDIO_TYPE_LIST.get(fileType)!= null || VIDEO_TYPE_LIST.get(fileType) != null)
            ret = true;
        return ret;
    }
    /**
     * Quality 2 uses the original HTTP path, 3 uses real-time transcoding when the item supports
     * it, and any other value asks for an offline transcoded file. An empty result always falls
     * back to the plain HTTP path.
     */
    public static String getTranscodingFilePath(FileItem fileItem, int videoQuality){
        String transcodingFileUrl = "";
        String httpPath = fileItem.getHttpPath();

        if(videoQuality == 2){
            transcodingFileUrl = httpPath;
        }else if(videoQuality == 3) {
            if(fileItem.getSupportRealTimeTranscoding().equals("1")) {
                transcodingFileUrl = getRealTimeTranscodingPath(fileItem);
            }
        }else{
            transcodingFileUrl = getOfflineTranscodedPath(fileItem, videoQuality);
        }

        if(transcodingFileUrl.equals("")){
            transcodingFileUrl = fileItem.getHttpPath();
        }

        // The logged label comes from the global SystemConfig.VIDEO_QUALITY_RULE, not from the
        // videoQuality argument.
        String transcodeQualityRule = "";
        if(SystemConfig.VIDEO_QUALITY_RULE == 0){
            transcodeQualityRule = "360P";
        }else if(SystemConfig.VIDEO_QUALITY_RULE == 1){
            transcodeQualityRule = "720P";
        }else if(SystemConfig.VIDEO_QUALITY_RULE == 2){
            transcodeQualityRule = "Original";
        }else if(SystemConfig.VIDEO_QUALITY_RULE == 3){
            transcodeQualityRule = "Real time";
        }


        String log_data = "Video quality: " + transcodeQualityRule + " path: " + transcodingFileUrl;
        DebugLog.log(log_data);
        ConfigDebugToast.show(mContext, log_data, 1);

        return transcodingFileUrl;

    }
    /**
     * Only quality 0 with the 360P flag "1" or quality 1 with the 720P flag "1" yields a URL, e.g.
     * path + "&format=mp4_360"; otherwise, or on any exception, it returns "" and the caller falls
     * back.
     */
    private static String getOfflineTranscodedPath(FileItem fileItem, int transcodingQuality){
        String transcodingFileUrl = "";
        String httpPath = "";

        try {
            httpPath = fileItem.getHttpPath();
            if ((transcodingQuality == 0) && fileItem.getVideoTranscoded360P().equals("1")) {
                transcodingFileUrl = httpPath + "&format=mp4_360";
            } else if ((transcodingQuality == 1) && fileItem.getVideoTranscoded720P().equals("1")) {
                transcodingFileUrl = httpPath + "&format=mp4_720";
            }
        }catch (Exception e){
                DebugLog.log(e);
        }
        return transcodingFileUrl;
    }
    private static String getRealTimeTranscodingPath(FileItem fileItem){
        String transcodingFileUrl = "";
        String httpPath = fileItem.getHttpPath();
        if(fileItem.getSupportRealTimeTranscoding().equals("1")) {
            transcodingFileUrl = httpPath + "&rrt=1";
        }
        return transcodingFileUrl;
    }

    /**
     * Single and multiple shared URIs are stored separately, but both overloads overwrite the same
     * intentType.
     */
    public static void putSharingData(Uri uri, String type){
        shareDataUri = uri;
        intentType = type;
    }

    public static void putSharingData(ArrayList<Uri> uris, String type){
        shareDataUris = uris;
        intentType = type;
    }

    public static Uri getSharingUri(){
        return shareDataUri;
    }

    public static ArrayList<Uri> getSharingUris(){
        return shareDataUris;
    }

    public static String getIntentType(){
        return intentType;
    }

    public static String getFileNameByUri(Uri uri, ContentResolver resolver){
        return getFileNameAndSizeByUri(uri, resolver, null);
    }
    /**
     * When size is not null, its first element receives the provider's SIZE column for content
     * URIs; the returned name always passes through getBaseFileName.
     */
    public static String getFileNameAndSizeByUri(Uri uri, ContentResolver resolver, long[] size){
        String result = "unknown";
        if(uri != null && resolver != null){
            Cursor cursor = null;
            try{
                if (uri.getScheme() != null && uri.getScheme().toString().compareTo("content")==0){
                    try {
                        cursor = resolver.query(uri, null, null, null, null);
                        if(cursor!=null && cursor.moveToFirst()) {

                            int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                            result = Uri.parse(cursor.getString(index)).getLastPathSegment().toString();
                            if (index >= 0)
                                result = cursor.getString(index);
                            if(size != null){
                                size[0] = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }finally {
                        if(cursor != null)
                            cursor.close();
                    }
                }else if (uri.getScheme().compareTo("file")==0){
                    result = uri.getLastPathSegment().toString();
                }else{
                    // URIs that are neither content nor file get a name like "unknown_<last
                    // segment>_yyyy-MM-dd HH-mm-ss"; slashes and colons are replaced so the stamp
                    // can sit in a file name.
                    Date currentTime = new Date(System.currentTimeMillis());
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    String currentTimeStr = formatter.format(currentTime);
                    currentTimeStr = currentTimeStr.replace("/","-");
                    currentTimeStr = currentTimeStr.replace(":","-");
                    result = "unknown_" + uri.getLastPathSegment().toString()+"_"+currentTimeStr;
                }
            }catch (Exception e){
                String exceptionMsg = "Exception: " + e.toString();
                DebugLog.log(exceptionMsg);
            }
        }
        return getBaseFileName(result);
    }

    /**
     * Only the last path element is kept, so a display name like "../x.txt" becomes "x.txt"; null,
     * empty, "." and ".." all become "unknown".
     */
    private static String getBaseFileName(String name){
        if(name == null)
            return "unknown";
        String baseName = new File(name).getName();
        if(baseName.isEmpty() || baseName.equals(".") || baseName.equals(".."))
            return "unknown";
        return baseName;
    }

    public static String getFilePathFromContentUri(Uri uri, ContentResolver resolver){
        String result = "";
        Cursor cursor = null;
        String[] projection = new String[]{MediaStore.Images.Media.DATA};
        String uriStr = uri.toString();
        // Permission URIs are resolved through QCL_Uri; other URIs are looked up through the
        // MediaStore DATA column, and "" is returned when no row comes back.
        if(QCL_Uri.isPermissionUri(uri)){
            QCL_Uri qclUri= QCL_Uri.parse(uriStr,mContext,null);
            result = QCL_Uri.getPath(qclUri);
        }else{
            try{
                cursor = resolver.query(uri, projection, null, null, null);
                if(cursor!=null && cursor.moveToFirst()) {

                    int column_index = cursor.getColumnIndex(projection[0]);
                    result = cursor.getString(column_index);
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if(cursor != null)
                    cursor.close();
            }
        }

        return result;
    }

    public static void saveFileToDownloadFolder(Context context, Uri uri, ContentResolver resolver){
        String filename = CommonResource.getFileNameByUri(uri, resolver);
        QCL_File downloadFilePath = new QCL_File(context, SystemConfig.getDownloadPath(context), filename);
        saveFileToFolder(context, uri,resolver, downloadFilePath, 0, null, null);
    }

    public static void saveFilesToDownloadFolder(Context context, ArrayList<Uri> uriList, ContentResolver resolver){
        for(int i=0;i<uriList.size();i++){
            saveFileToDownloadFolder(context, uriList.get(i), resolver);
        }
    }

    public static void saveFileToFolder(Context context, Uri uri, ContentResolver resolver, QCL_File filePath, long fileSize, SyncUtils.BreakFlag breakFlag, IProgressCallback progress) {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        if (uri == null || uri.equals("") || resolver == null) {
            DebugLog.log("Save file to download folder failed");
            return;
        }
        try {
            bis = new BufferedInputStream(resolver.openInputStream(uri));
            bos = new BufferedOutputStream(new FileOutputStream(filePath));
            byte[] b = new byte[1024];
            long sendDataLen = 0;
            int readLen;
            // Without a break flag the copy runs to the end of the stream
            while ((breakFlag == null || !breakFlag.isBreakFlag()) && (readLen = bis.read(b)) != -1) {
                bos.write(b, 0, readLen);
                sendDataLen += readLen;
                long currentTime = System.currentTimeMillis();
                // The timestamp is static and shared by every copy, so progress is reported at
                // most once per 100 ms across all calls, not per file.
                if ((currentTime - mPrevTransferStatusUpdate) > 100) {
                    mPrevTransferStatusUpdate = currentTime;
                    // For example, 524288 bytes copied of a 2097152-byte file gives 25; the value
                    // is capped at 100 when more arrives than fileSize announced.
                    int precent = (int) Math.round((double) sendDataLen / fileSize * 100.0);
                    if (precent > 100)
                        precent = 100;
                    if (progress != null)
                        progress.onProgress(precent);
                }

            }
        } catch (FileNotFoundException e) {
            DebugLog.log(e);
        } catch (IOException ex) {
            DebugLog.log(ex);
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }

            } catch (IOException e) {

            }
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
            }
        }

    }

    static private long mPrevTransferStatusUpdate;

    public static void saveFileToNas(String targetPath, Uri uri, ContentResolver resolver, QCL_Session session){
        OutputStream outputStream = null;
        BufferedInputStream bis = null;

        if(uri == null || uri.equals("") || resolver == null) {
            DebugLog.log("Save file to Nas failed");
            return;
        }
        try {
            bis = new BufferedInputStream(resolver.openInputStream(uri));
            String filename = getFileNameByUri(uri, resolver);
            // The stream is first copied into the external cache directory under its base name;
            // that cached file is what gets queued for upload.
            File file = new File(mContext.getExternalCacheDir(), filename);
            outputStream = new BufferedOutputStream( new FileOutputStream(file) );
            byte[] b = new byte[1024];
            int readLen;
            while ( (readLen = bis.read( b )) !=-1  ) {
                outputStream.write(b, 0, readLen);
            }
            String destinationFolder = null;
            QCL_Server qclServer = session.getServer();
            // Without a server the cached copy is still written but no upload is queued.
            if(qclServer != null) {
                String displayPath = null;
                destinationFolder = SyncUtils.formatDir(targetPath);
                displayPath= TeamFolderManager.getInstance().getAcceptTeamFolderPathToDisplayPath(mContext,qclServer.getUniqueID(), false,destinationFolder);

                FileItem srcItem = SyncUtils.genBasicFileItem(mContext, null, false, destinationFolder, file.getPath(), displayPath);
                // The item is marked with transfer status 1 before it is handed to the transfer
                // manager.
                srcItem.setTransferStatus(1);


                TransferManager.getInstance().addTransferItem(TransferStatusDefineValue.TypeCode.TYPE_UPLOAD, new TransferTaskParam("saveFileToNas", TransferStatusDefineValue.ActionTodo.UPLOAD, qclServer, srcItem, srcItem.getTargetPath(), TransferTaskParam.SyncType.NOT_SYNC));
            }else{
                DebugLog.log("QCL_Session == nullSave file failed");
            }



        } catch (FileNotFoundException e) {
            DebugLog.log(e);
        } catch (IOException ex) {
            DebugLog.log(ex);
        } finally {

            try {
                if(bis != null) bis.close();
            } catch (IOException e) {
            }
            try {
                if(outputStream != null) outputStream.close();
            } catch (IOException e) {
            }

        }







    }

    public static void saveFilesToNas(String targetPath, ArrayList<Uri> uriList, ContentResolver resolver, QCL_Session session){
        for(int i=0;i<uriList.size();i++){
            saveFileToNas(targetPath, uriList.get(i), resolver, session);
        }
    }

    public static boolean checkDownloadFolderAvailable(Context context){
        try {
            File downloadPath = new File(SystemConfig.getDownloadPath(context));
            // A missing download folder shows a toast and returns false; any exception also
            // returns false.
            if (!downloadPath.exists()){
                Toast.makeText(context, context.getString(R.string.str_no_available_storage), Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }catch (Exception e){
            DebugLog.log(e);
        }
        return false;
    }

    public static boolean isFileSizeOverLimitation(final Context context, final FileItem fileItem){
        if(context == null || fileItem == null)
            return false;
       boolean isFileSizeOverLimitation = false;
       if (!isFolderType(fileItem.getType())) {
           long fileSize = Long.parseLong(fileItem.getSize());
           // 2147483648 is 2^31 bytes (2 GiB); smaller files skip the write test entirely. A
           // non-numeric size throws NumberFormatException to the caller.
           if(fileSize < 2147483648L)
                   return false;
           String filename = SystemConfig.getDownloadPath(context) + "fileSizeOverLimitation";
           // A test file of the full size is written; if that fails, the storage cannot hold the file
           try{
               RandomAccessFile testFile = new RandomAccessFile(filename,"rws");
               // Seeking to the last byte and writing one byte makes the file exactly fileSize
               // bytes long, so the storage has to accept the full length.
               testFile.seek(fileSize-1);
               testFile.writeByte((byte)255);
               testFile.close();
           }catch (java.io.FileNotFoundException e) {
               e.printStackTrace();
               isFileSizeOverLimitation = true;
           }catch(IllegalArgumentException e){
               e.printStackTrace();
               isFileSizeOverLimitation = true;
           }catch (java.io.IOException e) {
               e.printStackTrace();
               isFileSizeOverLimitation = true;
           }
           finally {
               // The test file is deleted whether or not the write succeeded, so no placeholder of
               // that size is left behind.
               QCL_File testFile = new QCL_File(context,filename);
               testFile.delete();
           }

           if(isFileSizeOverLimitation){
                try {
                    // Toast needs a thread with a Looper, so this worker prepares and runs one to
                    // show the message off the caller's thread.
                    new Thread() {
                        public void run() {
                            Looper.prepare();
                                    Toast.makeText(context, fileItem.getName() + " file size is over limitation !!",
                                                        Toast.LENGTH_SHORT).show();
                            Looper.loop();
                        }
                    }.start();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

       }
       return isFileSizeOverLimitation;
    }

}
