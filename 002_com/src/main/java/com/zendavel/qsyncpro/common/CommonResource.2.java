package com.zendavel.qsyncpro.common;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;
import androidx.annotation.Nullable;
import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.component.FolderInfo;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.filestation.CgiResult;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.common.library.util.QCL_PhotoUtil;
import com.lanmetro.debugtools.DebugLog;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.net.ssl.HttpsURLConnection;
import org.talraren.util.FileSizeConvert;

public class CommonResource {
    private static Dialog mDialog = null;
    private static Context mContext = null;
    private static ArrayList<FileItem> fileList;
    private static LinkedList<FolderInfo> currentFolderPath;
    private static LinkedList<FolderInfo> currentSearchFolderPath;

    public static void setFileList(ArrayList<FileItem> list) {
        fileList = list;
    }

    public static ArrayList<FileItem> getFileList() {
        return fileList;
    }
    /**
     * Joins real names in list order, then formatDir normalizes the result. Display names are
     * joined the same way below.
     */
    public static String getCurrentSearchFolderPath() {
        String folderPath = "";
        for( FolderInfo info : currentSearchFolderPath ){
            folderPath += info.getRealName();
        }
        return SyncUtils.formatDir(folderPath);
    }
    public static String getCurrentSearchFolderDisplayPath() {
        String folderPath = "";
        for( FolderInfo info : currentSearchFolderPath ){
            folderPath += info.getDisplayName();
        }
        return SyncUtils.formatDir(folderPath);
    }
    public static LinkedList<FolderInfo> getCurrentSearchFolderPathLinkedList() {
        return currentSearchFolderPath;
    }
    public static void setCurrentSearchFolderPath( LinkedList<FolderInfo> linkedList ){
        currentSearchFolderPath = linkedList;
    }
    @Nullable
    public static FolderInfo getCurrentFolderInfo(){
        if( currentFolderPath.size() > 0 ){
            return currentFolderPath.getLast();
        } else {
            return null;
        }
    }
    public static boolean isExternalStorageExist() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }
    public static long getExternalFreeSpace() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return (long) stat.getBlockSize() * stat.getBlockCount();
    }
    public static void showLoadingProgressDialog(Activity activity) {
        showLoadingProgressDialog(activity, false, false);
    }
    /**
     * A dialog that is still showing is replaced by a new one. A tracked dialog that is no longer
     * showing is kept, and no new one appears. Exceptions are only printed.
     */
    public static void showLoadingProgressDialog(Activity activity, boolean showFlag, boolean cancelable) {
        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
            if (mDialog == null) {
                mDialog = QBU_DialogManagerV2.showTransparentDialog(activity, cancelable, cancelable, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void dismissLoadingProgressDialog() {
        try {
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // external cache first, internal cache as fallback
    public static File getAvailableCacheDir() {
        File cacheDir = null;
        // Null is returned when no context is held.
        if (mContext != null) {
            cacheDir = mContext.getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = mContext.getCacheDir();
            }
        }
        return cacheDir;
    }
    @Deprecated
    public static Bitmap getBitmapPhotoThumbnail( Context context, QCL_Session session, FileItem qfile, int displaySize)
    {
        // Only the cache ".thumb" path is decoded here, even when getThumbnail succeeded on a
        // local file. Returns null when there is no cache directory, no cached file, or the fetch
        // failed.
        boolean bRet = getThumbnail( context, session, qfile ,displaySize);
        if( bRet ){
            File cacheDir = getAvailableCacheDir();
            if( cacheDir != null ){
                String serverDir = getCachePhotoThumbName(session, qfile);
                File thumbanilFile = new File( cacheDir, thumbnailFileNameGenerator( serverDir )+ ".thumb");
                if( thumbanilFile != null && thumbanilFile.exists() ) {
                    Bitmap image = QCL_PhotoUtil.decodeImageBitmap(thumbanilFile.getPath(), displaySize, displaySize );
                    return rotationPhoto(image, thumbanilFile);
                }
            }
        }
        return null;
    }
    private static boolean getThumbnail(Context context, QCL_Session session, FileItem qfile,int displaySize )
    {
        boolean bRet = false;
        File thumbanilFile = null;
        DebugLog.log("photoFile name: "+ qfile.getName());
        DebugLog.log("photoFile size: "+ qfile.getSize());
        long orgFileSize = 0;
        // An unparsable size fails the whole lookup before any cache or network access.
        try{
            orgFileSize = Long.parseLong(qfile.getSize());
        }catch(Exception e){
            DebugLog.log(e);
            return false;
        }
        // A local file is its own thumbnail source, and its path is not checked for existence.
        if( qfile.isLocalFile() ){
            thumbanilFile = new File( qfile.getPath() );
        } else {
            File cacheDir = getAvailableCacheDir();
            if( cacheDir != null ){
                String serverDir = getCachePhotoThumbName(session, qfile);
                thumbanilFile = new File( cacheDir, thumbnailFileNameGenerator(serverDir )+ ".thumb");
            }

            // A cached ".thumb" file is reused as is; only a missing one triggers a download.
            if( thumbanilFile == null || !thumbanilFile.exists() ) {
                try{
                    thumbanilFile = getThumbnailFromServer(context, session, thumbanilFile, qfile, displaySize, orgFileSize);
                    if(thumbanilFile!=null) thumbanilFile.deleteOnExit();
                }catch(Exception e){
                    DebugLog.log(e);
                    return false;
                }
            }
        }
        if( thumbanilFile != null){
            bRet = true;
        }

        return  bRet;
    }
    /**
     * Downloads a thumbnail into a ".temp" file next to the target and renames it onto the target
     * only when the byte count checks out. Returns the target file, or null on any failure. It is
     * synchronized because every call for the same item derives the same temp name, so two
     * downloads cannot write into one temp file at once.
     */
    private static synchronized File getThumbnailFromServer(final Context context, final QCL_Session session, File thumbanilFile, final FileItem qfile, final int displaySize,final long Filesize ){
        HttpURLConnection connection = null;
        QCL_File tempFile=null;
        FileOutputStream fout=null;
        InputStream in=null;
        try {
            DebugLog.log( "downloadFile: path = " + qfile.getPath() + ", name = "  + qfile.getName());
            String serverDir = "";
            String serverFileName = "";
            long numtotalread = 0;
            String fileUrl = "";
            String tempfilename="";
            // A non-empty search path is used instead of the target path for the folder part of
            // the URL.
            if( qfile.getSearchPath()!=null && !qfile.getSearchPath().equals("") ){
                serverDir = replaceBlank(URLEncoder.encode( qfile.getSearchPath(), "UTF-8"));
                serverFileName = replaceBlank(URLEncoder.encode( qfile.getName(), "UTF-8"));
            }else {
                serverDir = replaceBlank(URLEncoder.encode( qfile.getTargetPath(), "UTF-8"));
                serverFileName = replaceBlank(URLEncoder.encode( qfile.getName(), "UTF-8"));
            }
            fileUrl = CgiResult.genUrlGetThumb(session, serverDir, serverFileName, displaySize);
            DebugLog.log( "fileUrl = " + fileUrl);
            long contentLength = 0;
            if (session.getSSL().equals("http://")) {
                connection = (HttpURLConnection)(new URL(fileUrl)).openConnection();
            }else {
                connection = (HttpsURLConnection)(new URL(fileUrl)).openConnection();
                setConnectionInfo((HttpsURLConnection)connection, session.getServer().getUniqueID(), session.getServer().isSslCertificatePass(), null);
            }
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "QNAP Qsync for Android " + QsyncApplication.getVersion());
            // Read timeout is 15 s and connect timeout is 10 s, both in milliseconds.
            connection.setReadTimeout(15000);
            connection.setConnectTimeout(10000);
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Charset", "UTF-8");
            in = connection.getInputStream();
            tempfilename=thumbnailFileNameGenerator(getCachePhotoThumbName(session, qfile));
            DebugLog.log("tempFileName: "+tempfilename);
            // The temp file sits in the target's directory, so the rename does not cross file
            // systems.
            tempFile =new QCL_File(context,thumbanilFile.getParent(),tempfilename+".temp");

            fout =new FileOutputStream(tempFile);

            DebugLog.log("start downloading thumbnail...");

            byte data[] = new byte[8192];

            int numread = 0;
            // Reads in 8 KB chunks until the end of the stream, counting bytes for the length
            // check below.
            while ((numread = in.read(data)) > 0) {
                numtotalread += numread;
                DebugLog.log("total read: "+ numtotalread + " bytes");
                fout.write(data, 0, numread);
            }
            fout.flush();

            // The expected length comes from Content-Length. When that header is missing or not a
            // number, the item's own size string is used instead. The length stays 0 if that
            // string is empty.
            try {
                contentLength = Long.parseLong(connection.getHeaderField("Content-Length"));
            } catch (Exception e) {
                if (SyncUtils.isStringNotEmpty(qfile.getSize())) {
                    contentLength = Long.parseLong(qfile.getSize());
                }
            }
            DebugLog.log("contentLength: "+contentLength);
            DebugLog.log("numtotalread: "+numtotalread);
            // A zero or unknown length, or a read count that differs from it, discards the result:
            // the target is deleted and null is returned.
            if (contentLength > 0 && numtotalread == contentLength) {
                tempFile.renameTo(thumbanilFile);
            } else {
                thumbanilFile.delete();
                thumbanilFile =null;
            }
        } catch (final FileNotFoundException e) {
            DebugLog.log(e);
            thumbanilFile.delete();
            thumbanilFile = null;
        } catch (MalformedURLException e) {
            DebugLog.log(e);
            thumbanilFile.delete();
            thumbanilFile = null;
        } catch (IOException e) {
            DebugLog.log(e);
            thumbanilFile.delete();
            thumbanilFile = null;
        } finally {
            try {
                // After a successful rename the temp file no longer exists, so this only removes
                // incomplete downloads.
                if((tempFile!=null)&&tempFile.exists()) tempFile.delete();
                if (fout != null){
                    fout.close();
                }
                if (in != null) {
                    in.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return thumbanilFile;
    }
    /**
     * URLEncoder uses form encoding, which turns spaces into "+". A literal "+" is already "%2B"
     * by now, so only spaces change. "My Photo.jpg" encodes to "My+Photo.jpg" and leaves here as
     * "My%20Photo.jpg".
     */
    private static String replaceBlank(String str) {
        if(str.contains("+")) return str.replace("+", "%20");
        else return str;
    }
    public static Bitmap rotationPhoto(Bitmap orginalBitMap, File imgFile) {
        int orientation = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imgFile.getPath());
        } catch (IOException e) {
            DebugLog.log(e);
            return orginalBitMap;
        }
        // Only 90 and 270 degree orientations are turned. A missing tag (-1), 180 and mirrored
        // values return the bitmap unchanged.
        orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        Matrix matrix = new Matrix();
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            matrix.setRotate(90);
            orginalBitMap = Bitmap.createBitmap(orginalBitMap, 0, 0, orginalBitMap.getWidth(), orginalBitMap.getHeight(), matrix, true);
            // Writing the rotated bitmap back overwrites the file as a JPEG without EXIF, so a
            // later call reads no orientation and does not rotate it again.
            saveFile(imgFile, orginalBitMap);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            matrix.setRotate(-90);
            orginalBitMap = Bitmap.createBitmap(orginalBitMap, 0, 0, orginalBitMap.getWidth(), orginalBitMap.getHeight(), matrix, true);
            saveFile(imgFile, orginalBitMap);
        }
        return orginalBitMap;
    }

    private static void saveFile(File imgFile, Bitmap orginalBitMap) {
        FileOutputStream fOutputStream;
        try {
            fOutputStream = new FileOutputStream(imgFile);
            // Quality is 100. Errors are only logged, so the caller still gets the rotated bitmap
            // even when the file was not rewritten.
            orginalBitMap.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);
            fOutputStream.close();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }
    /**
     * The index selects an entry of R.array.limit_value, where 0 means no limit. Returns true when
     * the download folder does not exist, or when its current size plus adjustSize stays within
     * the limit. A failed size scan counts the folder as 0.
     */
    public static boolean checkDownloadFolderAvailableSizeFromIndex( Context context, long adjustSize, int index ) {
        File downloadPath = new File(SystemConfig.getDownloadPath(context));

        if (downloadPath.exists())
        {
            long configavailable = Long.parseLong(context.getResources().getStringArray(R.array.limit_value)[index]);
            StatFs stat = new StatFs(downloadPath.getPath());
            long blockSize = stat.getBlockSize();

            long pathSize = 0;
            long availavleBlocks = stat.getAvailableBlocks();

            try {
                pathSize = QCL_FileSizeConvert.getFileListSize(downloadPath);
            } catch (Exception e) {
                DebugLog.log(e);
            }
            if (adjustSize + pathSize > configavailable && configavailable != 0) {
                DebugLog.log("adjustSize: "+adjustSize+", pathSize: "+pathSize+", configavailable: "+configavailable);
                return false;
            }
        }

        return true;
    }
    /**
     * Returns true when the file must not be taken: no room according to hasAvailableSize, or over
     * the size limitation. Any exception, such as an unparsable size, also leaves it true. An
     * empty size counts as 0. hasAvailableSize may show a toast as a side effect.
     */
    public static boolean checkFile(Context context, FileItem object){
        boolean isDownloadPathExist = false;
        long size = 0;
        boolean mQuota = true;
        try{
            size = (SyncUtils.isStringNotEmpty(object.getSize()))? Long.parseLong(object.getSize()):
                size;
            isDownloadPathExist = hasAvailableSize(context,object.getName(),size);
            if (!isDownloadPathExist||isFileSizeOverLimitation(context,object)) mQuota = true;
            else mQuota = false;
        }catch(Exception e){
            DebugLog.log("Exception: "+e.toString());
        }
        return mQuota;
    }
    /**
     * The quota is the limit_value entry at the saved "folder_size" index, which defaults to 0.
     * Returns false and shows a toast whenever the file does not fit or the download folder is
     * missing.
     */
    public static boolean hasAvailableSize(Context context,String filename, long localfilesize)
    {
        File downloadPath = new File(SystemConfig.getDownloadPath(context));
        SharedPreferences settings = context.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
        String[] limitvalue = context.getResources().getStringArray(R.array.limit_value);
        long quota = Long.parseLong(limitvalue[settings.getInt("folder_size", 0)]);

        if (downloadPath.exists())
        {
            StatFs stat = new StatFs(downloadPath.getPath());
            long blockSize = stat.getBlockSize();
            long availavleBlockSize = stat.getAvailableBlocks();
            long downloadPathSize = 0;
            try {
                downloadPathSize = FileSizeConvert.getFileSize(downloadPath);
            } catch (Exception e) {
                DebugLog.log(e);
            }

			// get free space
			long freespace = availavleBlockSize * blockSize;
			long availableFileSize = 0;
			String contentMsg = "";
			// A null name only affects the toast text.
			if (filename == null) {
				filename = "";
			}

			// count free space
			if (quota == 0) {
				//no quota, check free space
				availableFileSize = freespace;
				if(localfilesize > availableFileSize){
					contentMsg = filename + " " + context.getString(R.string.str_out_of_space);
					showToastInMainThread(context,contentMsg, Toast.LENGTH_SHORT);
					return false;
				}
			} else {
				// has quota, check quota or check free space
				if (quota <= freespace) {
					// check quota
					availableFileSize = quota;
					if((localfilesize + downloadPathSize) > availableFileSize){
						contentMsg = filename+ " " + context.getString(R.string.str_out_of_space);
						showToastInMainThread(context,contentMsg, Toast.LENGTH_SHORT);
						return false;
					}
				} else {
					// check free space
					availableFileSize = freespace;
					if(localfilesize > availableFileSize){
						contentMsg = filename + " " + context.getString(R.string.str_out_of_space);
						showToastInMainThread(context,contentMsg, Toast.LENGTH_SHORT);
						return false;
					}
				}
			}
        }
        else
        {
            String str = context.getString(R.string.str_no_available_storage);
            showToastInMainThread(context,str, Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }
}
