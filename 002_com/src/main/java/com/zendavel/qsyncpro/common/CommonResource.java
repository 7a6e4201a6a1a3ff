package com.zendavel.qsyncpro.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;
import com.zendavel.TransferHttpServer.Service.TransferHttpServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.component.FolderInfo;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.multizone.OutputDeviceInfo;
import com.zendavel.qsyncpro.nasfilelist.TeamFolderManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

// Shared constants, file-type tables, static state, and helpers for loading images and building folder paths.
public class CommonResource {
    public static final String AGENT_NAME = "QNAP Qsync for Android";
    public static final int NO_SPACE_LEFT_ON_DEVICE = 3;
    public static final int PROGRESS_DIALOG_SHOW = 1;
    public static final int PROGRESS_DIALOG_DISMISS = 2;
    public static final String QSYNC_HOME_FOLDER_NAME = "home";
    public static final String QSYNC_DISP = "Qsync";
    public static final String QSYNC_FOLDER_NAME = ".Qsync";
    /**
     * Resolves to "/home/.Qsync". The _END_SEP form on the next line adds a trailing slash, for
     * prefix matching against child paths.
     */
    public static final String QSYNC_FOLDER_PATH = "/"+ QSYNC_HOME_FOLDER_NAME + "/" + QSYNC_FOLDER_NAME;
    public static final String QSYNC_FOLDER_PATH_END_SEP = QSYNC_FOLDER_PATH+"/";
    public static final int STORAGE_SIZE_LESS_THAN_CONFIG_SIZE = 2;
    public static final int CONFIG_SIZE_GREATER_THAN_DOWNLOAD_FOLDER_USED_SIZE = 0;
    public static final int CONFIG_SIZE_LESS_THAN_DOWNLOAD_FOLDER_USED_SIZE = 1;
    public static final String QSYNC = "/Qsync";
    public static final int SINGLE_AUDIO_MODE = 0;
    public static String FOLDER_TYPE = "Folder";
    public static String FOLDER_TYPE_TEAM_SHARED = "Folder_team_shared";
    public static String FOLDER_TYPE_QSYNC = "Folder_QSync";
    public static String FOLDER_TYPE_QSYNC_TEAM = "Folder_QSyncTeam";
    public static final String ACTION_TRY_TUTK = "connecttutk";
    public static final String ACTION_LOGOUT = "logout";
    public static String FOLDER_TYPE_QSYNC_TEAM_SUB = "Folder_QSyncTeamSub";
    public static String FOLDER_TYPE_SHARE_FOLDER = "Folder_share_folder";
    public static final int GOTO_SERVER_LOGIN = 1;
    public static final int GOTO_CHOOSE_AUTO_UPLOAD_NAS = 2;
    public static final String QGENIE_THUMBNAIL_SUPPORT = "3.1.1-A11";

    public static final int FULL_PHOTO_NONE_MODE = 0;
    public static final int FULL_PHOTO_VERTICAL_MODE = 1;
    public static final int FULL_PHOTO_HORIZONTAL_MODE = 2;
    /**
     * These IDs must stay distinct, because posting a notification with an ID already in use
     * replaces the earlier one.
     */
    public static final int NOTIFICATION_DOWNLOAD_SERVICE_ID = 222222;
    public static final int NOTIFICATION_UPLOAD_SERVICE_ID = 333333;
    public static final int NOTIFICATION_QSYNC_SERVICE_ID = 444444;
    public static final int NOTIFICATION_TRANSFER_SUMMARY_ID = 555555;
    public static final int REQUEST_CODE_VIDEO_STREAMING = 12345;
    public static final int WINDOW_DEFAULT_WIDTH = 480;
    public static final int WINDOW_DEFAULT_HEIGHT = 800;
    private static final int SUB_THUMBNAIL_SYNCED = R.drawable.ic_synced;
    private static final int SUB_THUMBNAIL_SYNCING = R.drawable.ic_syncing;
    private static final int SUB_THUMBNAIL_FAILD = R.drawable.ic_error_sync;

    public static String AUDIO_TYPE = "audio";
    public static String MUSIC_TYPE = "music";
    public static String PHOTO_TYPE = "image";
    public static String VIDEO_TYPE = "video";
    public static String DOCUMENT_TYPE = "document";
    public static String ARCHIVE_TYPE = "archive";
    public static String SUBTITLE_TYPE = "text";

    public static final String FILELIST_VIDEOINFO_FLV_720 = "flv_720";
    public static final String FILELIST_VIDEOINFO_MP4_240 = "mp4_240";
    public static final String FILELIST_VIDEOINFO_MP4_360 = "mp4_360";
    public static final String FILELIST_VIDEOINFO_MP4_480 = "mp4_480";
    public static final String FILELIST_VIDEOINFO_MP4_720 = "mp4_720";
    public static final String FILELIST_VIDEOINFO_MP4_1080 = "mp4_1080";
    public static final String FILELIST_VIDEOINFO_RTT_SUPPORT = "rtt_support";

    /**
     * file types defined
     */
    public static HashMap<String, String> AUDIO_TYPE_LIST = new HashMap();
    public static HashMap<String, String> PHOTO_TYPE_LIST = new HashMap();
    public static HashMap<String, String> VIDEO_TYPE_LIST = new HashMap();
    public static HashMap<String, String> DOCUMENT_TYPE_LIST = new HashMap();
    public static HashMap<String, String> ARCHIVE_TYPE_LIST = new HashMap();
    public static HashMap<String, String> SUBTITLE_TYPE_LIST = new HashMap();
    public static HashMap<String, String> SYSTEM_PLAYER_SUPPORT_VIDEO_TYPE_LIST = new HashMap();
    public static HashMap<String, String> CHROMECAST_SUPPORT_VIDEO_TYPE_LIST = new HashMap();

    /**
     * Static UI, session and server state is shared by every caller in the process and lasts as
     * long as this class stays loaded.
     */
    private static AlertDialog isTheSameNASAlertDlg = null;
    public static QCL_Session selectedSession = null;
    private static QCL_Server mActiveServer = null;

    static {
        for (String type : new String[] { "mp3", "m4a", "aac", "wav", "flac" })
            AUDIO_TYPE_LIST.put(type, AUDIO_TYPE);
        for (String type : new String[] { "jpg", "jpeg", "png", "gif", "bmp", "webp", "arw", "srf", "sr2", "dcr", "k25", "kdc", "cr2", "crw", "nef", "mrw", "ptx", "pef", "raf", "3fr", "erf", "mef", "mos", "orf", "rw2", "dng", "x3f" })
            PHOTO_TYPE_LIST.put(type, PHOTO_TYPE);
        for (String type : new String[] { "3gp", "mp4", "avi", "mpg", "mpeg", "ts", "m2ts", "wmv", "divx", "mov", "mkv",
                "flv", "rm", "rmvb", "vob", "m4v", "asf", "trp", "m1v", "m2t", "mts", "mod", "tod", "m2v", "tp","rmp4" })
            VIDEO_TYPE_LIST.put(type, VIDEO_TYPE);
        // A subset of VIDEO_TYPE_LIST, so "3gp" and "mp4" appear in both maps. An extension added
        // here should also be in VIDEO_TYPE_LIST.
        for (String type : new String[] {"3gp", "mp4"})
        	SYSTEM_PLAYER_SUPPORT_VIDEO_TYPE_LIST.put(type, VIDEO_TYPE);
        for (String type : new String[] { "txt", "doc", "docx", "xls", "xlsx", "pdf", "htm", "html", "ppt", "pptx" })
            DOCUMENT_TYPE_LIST.put(type, DOCUMENT_TYPE);
        for (String type : new String[] { "7z", "gzip", "gz", "zip", "bzip2", "bz2", "tar", "rar", "tgz" })
            ARCHIVE_TYPE_LIST.put(type, ARCHIVE_TYPE);
        for (String type : new String[] { "sub", "sst", "son", "srt", "ssa", "ass", "smi", "psb", "pjs", "stl", "tts", "vsf", "zeg" })
            SUBTITLE_TYPE_LIST.put(type, SUBTITLE_TYPE);
        for (String type : new String[] { "mp4" })
            CHROMECAST_SUPPORT_VIDEO_TYPE_LIST.put(type, VIDEO_TYPE);
    }

	static{
		DebugLog.log("CommonResource has been initialized!!!"); 
	}

	protected static OutputDeviceInfo mOutputDeviceInfo = null;
	private static int mOutputMode = FULL_PHOTO_NONE_MODE;

	private static LinkedList<FolderInfo> currentFolderPath = null;
	private static LinkedList<FolderInfo> currentSearchFolderPath = null;
	private static ArrayList<FileItem> fileList = null;
	private static boolean isRememberVideoSelect = false;
	private static Dialog mDialog = null;
	private static ArrayList<FileItem> advancedSearchPathList = new ArrayList<FileItem>();
	private static long mPrevTransferStatusUpdate = 0;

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
	private static boolean mIsLimitCacheSize = true;

	private static Uri shareDataUri = null;
	private static ArrayList<Uri> shareDataUris = null;
	private static String intentType = "";

	private static String mDownloadTotalCount = "0";
	private static String mDownloadCompletedCount = "0";
	private static String mDownloadFailedCount = "0";
	private static String mDownloadIncompleteCount = "0";
	private static String mOfflineDownloadTotalCount = "0";
	private static String mOfflineDownloadCompletedCount = "0";
	private static String mOfflineDownloadFailedCount = "0";
	private static String mOfflineDownloadIncompleteCount = "0";
	private static String mUploadTotalCount = "0";
	private static String mUploadCompletedCount = "0";
	private static String mUploadFailedCount = "0";
	private static String mUploadIncompleteCount = "0";
	private static String mOfflineUploadTotalCount = "0";
	private static String mOfflineUploadCompletedCount = "0";
	private static String mOfflineUploadFailedCount = "0";
	private static String mOfflineUploadIncompleteCount = "0";
	private static String mAutoPhotoUploadTotalCount = "0";
	private static String mAutoPhotoUploadCompletedCount = "0";
	private static String mAutoPhotoUploadIncompleteCount = "0";
	private static float mAutoPhotoUploadAverageSpeed = 0.0f;
	private static int mCalcGridViewColumnWidth = 96;
	private static String mCurrentExtractFolderPath = "";
	private static TransferHttpServer mTransferHttpServer = null;
	
	/**
	 * Returns null if the URL is malformed, the connection fails, or the stream cannot be decoded
	 * as an image. Callers must handle null.
	 */
	public static Bitmap getBitmapFromServer(String serverUrl) {
		try {

			URL url = new URL(serverUrl);
			URLConnection conn = url.openConnection();
			conn.connect();
			return BitmapFactory.decodeStream(conn.getInputStream());
		} catch (FileNotFoundException e) {
			DebugLog.log(e);
		} catch (MalformedURLException e) {
			DebugLog.log(e);
		} catch (IOException e) {
			DebugLog.log(e);
		}
		return null;
	}

    private static Context mContext = null;
    private static Context mApplicationContext = null;

	/**
	 * tc must be non-null. The application context is kept as well, because it outlives tc.
	 */
	public static void setContext(Context tc) {
        mContext = tc;
        mApplicationContext = mContext.getApplicationContext();
    }
	
	public static ImageView getImageViewbyFile(ImageView v, File f) {
		return getImageViewbyFile(v, f, 1);
	}
	
	/**
	 * option becomes inSampleSize. For example, 4 decodes at a quarter of the width and height,
	 * about 1/16 of the pixels, while 1 decodes full size. Returns null if the file cannot be
	 * decoded.
	 */
	public static Bitmap getBitmapByFile(File f, int option) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = option;
		return BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
	}
	
	/**
	 * If decoding fails, the view receives a null bitmap and shows no image.
	 */
	public static ImageView getImageViewbyFile(ImageView v, File f, int option){
		
		BitmapFactory.Options opts = new BitmapFactory.Options(); 
		opts.inSampleSize = option;
		
		v.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath(), opts));
		return v;
	}
	
	/**
	 * Decodes at full size with no sampling. The file must decode, because a null bitmap fails at
	 * getWidth.
	 */
	public static ImageView getFullImageViewbyFile(ImageView v, File f) {
		Bitmap bm = BitmapFactory.decodeFile(f.getAbsolutePath());
		int width = bm.getWidth();
		int height = bm.getHeight();

		DebugLog.log("width: " + bm.getWidth());
		DebugLog.log("height: " + bm.getHeight());

		android.graphics.Matrix matrix = new android.graphics.Matrix(); 

		// Landscape images are rotated to portrait
		if (width > height)
			matrix.setRotate(90);
		
		// With a 90 degree rotation the dimensions swap, so an 800x600 bitmap becomes 600x800.
		// Square and portrait images pass through with the identity matrix.
		bm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true); 
		
		v.setImageBitmap(bm);
		
		return v;
	}
	
	/**
	 * Stores the caller's list itself, so later changes the caller makes to that list are seen
	 * here.
	 */
	public static void setCurrentFolderPath(LinkedList<FolderInfo> currentPath) {
		currentFolderPath = currentPath;
	}
	
	public static LinkedList<FolderInfo> getCurrentFolderPathLinkedList(){
		return CommonResource.currentFolderPath;
	}
	
	/**
	 * Requires setCurrentFolderPath to have been called with a non-null list, since the loop
	 * dereferences it. getCurrentFolderDisplayPath returns null in that case instead.
	 */
	public static String getCurrentFolderPath() {
		String path = "";
		// Real names are concatenated with no separator added here. An empty list yields "", which
		// is passed to formatDir.
		for (FolderInfo folderInfo : currentFolderPath) {
			path += folderInfo.getRealName();
		}
		final String absolutPath = TeamFolderManager.getValidCurrentPath(SyncUtils.formatDir(path));
		return absolutPath;
	}

	/**
	 * Returns null when no folder path has been set, so callers must check before use.
	 */
	public static String getCurrentFolderDisplayPath() {
		String path = "";
		if(currentFolderPath == null)
			return null;
		for (FolderInfo folderInfo : currentFolderPath) {
			path += folderInfo.getDisplayName();
		}
		return SyncUtils.formatDir(path);
	}

}
