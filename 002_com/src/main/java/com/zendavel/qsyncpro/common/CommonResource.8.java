package com.zendavel.qsyncpro.common;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;
import androidx.annotation.NonNull;
import com.zendavel.TransferHttpServer.Service.TransferHttpServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.database.SyncedViewDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.multizone.OutputDeviceInfo;
import com.zendavel.qsyncpro.nasfilelist.TeamFolderManager;
import com.zendavel.qsyncpro.transferstatus.FileListDefineValue;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.util.HttpRequestSSLUtil;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

public class CommonResource {

    public static String AUDIO_TYPE = "audio";
    public static String MUSIC_TYPE = "music";

	private static QCL_Server mActiveServer = null;

    protected static OutputDeviceInfo mOutputDeviceInfo = null;
	private static int mOutputMode = 0;

    private static ArrayList<FileItem> advancedSearchPathList = new ArrayList<FileItem>();
    private static boolean advanced_search_qsirch = false;
    private static String advanced_search_keyword = "";
    private static String advanced_search_location = "";
    private static String advanced_search_fileType = "";
    private static String advanced_search_fileTypeInput = "";
    private static String advanced_search_fileSizeType = "";
    private static String advanced_search_fileSize = "";
    private static String advanced_search_fileSizeUnit = "";
    private static String advanced_search_modifydatetype = "";
    private static String advanced_search_modifydate1 = "";
    private static String advanced_search_modifydate2 = "";
    private static String advanced_search_ownerType = "";
    private static String advanced_search_owner = "";
    private static boolean isInAdvancedSearchMode = false;
    private static TransferHttpServer mTransferHttpServer;
    private static Context mApplicationContext;

    private static boolean isHasOffline240P(FileItem fileItem, HashMap<Integer, Integer> resolutionHashMap){
        if (fileItem.getVideoTranscoded240P() != null && !fileItem.getVideoTranscoded240P().equals("") && fileItem.getVideoTranscoded240P().equals("1")) {
            resolutionHashMap.put(1, 1);
            return true;
        }
        return false;
    }

    private static boolean isHasOffline360P(FileItem fileItem, HashMap<Integer, Integer> resolutionHashMap){
        if (fileItem.getVideoTranscoded360P() != null && !fileItem.getVideoTranscoded360P().equals("") && fileItem.getVideoTranscoded360P().equals("1")) {
            resolutionHashMap.put(2, 2);
            return true;
        }
        return false;
    }

    private static boolean isHasOffline480P(FileItem fileItem, HashMap<Integer, Integer> resolutionHashMap){
        if (fileItem.getVideoTranscoded480P() != null && !fileItem.getVideoTranscoded480P().equals("") && fileItem.getVideoTranscoded480P().equals("1")) {
            resolutionHashMap.put(3, 3);
            return true;
        }
        return false;
    }

    private static boolean isHasOffline720P(FileItem fileItem, HashMap<Integer, Integer> resolutionHashMap){
        if (fileItem.getVideoTranscoded720P() != null && !fileItem.getVideoTranscoded720P().equals("") && fileItem.getVideoTranscoded720P().equals("1")) {
            resolutionHashMap.put(4, 4);
            return true;
        }
        return false;
    }

    private static boolean isHasOffline1080P(FileItem fileItem, HashMap<Integer, Integer> resolutionHashMap){
        if (fileItem.getVideoTranscoded1080P() != null && !fileItem.getVideoTranscoded1080P().equals("") && fileItem.getVideoTranscoded1080P().equals("1")) {
            resolutionHashMap.put(5, 5);
            return true;
        }
        return false;
    }

    private static void addPaddingForTitleTextView(Context context, TextView titleTV) {
        int paddingSide = context.getResources().getDimensionPixelOffset(R.dimen.preference_child_padding_side);
        int paddingInner = context.getResources().getDimensionPixelOffset(R.dimen.preference_item_padding_inner);
        titleTV.setPadding(paddingSide, paddingInner, paddingSide, paddingInner);
    }

    private static int getVideoResolutionRTTCaseCheck1(QCL_Session session, HashMap<Integer, Integer> resolutionHashMap, FileItem fileItem){
        boolean canGetResolutionByRTT = false;
        int defaultResolution = 0;
        if (resolutionHashMap.get(1) != null) {
            defaultResolution = 1;
        }else if (resolutionHashMap.get(2) != null) {
            defaultResolution = 2;
        }else if (resolutionHashMap.get(3) != null) {
            defaultResolution = 3;
        }else if (resolutionHashMap.get(4) != null) {
            defaultResolution = 4;
        }else if (resolutionHashMap.get(5) != null) {
            defaultResolution = 5;
        }else {
            int compareVer = QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion());
            if (compareVer < 0) {
                canGetResolutionByRTT = false;
            }else{
                canGetResolutionByRTT = true;
            }
            if(canGetResolutionByRTT){
                getVideoResolutionRTTCaseCheck2(session, fileItem);
            }
        }

        return defaultResolution;
    }

    private static int getVideoResolutionRTTCaseCheck2(QCL_Session session, FileItem fileItem){
        int defaultResolution = 0;

        boolean rtt = fileItem.getSupportRealTimeTranscoding().equals("1");
        boolean isAdmin = session.isAdmin();
        if (rtt && isAdmin) {  // RTT and admin
            defaultResolution = 1;
        }
        return defaultResolution;
    }

    public static void setActiveServer(QCL_Server server){
        mActiveServer = server;
    }
    public static QCL_Server getActiveServer(){
        return mActiveServer;
    }

    public static boolean isAudioType(String mediaType){
        return (mediaType.equals(AUDIO_TYPE) || mediaType.equals(MUSIC_TYPE));
    }

	public static void setRenderDeviceOutputMode(int mode){
		mOutputMode = mode;
	}
	
	public static int getRenderDeviceOutputMode(){
		return mOutputMode;
	}

    public static void setOutputDeviceInfo(OutputDeviceInfo outputDeviceInfo){
        mOutputDeviceInfo = outputDeviceInfo;
    }

    public static OutputDeviceInfo getOutputDeviceInfo(){
        return mOutputDeviceInfo;
    }

    public static boolean isCloudlinkConnection(QCL_Session session){
        boolean result = false;
        if(session!=null){
            if(session.getServerHost().equals("127.0.0.1")){
                result = true;
            }
        }
        return  result;
    }

    public static String getLocalFileUrl(FileItem fileItem, boolean addFilePrefix) {
        String fileUrl = "";
        if(fileItem != null){
            if(SyncUtils.isDirectoryByPath(fileItem.getPath())){
                fileUrl = fileItem.getPath()+ "/" + fileItem.getName();
            }else{
                fileUrl = fileItem.getPath();
            }

            if(addFilePrefix)fileUrl = "file:/"+ fileUrl;
        }


        return fileUrl;
    }

    public static String removeFileUrl(String url) {
        if(url == null || url.isEmpty() || !url.startsWith("file:/")){
            return url;
        }
        int startIndex = url.indexOf("/");
        int endIndex = url.length();
        String newUrl = url.substring(startIndex+1,endIndex);

        return newUrl;
    }

    public static boolean isLocalFile(String path){
        if(path == null) return false;
        return !path.contains("http:") && !path.contains("https:");
    }

    public static boolean isSupportQgenieThumbnail(QCL_Session session){
        if(session == null){
            return true;
        }

        if(!session.isToGoBox() || session.getFirmwareVersion() == null ||
                (session.getFirmwareVersion()!=null && session.getFirmwareVersion().compareToIgnoreCase("3.1.1-A11") >= 0)){
            return true;
        }

        return false;
    }

    public static void checkChromecastVideoFormat(final Activity activity, final QCL_Session session, final FileItem fileItem, final VideoInfo videoInfo){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(activity == null || activity.isDestroyed()){
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setTitle(R.string.check_chromecast_format_waring);
                builder.setMessage(R.string.check_chromecast_format_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.check_chromecast_continue_play, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                playwithVLC(activity, session, fileItem, videoInfo, false);
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                        .setNeutralButton(R.string.check_chromecast_switch_to_stream, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                playwithVLC(activity, session, fileItem, videoInfo, true);
                            }
                        });
                builder.show();
            }
        });


    }

    public static void setSearchPathList(ArrayList<FileItem> pathList) {
        advancedSearchPathList.clear();
        for(int i=0;i<pathList.size();i++) {
            FileItem temp = new FileItem(pathList.get(i));
            advancedSearchPathList.add(temp);
        }
    }

    public static ArrayList<FileItem> getAdvancedSearchPathList() {
        return advancedSearchPathList;
    }
    public static String getAdvancedSearchKeyword() {
        return advanced_search_keyword;
    }

    public static void setAdvancedSearchKeyword(String advancedSearchKeyword) {
        advanced_search_keyword = advancedSearchKeyword;
    }

    public static String getAdvancedSearchLocation() {
        return advanced_search_location;
    }

    public static void setAdvancedSearchLocation(String advancedSearchLocation) {
        advanced_search_location = advancedSearchLocation;
    }

    public static String getAdvancedSearchFileType() {
        return advanced_search_fileType;
    }

    public static void setAdvancedSearchFileType(String advancedSearchFileType) {
        advanced_search_fileType = advancedSearchFileType;
    }

    public static String getAdvancedSearchFileTypeInput() {
        return advanced_search_fileTypeInput;
    }

    public static void setAdvancedSearchFileTypeInput(String advancedSearchFileTypeInput) {
        advanced_search_fileTypeInput = advancedSearchFileTypeInput;
    }

    public static String getAdvancedSearchFileSizeType() {
        return advanced_search_fileSizeType;
    }

    public static void setAdvancedSearchFileSizeType(String advancedSearchFileSizeType) {
        advanced_search_fileSizeType = advancedSearchFileSizeType;
    }
    public static String getAdvancedSearchFileSize() {
        return advanced_search_fileSize;
    }

    public static void setAdvancedSearchFileSize(String advancedSearchFileSize) {
        advanced_search_fileSize = advancedSearchFileSize;
    }

    public static String getAdvancedSearchFileSizeUnit() {
        return advanced_search_fileSizeUnit;
    }

    public static void setAdvancedSearchFileSizeUnit(String advancedSearchFileSizeUnit) {
        advanced_search_fileSizeUnit = advancedSearchFileSizeUnit;
    }
    public static String getAdvancedSearchModifydatetype() {
        return advanced_search_modifydatetype;
    }

    public static void setAdvancedSearchModifydatetype(String advancedSearchModifydatetype) {
        advanced_search_modifydatetype = advancedSearchModifydatetype;
    }

    public static String getAdvancedSearchModifydate1() {
        return advanced_search_modifydate1;
    }

    public static void setAdvancedSearchModifydate1(String advancedSearchModifydate1) {
        advanced_search_modifydate1 = advancedSearchModifydate1;
    }

    public static String getAdvancedSearchModifydate2() {
        return advanced_search_modifydate2;
    }

    public static void setAdvancedSearchModifydate2(String advancedSearchModifydate2) {
        advanced_search_modifydate2 = advancedSearchModifydate2;
    }
    public static String getAdvancedSearchQwnerType() {
        return advanced_search_ownerType;
    }

    public static void setAdvancedSearchQwnerType(String advancedSearchOwnerType) {
        advanced_search_ownerType = advancedSearchOwnerType;
    }

    public static String getAdvancedSearchOwner() {
        return advanced_search_owner;
    }

    public static void setAdvancedSearchOwner(String advancedSearchOwner) {
        advanced_search_owner = advancedSearchOwner;
    }

    public static void cleanAdvancedSearchInfo(){
		setQsirchAdvancedSearch(false);
        advanced_search_keyword = "";
        advanced_search_location = "";
        advanced_search_fileType = "";
        advanced_search_fileTypeInput = "";
        advanced_search_fileSizeType = "";
        advanced_search_fileSize = "0";
        advanced_search_fileSizeUnit = "";
        advanced_search_modifydatetype = "";
        advanced_search_modifydate1 = "";
        advanced_search_modifydate2 = "";
        advanced_search_ownerType = "";
        advanced_search_owner = "";
    }

    public static void setConnectionInfo(HttpsURLConnection conn, String host, boolean is2AuthMode, Context context) {
        try {
            HttpRequestSSLUtil sslUtil = new HttpRequestSSLUtil(context, host, is2AuthMode);
            sslUtil.setConnectionInfo(conn);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    public static void setConnectionPass(HttpsURLConnection conn, Context context) {
        try {
            HttpRequestSSLUtil sslUtil = new HttpRequestSSLUtil(context,"", true);
            sslUtil.setVerifierState(0);
            sslUtil.setConnectionInfo(conn);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    public static String getFolderPath(String filePath){
        String result = filePath;
        if(result == null || result.isEmpty())return "";
        int folderIndex = result.lastIndexOf("/");

        if(folderIndex>0){
            result = result.substring(0,folderIndex+1);
        }

        return result;
    }

    public static String getNASPath(String filePath){
        String result = filePath;
        if(result == null || result.isEmpty())return "";

        int startIndex = result.indexOf("/",1);
        if(startIndex>0){
            result = result.substring(startIndex+1,result.length());
        }

        startIndex = result.indexOf("/",1);
        if(startIndex>0){
            result = result.substring(startIndex+1,result.length());
        }else{
            result = filePath;
        }

        return result;
    }

    public static String getFileName(String filePath){
        String result = filePath;
        int startIndex = result.lastIndexOf("/");
        int filePathlenth = result.length();
        if(startIndex>0){
            result = result.substring(startIndex+1,filePathlenth);
        }

        return result;
    }

    public static String getExtention(String fileName){
        String result = fileName;
        int docIndex = result.lastIndexOf(".");

        if(docIndex>0){
            result = result.substring(docIndex+1,result.length());
        }

        return result;
    }

    public static boolean isTransferHttpServerStarted(){
        return mTransferHttpServer != null && mTransferHttpServer.isHttpServerListening();
    }

    public static boolean startTransferHttpServer(Context context, boolean onOff, String serverId){
        if(onOff){
            if(mTransferHttpServer == null) {
                mTransferHttpServer = new TransferHttpServer(context);
            }

            if(mTransferHttpServer.startHttpServer(serverId)){
                return true;
            }else{
                mTransferHttpServer = null;
                return false;
            }
        }else{
            if(mTransferHttpServer!=null){
                mTransferHttpServer.stopHttpServer();
            }

            mTransferHttpServer = null;
            return true;
        }
    }

    public static String getUrlFromTransferHttpServer(Context context, String url, String serverId){
        String streamUrl  = url;
        if(streamUrl==null){
            return url;
        }

        DebugLog.log("0226  getUrlFromTransferHttpServer -> serverId:"+serverId);

        startTransferHttpServer(context, true, serverId);

        if(mTransferHttpServer==null){
            return streamUrl;
        }

        streamUrl = mTransferHttpServer.getTransferUrl(url);

        if(streamUrl==null){
            streamUrl = url;
        }

        return streamUrl;
    }

	public static boolean isQsirchAdvancedSearch() {
		return advanced_search_qsirch;
	}

    public static void setQsirchAdvancedSearch(boolean onOff) {
		CommonResource.advanced_search_qsirch = onOff;
    }

    public static boolean isInAdvancedSearchMode() {
        return isInAdvancedSearchMode;
    }

    public static void setInAdvancedSearchMode(boolean inAdvancedSearchMode) {
        isInAdvancedSearchMode = inAdvancedSearchMode;
    }

    public static int generateNotificationID(String servername){
        int notificationID = 0;
        char[] serverNameArray = servername.toCharArray();
        for (char serverChar :
                serverNameArray) {
            notificationID += serverChar;
        }
        return notificationID;
    }

    public static Context getApplicationContext(){
        return mApplicationContext;
    }

    public static String getInternalVersion(){
	    String version = "";
        if(mApplicationContext != null){
            String packageName = mApplicationContext.getPackageName();
            PackageInfo packageInfo = null;
            try {
                packageInfo = mApplicationContext.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String versionName = packageInfo.versionName;
            version = versionName;
        }
	    return version;
    }

    public static String getDownloadDestFolderPath(Context context, @NonNull String filePath, String hashKey, boolean isOffline){
	    String result = "";
        if (isOffline) {
            String teamFolderPath = TeamFolderManager.getDestinationPathByTargetPath(filePath);
            if(teamFolderPath.startsWith("/")) teamFolderPath = teamFolderPath.substring(1);
            int folderHashCode = hashKey.hashCode();
            folderHashCode = folderHashCode & 0x7fffffff;
            result = SystemConfig.getOfflineFileDestPath(context) + folderHashCode + "/"
                    + teamFolderPath;
            DebugLog.log("get offline folder path: hashCode:"+folderHashCode);
        }else{
            int folderHashCode = hashKey.hashCode();
            folderHashCode = folderHashCode & 0x7fffffff;
            result = SystemConfig.getDownloadPath(context) + String.valueOf(folderHashCode) + "/";
        }
        return result;
    }

    public static String getOfflineFileDestFolder(Context context, QCL_Server server){
	    if(context!=null && server != null) {
            return getDownloadDestFolderPath(context, "", server.getUniqueID(), true);
        }else {
	        return "";
        }
    }

    public static void deviceWipedOfflineFileProcess(Context context, QCL_Server server, boolean isWiped){

        if(isWiped){
            SyncedViewDatabaseManager syncedViewDatabaseManager = SyncedViewDatabaseManager.getInstance();
            if(syncedViewDatabaseManager!=null)syncedViewDatabaseManager.delete(server.getNASUid(),server.getNasUserId());

            OfflineFileInfoDatabaseManager offlineFileInfoDatabaseManager = OfflineFileInfoDatabaseManager.getInstance();
            String nasUid = server.getNASUid();
            String nasUserId = server.getNasUserId();

            if(offlineFileInfoDatabaseManager!=null && offlineFileInfoDatabaseManager.getCount(nasUid, nasUserId) > 0){
                ContentValues contentValues = new ContentValues();
                contentValues.put("device_wiped", "1");
                offlineFileInfoDatabaseManager.update(contentValues, nasUid, nasUserId, false);
            }

            QCL_File offlineFileRoot = new QCL_File(context, getOfflineFileDestFolder(context, server));
            if(offlineFileRoot.exists()){
                QCL_HelperUtil.deleteFileRecursive(offlineFileRoot);
            }
        }else{
            OfflineFileInfoDatabaseManager offlineFileInfoDatabaseManager = OfflineFileInfoDatabaseManager.getInstance();
            String nasUid = server.getNASUid();
            String nasUserId = server.getNasUserId();

            if(offlineFileInfoDatabaseManager!=null && offlineFileInfoDatabaseManager.getCount(nasUid, nasUserId) > 0){
                ContentValues contentValues = new ContentValues();
                contentValues.put("device_wiped", "0");
                offlineFileInfoDatabaseManager.update(contentValues, nasUid, nasUserId, false);
            }
        }

    }

    public static int showSubThumbnail(int status){
        if(FileListDefineValue.isDone(status)){
            return R.drawable.ic_synced;
        }
        switch(status){
            case 1:
            case 4:
                return R.drawable.ic_syncing;
            case 3:
            case 7:
            case 8:
            case 9:
            case 12:
            case 13:
            case 14:
            case 15:
            case 110:
                return R.drawable.ic_error_sync;
            default:
        }

        return 0;
    }

    public static String generateThumbUrl(QCL_Session session, FileItem fileItem){
        return generateThumbUrl(session, fileItem, 80);
    }

}
