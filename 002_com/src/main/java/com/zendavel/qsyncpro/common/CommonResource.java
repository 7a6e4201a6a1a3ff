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
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;
import androidx.annotation.Nullable;
import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.filestation.CgiResult;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.common.library.util.QCL_PhotoUtil;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import javax.net.ssl.HttpsURLConnection;
import org.talraren.util.FileSizeConvert;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue;
import com.zendavel.qsyncpro.transferstatus.TransferTaskParam;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import com.zendavel.qsyncpro.common.dialogFrag.DialogDef;
import com.zendavel.qsyncpro.controller.AuthController;
import com.zendavel.qsyncpro.controller.FileController;
import com.zendavel.qsyncpro.qid.QidControllerManager;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_HashUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RemoteViews;
import android.widget.TextView;
import com.zendavel.qsyncpro.common.util.NotificationIntentReceiver;
import com.zendavel.qsyncpro.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qsyncpro.transferstatus.TransferStatusSummaryActivity;
import android.content.ActivityNotFoundException;
import android.content.res.XmlResourceParser;
import android.os.Build;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.qsyncpro.controller.VideoTranscodeController;
import com.zendavel.qsyncpro.mediaplayer.NativeVideoPlayerActivity;
import com.zendavel.qsyncpro.mediaplayer.VideoPlayerActivity;
import com.lanmetro.base.ui.widget.dialog.QBU_UtilViewHolder;
import com.lanmetro.base.ui.widget.imageprocess.QBU_ThumbnailDecoderV2;
import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zendavel.qsyncpro.common.util.MultiIconUtil;
import com.zendavel.qsyncpro.common.videoplaybackprocess.VideoPlaybackProcess;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.jsonTypeRef.get_sys_setting;
import com.zendavel.qsyncpro.nasfilelist.IThreadCallback;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import androidx.annotation.NonNull;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.database.SyncedViewDatabaseManager;
import com.zendavel.qsyncpro.transferstatus.FileListDefineValue;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.util.HttpRequestSSLUtil;
import android.app.ActivityManager;
import android.os.Handler;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import com.zendavel.qsyncpro.common.util.HttpRequestUtil;
import com.zendavel.qsyncpro.settings.SettingsManager;
import com.zendavel.qsyncpro.commonType.QsyncStorageInfo;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceConnectionInfo;
import com.lanmetro.base.wrapper.loginmanager.cloud.QBW_CloudLinkInfoManager;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_VlinkInfoConfiguration;
import com.lanmetro.common.library.util.QCL_ABI_Helper;
import java.util.List;

// Shared constants, file-type tables, static state, and helpers for loading images and building folder paths.
public class CommonResource {
    public static final String AGENT_NAME = "QNAP Qsync for Android";
    /**
     * Result code that checkFolderAvailableSize returns when the volume reports zero free bytes;
     * it is checked before any limit comparison.
     */
    public static final int NO_SPACE_LEFT_ON_DEVICE = 3;
    public static final int PROGRESS_DIALOG_SHOW = 1;
    public static final int PROGRESS_DIALOG_DISMISS = 2;
    public static final String QSYNC_HOME_FOLDER_NAME = "home";
    public static final String QSYNC_DISP = "Qsync";
    public static final String QSYNC_FOLDER_NAME = ".Qsync";
    /**
     * Resolves to a leading slash, the home folder name, a slash and the hidden folder name; the
     * _END_SEP variant below adds one trailing slash.
     */
    public static final String QSYNC_FOLDER_PATH = "/"+ QSYNC_HOME_FOLDER_NAME + "/" + QSYNC_FOLDER_NAME;
    public static final String QSYNC_FOLDER_PATH_END_SEP = QSYNC_FOLDER_PATH+"/";
    /**
     * Returned by checkFolderAvailableSize when the volume's free space is below a non-zero
     * configured limit.
     */
    public static final int STORAGE_SIZE_LESS_THAN_CONFIG_SIZE = 2;
    /**
     * The value 0 is also checkFolderAvailableSize's all-clear result, which it gives as well when
     * the folder does not exist.
     */
    public static final int CONFIG_SIZE_GREATER_THAN_DOWNLOAD_FOLDER_USED_SIZE = 0;
    /**
     * Returned by checkFolderAvailableSize when bytes already in the folder plus the new file
     * exceed a non-zero limit; e.g. limit 1000, used 900, new file 200 gives 1100 and this code.
     */
    public static final int CONFIG_SIZE_LESS_THAN_DOWNLOAD_FOLDER_USED_SIZE = 1;
    public static final String QSYNC = "/Qsync";
    public static final int SINGLE_AUDIO_MODE = 0;
    /**
     * FOLDER_TYPE is the prefix that every folder label below starts with, which isFolderType
     * relies on; these labels are not final, so reassigning one would change that test for every
     * caller.
     */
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
    /**
     * Holds the same version text that isSupportQgenieThumbnail compares against as a literal.
     */
    public static final String QGENIE_THUMBNAIL_SUPPORT = "3.1.1-A11";

    /**
     * Output modes for setRenderDeviceOutputMode; the NONE value is also the starting mode.
     */
    public static final int FULL_PHOTO_NONE_MODE = 0;
    public static final int FULL_PHOTO_VERTICAL_MODE = 1;
    public static final int FULL_PHOTO_HORIZONTAL_MODE = 2;
    public static final int NOTIFICATION_DOWNLOAD_SERVICE_ID = 222222;
    public static final int NOTIFICATION_UPLOAD_SERVICE_ID = 333333;
    public static final int NOTIFICATION_QSYNC_SERVICE_ID = 444444;
    /**
     * Same value as the literal that updateNotification posts and cancels, so the summary
     * notification replaces itself rather than stacking up copies.
     */
    public static final int NOTIFICATION_TRANSFER_SUMMARY_ID = 555555;
    /**
     * Same value as the request code videoPlaybackStartActivity passes to startActivityForResult,
     * so an activity's onActivityResult can pick out the result of an external player.
     */
    public static final int REQUEST_CODE_VIDEO_STREAMING = 12345;
    public static final int WINDOW_DEFAULT_WIDTH = 480;
    public static final int WINDOW_DEFAULT_HEIGHT = 800;
    /**
     * These hold the same drawables that showSubThumbnail returns directly by resource ID.
     */
    private static final int SUB_THUMBNAIL_SYNCED = R.drawable.ic_synced;
    private static final int SUB_THUMBNAIL_SYNCING = R.drawable.ic_syncing;
    private static final int SUB_THUMBNAIL_FAILD = R.drawable.ic_error_sync;

    /**
     * Type labels stored as values in the extension tables below; isAudioType accepts both the
     * audio and the music label.
     */
    public static String AUDIO_TYPE = "audio";
    public static String MUSIC_TYPE = "music";
    public static String PHOTO_TYPE = "image";

    public static String VIDEO_TYPE = "video";
    public static String DOCUMENT_TYPE = "document";
    public static String ARCHIVE_TYPE = "archive";
    public static String SUBTITLE_TYPE = "text";

    /**
     * Format keys for transcoded variants; getOfflineTranscodedPath appends the 360 and 720 ones
     * to a stream URL as a format parameter.
     */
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

	/**
	 * Keys are lower-case extensions without the dot and every value is the matching type label;
	 * some lookups lower-case the extension first and others pass it as FileItem returns it.
	 */
	public static HashMap<String, String> PHOTO_TYPE_LIST = new HashMap<String, String>();
	public static HashMap<String, String> VIDEO_TYPE_LIST = new HashMap<String, String>();
    public static HashMap<String, String> DOCUMENT_TYPE_LIST = new HashMap();
    public static HashMap<String, String> ARCHIVE_TYPE_LIST = new HashMap();
    public static HashMap<String, String> SUBTITLE_TYPE_LIST = new HashMap();
    /**
     * Extensions the system player is taken to handle; showVideoPlayerSelectDlg adds webm here at
     * run time on API 14 and above.
     */
    public static HashMap<String, String> SYSTEM_PLAYER_SUPPORT_VIDEO_TYPE_LIST = new HashMap<String, String>();
    /**
     * Only mp4 is listed, so on a connected cast device an original-resolution file of any other
     * extension goes through the format warning dialog first.
     */
    public static HashMap<String, String> CHROMECAST_SUPPORT_VIDEO_TYPE_LIST = new HashMap<String, String>();

    private static AlertDialog isTheSameNASAlertDlg = null;
    public static QCL_Session selectedSession = null;
    /**
     * Server handed to TransferManager.initialize when a counter getter finds no manager yet; set
     * through setActiveServer.
     */
    private static QCL_Server mActiveServer = null;

    static {
        // Each loop maps every extension in its array to one type label; an extension listed in
        // two arrays, such as mp4, ends up in each matching table.
        for (String type : new String[] { "mp3", "m4a", "aac", "wav", "flac" })
            AUDIO_TYPE_LIST.put(type, AUDIO_TYPE);
        for (String type : new String[] { "jpg", "jpeg", "png", "gif", "bmp", "webp", "arw", "srf", "sr2", "dcr", "k25", "kdc", "cr2", "crw", "nef", "mrw", "ptx", "pef", "raf", "3fr", "erf", "mef", "mos", "orf", "rw2", "dng", "x3f" })
            PHOTO_TYPE_LIST.put(type, PHOTO_TYPE);
        for (String type : new String[] { "3gp", "mp4", "avi", "mpg", "mpeg", "ts", "m2ts", "wmv", "divx", "mov", "mkv",
                "flv", "rm", "rmvb", "vob", "m4v", "asf", "trp", "m1v", "m2t", "mts", "mod", "tod", "m2v", "tp","rmp4" })
            VIDEO_TYPE_LIST.put(type, VIDEO_TYPE);
        // A subset of the video table: 3gp and mp4 appear in both, so a system-player lookup never
        // succeeds for a non-video extension.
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
		// Runs once, when the class is first loaded, after the type tables above are built.
		DebugLog.log("CommonResource has been initialized!!!"); 
	}

    /**
     * Output device and mode are only stored and returned here; no method in this class acts on
     * them.
     */
    protected static OutputDeviceInfo mOutputDeviceInfo = null;
	private static int mOutputMode = FULL_PHOTO_NONE_MODE;

	/**
	 * Chain of folders from the root to the current one; each entry adds its real name to
	 * getCurrentFolderPath and its display name to getCurrentFolderDisplayPath. It stays null
	 * until setCurrentFolderPath runs.
	 */
	private static LinkedList<FolderInfo> currentFolderPath = null;
	private static LinkedList<FolderInfo> currentSearchFolderPath = null;
	/**
	 * Holds whatever list setFileList received, by reference.
	 */
	private static ArrayList<FileItem> fileList = null;

    /**
     * Shared by the player chooser and the quality chooser: each resets it to false before
     * showing, its checkbox listener sets it, and the row click handler reads it to decide whether
     * to persist the choice.
     */
    private static boolean isRememberVideoSelect = false;
    /**
     * The one loading dialog shared by all callers; showing a new one first dismisses a dialog
     * that is still on screen.
     */
    private static Dialog mDialog = null;

    /**
     * Filled by setSearchPathList; the list instance itself is never replaced, so a reference from
     * getAdvancedSearchPathList sees later updates.
     */
    private static ArrayList<FileItem> advancedSearchPathList = new ArrayList<FileItem>();
	/**
	 * Timestamp of the last progress callback in saveFileToFolder; being static, it makes
	 * concurrent copies share one 100 ms throttle, so one copy's update can hold back another's.
	 */
	private static long mPrevTransferStatusUpdate = 0;
    /**
     * Advanced search fields start empty and are only changed through their setters and
     * cleanAdvancedSearchInfo.
     */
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
    /**
     * Cache mode the ImageLoader was last configured with; it starts true to match the
     * one-argument getImageLoaderInstance.
     */
    private static boolean mIsLimitCacheSize = true;

	/**
	 * Data handed over from a share intent, a single URI or a URI list plus the intent's MIME
	 * type, kept until the next putSharingData call.
	 */
	private static Uri shareDataUri = null;
	private static ArrayList<Uri> shareDataUris = null;
	private static String intentType = "";

	/**
	 * Counters are decimal strings because TransferManager returns them that way; each getter
	 * refreshes its own field, and hasIncompleteTransferTasks reads these cached values without
	 * refreshing them.
	 */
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
	/**
	 * Auto photo counters are assigned only here and in resetAutoPhotoUploadInfo, so they read "0"
	 * unless changed outside the shown code.
	 */
	private static String mAutoPhotoUploadTotalCount = "0";
	private static String mAutoPhotoUploadCompletedCount = "0";
	private static String mAutoPhotoUploadIncompleteCount = "0";
	private static float mAutoPhotoUploadAverageSpeed = 0.0f;
	/**
	 * Side length in pixels that bitmapOverlay scales its result to.
	 */
	private static int mCalcGridViewColumnWidth = 96;
	private static String mCurrentExtractFolderPath = "";
	/**
	 * Created lazily by startTransferHttpServer and dropped again when starting fails or the
	 * server is switched off.
	 */
	private static TransferHttpServer mTransferHttpServer = null;
	
	/**
	 * Downloads and decodes an image from any URL the URLConnection supports, with no timeouts or
	 * TLS setup; URL and I/O errors are logged and give null, as does a body BitmapFactory cannot
	 * decode.
	 */
	public static Bitmap getBitmapFromServer(String serverUrl) {
		try {

			URL url = new URL(serverUrl);
			URLConnection conn = url.openConnection();
			conn.connect();
			InputStream in = conn.getInputStream();
			// The inner try closes the stream and releases an HTTP connection even when decoding
			// throws.
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				if (conn instanceof HttpURLConnection) {
					((HttpURLConnection) conn).disconnect();
				}
			}
		} catch (FileNotFoundException e) {
			DebugLog.log(e);
		} catch (MalformedURLException e) {
			DebugLog.log(e);
		} catch (IOException e) {
			DebugLog.log(e);
		}
		return null;
	}

    /**
     * Set by setContext and read by getAvailableCacheDir, showToastInMainThread, saveFileToNas,
     * updateDomainList, getTranscodingFilePath and checkFolderAvailableSize, so all of them need
     * setContext to have run.
     */
    private static Context mContext = null;
    private static Context mApplicationContext = null;

	/**
	 * Stores the given context for later static calls and keeps its application context separately
	 * for getApplicationContext and getInternalVersion.
	 */
	public static void setContext(Context tc) {
        mContext = tc;
        mApplicationContext = mContext.getApplicationContext();
    }
	
	/**
	 * Decodes at full size, sample size 1, into the view.
	 */
	public static ImageView getImageViewbyFile(ImageView v, File f) {
		return getImageViewbyFile(v, f, 1);
	}
	
	/**
	 * inSampleSize n decodes roughly one pixel in n along each axis, so 4 turns a 4000x3000 photo
	 * into about 1000x750; values of 1 or less act as 1.
	 */
	public static Bitmap getBitmapByFile(File f, int option) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = option;
		return BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
	}
	
	/**
	 * Returns the same view it received after setting the decoded bitmap; a file BitmapFactory
	 * cannot decode leaves the view with a null bitmap.
	 */
	public static ImageView getImageViewbyFile(ImageView v, File f, int option){
		
		BitmapFactory.Options opts = new BitmapFactory.Options(); 
		opts.inSampleSize = option;
		
		v.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath(), opts));
		return v;
	}
	
	/**
	 * Decodes at full resolution, so a large photo needs heap for its whole bitmap; a landscape
	 * image is turned a quarter so it fills a portrait view.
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
		
		// With a rotation matrix createBitmap makes a new bitmap with width and height swapped:
		// 4000x3000 becomes 3000x4000.
		bm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true); 
		
		v.setImageBitmap(bm);
		
		return v;
	}
	
	/**
	 * Stores the list by reference, so later edits to it show up in every path getter.
	 */
	public static void setCurrentFolderPath(LinkedList<FolderInfo> currentPath) {
		currentFolderPath = currentPath;
	}
	
	public static LinkedList<FolderInfo> getCurrentFolderPathLinkedList(){
		return CommonResource.currentFolderPath;
	}
	
	/**
	 * Joins each folder's real name in order and normalises the result through SyncUtils.formatDir
	 * and TeamFolderManager.getValidCurrentPath; the chain must have been set, as a null chain
	 * throws here.
	 */
	public static String getCurrentFolderPath() {
		String path = "";
		for (FolderInfo folderInfo : currentFolderPath) {
			path += folderInfo.getRealName();
		}
		return TeamFolderManager.getValidCurrentPath(SyncUtils.formatDir(path));
	}

	/**
	 * Same walk as getCurrentFolderPath but over display names and without the TeamFolderManager
	 * step; returns null instead of throwing when no chain has been set.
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

    public static void setFileList(ArrayList<FileItem> list) {
        fileList = list;
    }

    public static ArrayList<FileItem> getFileList() {
        return fileList;
    }
    /**
     * Search-mode counterpart of getCurrentFolderPath: needs setCurrentSearchFolderPath first and
     * skips the TeamFolderManager step.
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
    /**
     * Returns the innermost folder, or null when the chain is empty; the chain itself must not be
     * null.
     */
    @Nullable
    public static FolderInfo getCurrentFolderInfo(){
        if( currentFolderPath.size() > 0 ){
            return currentFolderPath.getLast();
        } else {
            return null;
        }
    }
    /**
     * True only for the MEDIA_MOUNTED state, so a read-only mount, which reports a different
     * state, counts as absent.
     */
    public static boolean isExternalStorageExist() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }
    /**
     * Block size is widened to long before the multiply: 4096-byte blocks times 1,000,000 free
     * blocks is 4,096,000,000, well past the int limit of 2,147,483,647.
     */
    public static long getExternalFreeSpace() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return (long) stat.getBlockSize() * stat.getAvailableBlocks();
    }
    public static void showLoadingProgressDialog(Activity activity) {
        showLoadingProgressDialog(activity, false, false);
    }
    /**
     * The cancelable flag is passed for both dialog arguments. A dialog that is held but no longer
     * showing is kept as is, and then no new one is created.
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
    /**
     * Does nothing when no dialog is held; clearing the field lets the next
     * showLoadingProgressDialog create a fresh dialog.
     */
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
        if (mContext != null) {
            cacheDir = mContext.getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = mContext.getCacheDir();
            }
        }
        return cacheDir;
    }
    /**
     * Fetches the thumbnail if needed, then decodes the cached .thumb file scaled toward
     * displaySize on both sides and applies EXIF rotation. Returns null when the fetch fails, no
     * cache directory exists or the cache file is missing.
     */
    @Deprecated
    public static Bitmap getBitmapPhotoThumbnail( Context context, QCL_Session session, FileItem qfile, int displaySize)
    {
        boolean bRet = getThumbnail( context, session, qfile ,displaySize);
        if( bRet ){
            File cacheDir = getAvailableCacheDir();
            if( cacheDir != null ){
                String serverDir = getCachePhotoThumbName(session, qfile);
                // The file name is the SHA-256 hex of the key from getCachePhotoThumbName plus a
                // .thumb suffix; getThumbnail and getThumbnailFromServer rebuild the same name, so
                // all three must stay in step.
                File thumbanilFile = new File( cacheDir, thumbnailFileNameGenerator( serverDir )+ ".thumb");
                if( thumbanilFile != null && thumbanilFile.exists() ) {
                    Bitmap image = QCL_PhotoUtil.decodeImageBitmap(thumbanilFile.getPath(), displaySize, displaySize );
                    // rotationPhoto may rewrite the cached file upright, so a later call reads an
                    // already rotated image.
                    return rotationPhoto(image, thumbanilFile);
                }
            }
        }
        return null;
    }
    /**
     * Returns true when a thumbnail source exists or was just fetched: the file itself for local
     * items, otherwise a cached or freshly downloaded .thumb file.
     */
    private static boolean getThumbnail(Context context, QCL_Session session, FileItem qfile,int displaySize )
    {
        boolean bRet = false;
        File thumbanilFile = null;
        DebugLog.log("photoFile name: "+ qfile.getName());
        DebugLog.log("photoFile size: "+ qfile.getSize());
        long orgFileSize = 0;
        // An unparseable size stops here before any network work; the parsed value is passed on to
        // the download as a fallback expected length.
        try{
            orgFileSize = Long.parseLong(qfile.getSize());
        }catch(Exception e){
            DebugLog.log(e);
            return false;
        }
        // Local items use their own path as the image source; no existence check is made for them.
        if( qfile.isLocalFile() ){
            thumbanilFile = new File( qfile.getPath() );
        } else {
            File cacheDir = getAvailableCacheDir();
            if( cacheDir != null ){
                String serverDir = getCachePhotoThumbName(session, qfile);
                thumbanilFile = new File( cacheDir, thumbnailFileNameGenerator(serverDir )+ ".thumb");
            }

            // Downloads only on a cache miss; an existing cache file is reused whatever its age.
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
     * Synchronized on the class, so only one thumbnail download runs at a time across all threads.
     * Returns the target file when the bytes arrived complete, or null after discarding partial
     * data.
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
            // A search result carries its own folder in its search path, so that wins over the
            // target path; folder and name are both URL-encoded.
            if( qfile.getSearchPath()!=null && !qfile.getSearchPath().equals("") ){
                // URLEncoder uses form encoding and turns a space into '+'; replaceBlank swaps
                // that for %20, so "My Photo.jpg" is sent as My%20Photo.jpg.
                serverDir = replaceBlank(URLEncoder.encode( qfile.getSearchPath(), "UTF-8"));
                serverFileName = replaceBlank(URLEncoder.encode( qfile.getName(), "UTF-8"));
            }else {
                serverDir = replaceBlank(URLEncoder.encode( qfile.getTargetPath(), "UTF-8"));
                serverFileName = replaceBlank(URLEncoder.encode( qfile.getName(), "UTF-8"));
            }
            fileUrl = CgiResult.genUrlGetThumb(session, serverDir, serverFileName, displaySize);
            DebugLog.log( "fileUrl = " + fileUrl);
            long contentLength = 0;
            // The session's scheme string selects plain HTTP; anything else opens HTTPS and
            // applies the certificate settings for the server's unique ID.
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
            // A 15 s read and 10 s connect timeout bound how long a stalled request can hold the
            // class lock this method takes.
            connection.setReadTimeout(15000);
            connection.setConnectTimeout(10000);
            // Connection: close asks the server to drop the socket after the response.
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Charset", "UTF-8");
            in = connection.getInputStream();
            tempfilename=thumbnailFileNameGenerator(getCachePhotoThumbName(session, qfile));
            DebugLog.log("tempFileName: "+tempfilename);
            // Data goes to a .temp file next to the target first, so a half-written download never
            // appears under the .thumb name that getThumbnail looks for.
            tempFile =new QCL_File(context,thumbanilFile.getParent(),tempfilename+".temp");

            fout =new FileOutputStream(tempFile);

            DebugLog.log("start downloading thumbnail...");

            byte data[] = new byte[8192];

            int numread = 0;
            // Copies in 8 KB chunks while keeping a byte total for the completeness check below.
            while ((numread = in.read(data)) > 0) {
                numtotalread += numread;
                DebugLog.log("total read: "+ numtotalread + " bytes");
                fout.write(data, 0, numread);
            }
            fout.flush();

            try {
                // The expected length comes from Content-Length; if that header is missing or not
                // a number the original file's size is used, and if that is empty too the length
                // stays 0 and the download is discarded.
                contentLength = Long.parseLong(connection.getHeaderField("Content-Length"));
            } catch (Exception e) {
                if (SyncUtils.isStringNotEmpty(qfile.getSize())) {
                    contentLength = Long.parseLong(qfile.getSize());
                }
            }
            DebugLog.log("contentLength: "+contentLength);
            DebugLog.log("numtotalread: "+numtotalread);
            // Renamed into place only on an exact byte match: 5,120 bytes read against a 5,120
            // header keeps it, 5,000 against 5,120 drops it.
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
                // After a successful rename the temp file no longer exists, so this only clears
                // leftovers from failed or rejected downloads.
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
     * Rewrites the '+' that URLEncoder emits for a space as %20; a literal plus was already
     * encoded as %2B, so it is untouched.
     */
    private static String replaceBlank(String str) {
        if(str.contains("+")) return str.replace("+", "%20");
        else return str;
    }
    /**
     * Reads the EXIF orientation of imgFile: the 90 and 270 values rotate the bitmap and overwrite
     * the file with the upright image, any other value or a missing tag returns the bitmap
     * unchanged, and unreadable EXIF data does the same.
     */
    public static Bitmap rotationPhoto(Bitmap orginalBitMap, File imgFile) {
        int orientation = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imgFile.getPath());
        } catch (IOException e) {
            DebugLog.log(e);
            return orginalBitMap;
        }
        orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        Matrix matrix = new Matrix();
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            matrix.setRotate(90);
            orginalBitMap = Bitmap.createBitmap(orginalBitMap, 0, 0, orginalBitMap.getWidth(), orginalBitMap.getHeight(), matrix, true);
            // Writing the rotated pixels back means the file needs no further turning; JPEGs
            // written by Bitmap.compress carry no EXIF orientation, so later calls leave it alone.
            saveFile(imgFile, orginalBitMap);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            // A negative angle turns counter-clockwise, which undoes the 270-degree tag.
            matrix.setRotate(-90);
            orginalBitMap = Bitmap.createBitmap(orginalBitMap, 0, 0, orginalBitMap.getWidth(), orginalBitMap.getHeight(), matrix, true);
            saveFile(imgFile, orginalBitMap);
        }
        return orginalBitMap;
    }

    /**
     * Overwrites imgFile in place as a JPEG at quality 100, whatever format it had before; errors
     * are only logged.
     */
    private static void saveFile(File imgFile, Bitmap orginalBitMap) {
        FileOutputStream fOutputStream;
        try {
            fOutputStream = new FileOutputStream(imgFile);
            orginalBitMap.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);
            fOutputStream.close();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }
    /**
     * Returns false only when the download folder exists and bytes already in it plus adjustSize
     * exceed the limit at the given index of the limit_value array; a limit of 0 means no limit
     * and a missing folder passes. Example: limit 1000, folder 900, adjustSize 200 gives 1100 and
     * false.
     */
    public static boolean checkDownloadFolderAvailableSizeFromIndex( Context context, long adjustSize, int index ) {
        File downloadPath = new File(SystemConfig.getDownloadPath(context));

        if (downloadPath.exists())
        {
            // The index comes from the caller, not from the saved folder_size preference.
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
     * Returns true when the file should be refused: no room per hasAvailableSize, or a failed
     * large-file trial. Because mQuota starts true it also returns true when anything throws, and
     * false only when both checks pass.
     */
    public static boolean checkFile(Context context, FileItem object){
        boolean isDownloadPathExist = false;
        long size = 0;
        boolean mQuota = true;
        try{
            // A missing or empty size counts as 0 bytes, which passes every space comparison.
            size = (SyncUtils.isStringNotEmpty(object.getSize()))? Long.parseLong(object.getSize()):
                size;
            // hasAvailableSize shows its own toast on failure, and the || short-circuits, so the
            // trial write in isFileSizeOverLimitation only runs when space looked sufficient.
            isDownloadPathExist = hasAvailableSize(context,object.getName(),size);
            if (!isDownloadPathExist||isFileSizeOverLimitation(context,object)) mQuota = true;
            else mQuota = false;
        }catch(Exception e){
            DebugLog.log("Exception: "+e.toString());
        }
        return mQuota;
    }
    /**
     * Checks whether localfilesize more bytes fit in the download folder, shows a toast naming the
     * file when they do not, and returns the verdict. The quota is the limit_value entry at the
     * saved folder_size index, where 0 means no quota.
     */
    public static boolean hasAvailableSize(Context context,String filename, long localfilesize)
    {
        File downloadPath = new File(SystemConfig.getDownloadPath(context));
        SharedPreferences settings = context.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
        String[] limitvalue = context.getResources().getStringArray(R.array.limit_value);
        // Index 0 is used when nothing is saved, so the first array entry is the default quota.
        long quota = Long.parseLong(limitvalue[settings.getInt("folder_size", 0)]);

        if (downloadPath.exists())
        {
            StatFs stat = new StatFs(downloadPath.getPath());
            long blockSize = stat.getBlockSize();
            long availavleBlockSize = stat.getAvailableBlocks();
            long downloadPathSize = 0;
            try {
                // A failed folder measurement is logged and leaves 0, which makes the quota test
                // more lenient.
                downloadPathSize = FileSizeConvert.getFileSize(downloadPath);
            } catch (Exception e) {
                DebugLog.log(e);
            }

			// get free space
			long freespace = availavleBlockSize * blockSize;
			long availableFileSize = 0;
			String contentMsg = "";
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
            // A missing download folder fails with its own message before any size is considered.
            String str = context.getString(R.string.str_no_available_storage);
            showToastInMainThread(context,str, Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Receives percentages from saveFileToFolder, capped at 100 and sent at most once per 100 ms.
     */
    public interface IProgressCallback {
        void onProgress(int progress);
    }

    /**
     * Builds the key that is hashed into the cache name: server name, current folder path with
     * each '/' turned into '-', one more '-', then the file name; server nas1, folder
     * "/Public/Photos/" and file a.jpg give nas1-Public-Photos--a.jpg. It uses the current browse
     * folder, not the item's own folder.
     */
    private static String getCachePhotoThumbName(QCL_Session session, FileItem fileItem){
        String folderPath = getCurrentFolderPath().replace("/", "-");
        return session.getServerName() + folderPath + "-" + fileItem.getName();
    }

    /**
     * Streaming is offered for any extension in the audio or video table; the extension is
     * lower-cased first, so MP4 and mp4 both match.
     */
    public static boolean checkFileSupportStreaming(FileItem fileItem){
        boolean ret = false;
        String fileType = fileItem.getExtension().toLowerCase();
        if(AUDIO_TYPE_LIST.get(fileType)!= null || VIDEO_TYPE_LIST.get(fileType) != null)
            ret = true;
        return ret;
    }
    /**
     * Quality 2 uses the plain HTTP path, 3 the real-time path when the file supports it, and any
     * other value an offline transcoded variant; a route that yields "" falls back to the plain
     * path. The log label is taken from SystemConfig.VIDEO_QUALITY_RULE, not from videoQuality, so
     * the two can differ.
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
        // Passes mContext, which setContext must already have stored.
        ConfigDebugToast.show(mContext, log_data, 1);

        return transcodingFileUrl;

    }
    /**
     * Quality 0 with the 360P flag "1" appends &format=mp4_360, quality 1 with the 720P flag
     * appends &format=mp4_720, and any other combination returns "" so the caller falls back. A
     * null flag throws, which the catch turns into "".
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
    /**
     * Appends rrt=1 after an ampersand, so the HTTP path is expected to carry a query already;
     * returns "" when the file does not support real-time transcoding.
     */
    private static String getRealTimeTranscodingPath(FileItem fileItem){
        String transcodingFileUrl = "";
        String httpPath = fileItem.getHttpPath();
        if(fileItem.getSupportRealTimeTranscoding().equals("1")) {
            transcodingFileUrl = httpPath + "&rrt=1";
        }
        return transcodingFileUrl;
    }

    /**
     * Each overload replaces only its own URI field plus the shared type, so the other URI field
     * keeps any value from an earlier share.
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

    /**
     * Name only: passes null, so no size is written.
     */
    public static String getFileNameByUri(Uri uri, ContentResolver resolver){
        return getFileNameAndSizeByUri(uri, resolver, null);
    }
    /**
     * Resolves a display name: content URIs ask the provider for DISPLAY_NAME, and for SIZE into
     * size[0] when an array is given; file URIs use the last path segment; other schemes get
     * "unknown_", the last segment, "_" and the current time as yyyy-MM-dd HH-mm-ss. Every result
     * passes through getBaseFileName.
     */
    public static String getFileNameAndSizeByUri(Uri uri, ContentResolver resolver, long[] size){
        String result = "unknown";
        if(uri != null && resolver != null){
            Cursor cursor = null;
            try{
                // A URI without a scheme skips this branch and then throws on the file-scheme
                // comparison; the outer catch leaves the result at "unknown".
                if (uri.getScheme() != null && uri.getScheme().toString().compareTo("content")==0){
                    try {
                        cursor = resolver.query(uri, null, null, null, null);
                        if(cursor!=null && cursor.moveToFirst()) {

                            int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                            result = Uri.parse(cursor.getString(index)).getLastPathSegment().toString();
                            // When the column exists, the provider's raw display name replaces the
                            // last-segment value parsed just above.
                            if (index >= 0)
                                result = cursor.getString(index);
                            if(size != null){
                                // Only size[0] is written, so a one-slot array is enough.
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
                    Date currentTime = new Date(System.currentTimeMillis());
                    // Slashes and colons in the timestamp are swapped for dashes so it can sit
                    // inside a file name.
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
        // Applied to every branch, so a provider name such as "../x.jpg" still comes out as just
        // x.jpg.
        return getBaseFileName(result);
    }

    /**
     * Keeps only the last path component and maps null, empty, "." and ".." to "unknown", so
     * joining the result to a folder path stays inside that folder.
     */
    private static String getBaseFileName(String name){
        if(name == null)
            return "unknown";
        String baseName = new File(name).getName();
        if(baseName.isEmpty() || baseName.equals(".") || baseName.equals(".."))
            return "unknown";
        return baseName;
    }

    /**
     * Permission URIs are resolved through QCL_Uri with the stored context; others query the
     * MediaStore DATA column. Returns "" when the provider has no row or the query fails.
     */
    public static String getFilePathFromContentUri(Uri uri, ContentResolver resolver){
        String result = "";
        Cursor cursor = null;
        String[] projection = new String[]{MediaStore.Images.Media.DATA};
        String uriStr = uri.toString();
        if(QCL_Uri.isPermissionUri(uri)){
            Uri qclUri= QCL_Uri.parse(uriStr,mContext,null);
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

    /**
     * Copies into the download folder under the resolved display name with no size, cancel flag or
     * progress callback, so the copy runs until the stream ends or an I/O error stops it.
     */
    public static void saveFileToDownloadFolder(Context context, Uri uri, ContentResolver resolver){
        String filename = CommonResource.getFileNameByUri(uri, resolver);
        QCL_File downloadFilePath = new QCL_File(context, SystemConfig.getDownloadPath(context), filename);
        saveFileToFolder(context, uri,resolver, downloadFilePath, 0, null, null);
    }

    /**
     * Copies one URI after another on the calling thread; a failure on one is logged inside
     * saveFileToFolder and the loop carries on.
     */
    public static void saveFilesToDownloadFolder(Context context, ArrayList<Uri> uriList, ContentResolver resolver){
        for(int i=0;i<uriList.size();i++){
            saveFileToDownloadFolder(context, uriList.get(i), resolver);
        }
    }

    /**
     * Copies a content URI's bytes into filePath in 1 KB chunks. Errors are logged rather than
     * thrown and nothing is returned, so a partial file can remain; both streams are closed in
     * finally.
     */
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
                // Progress fires at most once every 100 ms across all copies, since the timestamp
                // is static.
                if ((currentTime - mPrevTransferStatusUpdate) > 100) {
                    mPrevTransferStatusUpdate = currentTime;
                    // Percentage of fileSize: 5,000 of 20,000 bytes gives 25; it is capped at 100
                    // for a source longer than the stated size.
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

    /**
     * Stages the shared content as a file in the external cache under its display name, then
     * queues an upload of that file to targetPath on the session's server as a non-sync transfer.
     * The copy loop finishes before the upload is queued; the streams close afterwards in finally.
     */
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
            // Needs setContext; a second share with the same display name overwrites the staged
            // file.
            File file = new File(mContext.getExternalCacheDir(), filename);
            outputStream = new BufferedOutputStream( new FileOutputStream(file) );
            byte[] b = new byte[1024];
            int readLen;
            while ( (readLen = bis.read( b )) !=-1  ) {
                outputStream.write(b, 0, readLen);
            }
            String destinationFolder = null;
            QCL_Server qclServer = session.getServer();
            if(qclServer != null) {
                String displayPath = null;
                // The display path comes from TeamFolderManager, so a team folder appears under
                // its shown name in the transfer item.
                destinationFolder = SyncUtils.formatDir(targetPath);
                displayPath= TeamFolderManager.getInstance().getAcceptTeamFolderPathToDisplayPath(mContext,qclServer.getUniqueID(), false,destinationFolder);

                FileItem srcItem = SyncUtils.genBasicFileItem(mContext, null, false, destinationFolder, file.getPath(), displayPath);
                srcItem.setTransferStatus(1);


                // The upload is handed to TransferManager; this method returns before any bytes
                // reach the server.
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

    /**
     * Queues the URIs in order; each call stages its own cache copy.
     */
    public static void saveFilesToNas(String targetPath, ArrayList<Uri> uriList, ContentResolver resolver, QCL_Session session){
        for(int i=0;i<uriList.size();i++){
            saveFileToNas(targetPath, uriList.get(i), resolver, session);
        }
    }

    /**
     * Shows the toast directly, so this must run on a thread with a Looper, normally the UI
     * thread. Returns false when the folder is missing or the path lookup throws.
     */
    public static boolean checkDownloadFolderAvailable(Context context){
        try {
            File downloadPath = new File(SystemConfig.getDownloadPath(context));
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

    /**
     * Returns true only for a non-folder item of at least 2^31 bytes (2,147,483,648) whose trial
     * write fails; smaller files and folders return false without touching the disk.
     */
    public static boolean isFileSizeOverLimitation(final Context context, final FileItem fileItem){
        if(context == null || fileItem == null)
            return false;
       boolean isFileSizeOverLimitation = false;
       if (!isFolderType(fileItem.getType())) {
           // The size must be a decimal string; anything else throws out of this method.
           long fileSize = Long.parseLong(fileItem.getSize());
           if(fileSize < 2147483648L)
                   return false;
           String filename = SystemConfig.getDownloadPath(context) + "fileSizeOverLimitation";
           // A test file of the full size is written; if that fails, the storage cannot hold the file
           try{
               // Mode rws writes content and metadata synchronously. Seeking to size-1 and writing
               // one byte asks for a file of the full length, sparse where the file system allows
               // it: a 3,000,000,000-byte file writes at offset 2,999,999,999, and a file system
               // that cannot hold a file that long fails here.
               RandomAccessFile testFile = new RandomAccessFile(filename,"rws");
               try {
                   testFile.seek(fileSize-1);
                   testFile.writeByte((byte)255);
               } finally {
                   testFile.close();
               }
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
               // The trial file is removed whether or not the write succeeded.
               QCL_File testFile = new QCL_File(context,filename);
               testFile.delete();
           }

           if(isFileSizeOverLimitation){
                try {
                    // Toast needs a thread with a Looper, so this worker posts the message to the
                    // main looper to show it off the caller's thread.
                    new Thread() {
                        public void run() {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    Toast.makeText(context, fileItem.getName() + " file size is over limitation !!",
                                                        Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }.start();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

       }
       return isFileSizeOverLimitation;
    }

    /**
     * Not cancelable, so the OK button is the only way to close it; it must be created on the UI
     * thread.
     */
    static public void showMessageAlarm(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle( title )
                .setMessage( message )
                .setPositiveButton(context.getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Starts a background refresh of the session's server addresses. If the server has no getQid
     * value but has a cloud name and the QID controller lists cloud devices, the matching device
     * is merged into the stored record first. flagAt is only logged.
     */
    static public void updateDomainList(String flagAt, String newID, QCL_Session session){
        DebugLog.log("211001 - updateDomainList start, flagAt:"+ flagAt  +", newServerId:" + newID);
        QCL_Server updateServer = null;
        final Context context = mContext;
        String serverUniQueID;
        QCL_Server t_server = session.getServer();
        QBW_ServerController serverController = new QBW_ServerController(context);
        serverUniQueID = newID;
        QBW_QidController qidController = null;
        if(t_server.getQid().isEmpty() && !t_server.getMycloudnas().isEmpty()) {
            qidController = QidControllerManager.getInstance(context);
            if (qidController != null) {
                if (qidController.getCloudDeviceListCount() != 0) {
                    updateServer = qidController.updateSimilarCloudDeviceToServer(t_server);
                    // This merge runs synchronously on the calling thread, before the refresh
                    // thread starts.
                    serverController.updateServer(updateServer.getUniqueID(), updateServer);
                }
            }
        }
        // The Ext thread skips the same-device confirmation and always saves what it fetched;
        // gotoWhichLogin 1 equals GOTO_SERVER_LOGIN.
        UpdateDomainListExtThread upLoadCloudThread = new UpdateDomainListExtThread(context, serverController, serverUniQueID, session, 1, new QBW_CommandResultController());
        upLoadCloudThread.start();
    }

    /**
     * Copies freshly fetched addresses and ports into updateServer, saves it under serverUniQueID,
     * then merges any similar cloud device and raises SystemConfig.UPDATE_SERVERLIST. A null
     * updateServer returns at once; errors are logged.
     */
    static public void updateServerList(Context context,
                                        QCL_Server updateServer,
                                        QCL_Server t_server,
                                        QCL_Session session,
                                        String serverUniQueID,
                                        String []newDomains,
                                        VlinkController1_1 Vlink){
        try {
            QBW_ServerController serverController = new QBW_ServerController(context);
            String fileStationVersion = "";
            if (updateServer == null) {
                return;
            }
            QBW_CommandResultController commandResultController = new QBW_CommandResultController();
            AuthController authController = new AuthController(context);
            // Asks the server for its file station app version before any field changes; an empty
            // answer keeps the stored version.
            fileStationVersion = authController.getFileStationAppVersion(session, commandResultController);
            HashMap<String, String> Site_localIPs = null;
            // newDomains: [0] local IPs, [1] myQNAPcloud name, [2] DDNS, [3] external IP
            if (newDomains[0] != null) {
                Site_localIPs = new HashMap<String, String>();
                String[] useLocalIPs = newDomains[0].split(",");
                for (int i = 0; i < useLocalIPs.length; i++) {
                    Site_localIPs.put(useLocalIPs[i], useLocalIPs[i]);
                }
                updateServer.setLocalIP(Site_localIPs);
            }
            // An empty cloud name never clears the stored one, while empty DDNS or external IP
            // strings do overwrite their fields.
            if (newDomains[1] != null && !newDomains[1].isEmpty())
                updateServer.setMycloudnas(newDomains[1]);
            if (newDomains[2] != null)
                updateServer.setDDNS(newDomains[2]);
            if (newDomains[3] != null)
                updateServer.setExternalIP(newDomains[3]);

            updateServer.setUnknownDomainIP(false);
            // Link id and mapped port come from t_server, which the shown callers pass as the same
            // object as updateServer.
            updateServer.setVlinkId(t_server.getVlinkId());
            updateServer.setMappedLocalPort(t_server.getMappedLocalPort());
            if(fileStationVersion != null && fileStationVersion.length() > 0){
                updateServer.setFileStationAppVersion(fileStationVersion);
            }
            if(session != null){
                updateServer.setPassword(session.getPassword());
            }
            // Ports from the link controller replace stored ones only when positive, so an unknown
            // 0 keeps the old value.
            if(Vlink != null && Vlink.getCloudDeviceConnectionInfo() != null){
                if(Vlink.getCloudDeviceConnectionInfo().getInternalPort() > 0){
                    updateServer.setInternalHttpPort(Vlink.getCloudDeviceConnectionInfo().getInternalPort());
                }
                if(Vlink.getCloudDeviceConnectionInfo().getInternalSslPort() > 0){
                    updateServer.setInternalHttpsPort(Vlink.getCloudDeviceConnectionInfo().getInternalSslPort());
                }
                if(Vlink.getCloudDeviceConnectionInfo().getExternalPort() > 0){
                    updateServer.setExternalHttpPort(Vlink.getCloudDeviceConnectionInfo().getExternalPort());
                }
                if(Vlink.getCloudDeviceConnectionInfo().getExternalSslPort() > 0){
                    updateServer.setExternalHttpsPort(Vlink.getCloudDeviceConnectionInfo().getExternalSslPort());
                }
            }

            // The system port strings mirror the internal ports, e.g. "8080" for an internal HTTP
            // port of 8080.
            if(updateServer.getInternalHttpPort() > 0){
                updateServer.setSystemPort(Integer.toString(updateServer.getInternalHttpPort()));
            }
            if(updateServer.getInternalHttpsPort() > 0){
                updateServer.setSystemSSLPort(Integer.toString(updateServer.getInternalHttpsPort()));
            }
            updateServer.updateModifiedTime();
            // checkIsSameNAS reads this flag from the stored record before comparing cloud names.
            updateServer.setSameNasConfirmSuccess(true);
            serverController.updateServer(serverUniQueID, updateServer);
            QBW_QidController qidController = QidControllerManager.getInstance(context);
            if(qidController != null){
                if(qidController.getCloudDeviceListCount() != 0)
                {
                    QCL_Server resultServer = qidController.updateSimilarCloudDeviceToServer(updateServer);
                    serverController.updateServer(resultServer.getUniqueID(), resultServer);
                }
            }
            // Static flag for other screens to notice the saved change; this class only sets it.
            SystemConfig.UPDATE_SERVERLIST = true;
        }catch (Exception e){
            DebugLog.log("Exception: " + e.toString());
        }
    }

    static public boolean checkHostIsDeviceName(QCL_Server recordServer){
        boolean isDeviceName = false;

        if (recordServer == null || recordServer.getHost().isEmpty())
            return false;

        String tempHost = recordServer.getHost();

        if( !tempHost.isEmpty() && tempHost.indexOf(".") == -1 ){
            isDeviceName = true;
        }
        return isDeviceName;
    }

    static public boolean checkIsDDNS(String index){
        boolean isDDNS = false;
        if (index == null || index.isEmpty())
            return false;
        String item = index;
        if(QCL_QNAPCommonResource.checkIsMyQNAPcloud(item)){
            return false;
        }
        if(item.charAt(0) == '.' || item.charAt(item.length()-1) == '.'){
            return false;
        }
        if( item.indexOf(".") == -1 ){
            return false;
        }

        // Stops at the first letter found; a string of digits, hyphens and dots never sets the
        // flag.
        for(int checkCount = 0; checkCount < item.length(); checkCount ++){
            if((item.charAt(checkCount) >= 'A' && item.charAt(checkCount) <= 'Z')
                    || ( item.charAt(checkCount) >= 'a' && item.charAt(checkCount) <= 'z')){
                isDDNS = true;
                break;
            }
        }
        return isDDNS;
    }

    static public boolean checkIsLanExternalIP(String index){
        boolean IsLANExternalIP = false;
        if (index == null || index.isEmpty())
            return false;
        String item = index;
        int dot_count = countOccurrences(item, ".");
        if(dot_count != 3){
            return false;
        }
        if(item.charAt(0) == ' ' || item.charAt(item.length()-1) == ' '){
            return false;
        }
        for(int checkCount = 0; checkCount < item.length(); checkCount ++){
            if( (item.charAt(checkCount) >= '0' && item.charAt(checkCount) <= '9')
            || item.charAt(checkCount) == '.'){
                IsLANExternalIP = true;
            }else{
                IsLANExternalIP = false;
                break;
            }
        }

        return IsLANExternalIP;
    }

    /**
     * Counts non-overlapping matches by jumping past each one: "a.b.c.d" with "." gives 3 and
     * "aaaa" with "aa" gives 2.
     */
    static public int countOccurrences(String haystack, String needle) {
        int count = 0;
        int i = 0;
        while ((i = haystack.indexOf(needle, i)) != -1) {
            i += needle.length();
            count++;
        }
        return count;
    }


    @SuppressLint("DefaultLocale")
    static public boolean checkIPTheSame(String recordDomainName, String newDomainName){
        boolean IPTheSame = false;
        if(recordDomainName == null || newDomainName == null){
            return false;
        }
        if(recordDomainName.isEmpty() && newDomainName.isEmpty()){
            return true;
        }

        if(recordDomainName.isEmpty() && !newDomainName.isEmpty()){
            return false;
        }

        if(!recordDomainName.isEmpty() && newDomainName.isEmpty()){
            return false;
        }

        if(recordDomainName.toLowerCase().equals(newDomainName.toLowerCase())){
            IPTheSame = true;
        }

        return IPTheSame;
    }

    /**
     * More lenient than checkIPTheSame: an empty value on either side counts as a match, otherwise
     * case-insensitive equality decides; null on either side gives false.
     */
    static public boolean checkTwoAddressIsTheSame(String recordAddress, String newAddress){
        boolean TheSame = false;
        if(recordAddress == null || newAddress == null){
            return false;
        }

        if(recordAddress.isEmpty()){
            return true;
        }

        if(newAddress.isEmpty()){
            return true;
        }

        if(recordAddress.toLowerCase().equals(newAddress.toLowerCase())){
            return true;
        }

        return TheSame;

    }
    /**
     * Returns "" when the stored server and the freshly fetched addresses look like the same
     * device, otherwise a localised warning listing each differing item on its own line.
     */
    static public String checkIsSameNAS(Context context, QCL_Server recordServer, String []newDomains)
    {
        String failedReason = "";
        String errorMsg     = "";
        if(recordServer == null){
            return "";
        }
        String defaultUpdateVersion = "4.0.0";
        // The cloud-name comparison runs only when validNASFWversion accepts the stored firmware
        // against "4.0.0" and a cloud name was fetched, and then only after an earlier
        // confirmation or with a non-empty fetched name.
        if(QCL_FirmwareParserUtil.validNASFWversion(defaultUpdateVersion,recordServer.getFWversion()) && newDomains[1] != null){
            if (recordServer.isSameNasConfirmSuccess() || !newDomains[1].isEmpty()) {
                // Without a stored cloud name, the full host name stands in, but only if the
                // cloud-service check recognises it.
                if(recordServer.getMycloudnas().isEmpty()){
                    String tempHostName = QCL_QNAPCommonResource.getFullHostName(recordServer);
                    if(QCL_QNAPCommonResource.checkIsMyQNAPcloud(tempHostName)){
                        if (!CommonResource.checkIPTheSame(tempHostName, newDomains[1])) {
                            failedReason += "myQNAPcloud";
                        }
                    }
                }else if (!CommonResource.checkIPTheSame(recordServer.getMycloudnas(), newDomains[1])) {
                    failedReason += "myQNAPcloud";
                }
            }
        }
        // DDNS is compared unless the record is flagged as having an unknown domain; an empty
        // value on either side passes through checkTwoAddressIsTheSame.
        if(recordServer.isUnknownDomainIP() == false && newDomains[2] != null){
            if(!CommonResource.checkTwoAddressIsTheSame(recordServer.getDDNS(), newDomains[2])){
                if(!failedReason.isEmpty()){
                    failedReason +="\n";
                }
                failedReason += "DDNS";
            }
        }
        if(!failedReason.isEmpty()){
            // The joined reasons fill the format argument of the warning string.
            errorMsg = context.getResources().getString(R.string.login_wrong_nas, failedReason);
        }

        return errorMsg;
    }

    /**
     * Hands everything needed to finish the update to a confirm dialog built by QBU_DialogMgr; the
     * dialog's own handler decides what follows. A null context shows nothing.
     */
    static public void showConfirmDialog(Context context,
                                         String title,
                                         String message,
                                         QCL_Server updateServer,
                                         QCL_Server t_server,
                                         QCL_Session session,
                                         String serverUniQueID,
                                         String []newDomains,
                                         int gotoLogin,
                                         QBW_CommandResultController controller){
        try {
            new QBW_ServerController(context);
            if (context != null) {
                QBU_DialogMgr.getInstance().createDialog(context, DialogDef.ConfirmDialog)
                        .setTitle(title)
                        .setMessage(message)
                        .setUpdateServer(updateServer)
                        .setOldeServer(t_server)
                        .setUpdateSession(session)
                        .setUpdateServerID(serverUniQueID)
                        .setNewDomains(newDomains)
                        .setGotoWhichLogin(gotoLogin)
                        .setCommandResultController(controller)
                        .show();
            }
        }catch (Exception e){
            DebugLog.log(e);
        }

    }

    /**
     * When the chosen server differs from the one saved in preferences, or a login refresh is
     * pending, saves the new id, purges cached files and then clears the refresh marker; otherwise
     * it does nothing.
     */
    static public void checkServer(Context context, QCL_Server server){
        String serverid = server.getUniqueID();
        String LoginRefresh = server.getLoginRefresh();
        SharedPreferences shared = context.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
        String serverid_prev = shared.getString("serverID", "");
        if(!(serverid.toString().equals(serverid_prev.toString())) || (!LoginRefresh.toString().equals(""))) {
            shared.edit().putString("serverID", serverid).commit();
            new QBW_ServerController(context);
            File cacheDir = context.getCacheDir();

            String currentServerID = "";
            if (server != null && !serverid.isEmpty()) {
                // Per-server cache folders are named by the 64-character SHA-256 hex of the server
                // id.
                currentServerID = QCL_HashUtil.computeSha256HexString(server.getUniqueID());
                if(FileController.checkDirectory(cacheDir, currentServerID+"/") == false){
                    currentServerID = "";
                }
            }
            // When the hashed folder is missing the id is blanked, the path becomes the cache root
            // with a doubled slash that java.io.File collapses, and the root's own entries are
            // deleted instead.
            String cachePath = cacheDir.getAbsolutePath() + "/" + currentServerID+"/";
            File ServerCacheDir = new File(cachePath);
            if (ServerCacheDir.isDirectory() && ServerCacheDir.exists()) {
                File[] str = ServerCacheDir.listFiles();
                // File.delete removes files and empty folders only, so non-empty subfolders stay.
                for (File file : str) {
                    file.delete();
                }
                ServerCacheDir.delete();
            }else{
                File files[] = cacheDir.listFiles();
                for (File file : files) {
                    file.delete();
                }
            }
            // Clearing the marker means a later call with the same server id skips the purge.
            server.setLoginRefresh("");
        }
    }

    /**
     *  getDownloadTotalCount:
     *  @return : The total downloading transfer supporting by current Qsync.
     */
    static public String getDownloadTotalCount(){
        // Each counter getter creates the TransferManager on demand from mContext and
        // mActiveServer, so setContext and setActiveServer should come before the first call.
        TransferManager tm = TransferManager.getInstance();
        if( tm==null )
            tm = TransferManager.initialize(mContext, mActiveServer);
        // The string from TransferManager is cached in the static field as well as returned.
        mDownloadTotalCount = tm.getTransferTotalCount(TransferStatusDefineValue.TypeCode.TYPE_DOWNLOAD);
        return mDownloadTotalCount;
    }

    /**
     *  getDownloadCompletedCount:
     *  @return : The total complete downloading transfer supporting by current Qsync.
     */
    static public String getDownloadCompletedCount(){
        TransferManager tm = TransferManager.getInstance();
        if( tm==null )
            tm = TransferManager.initialize(mContext, mActiveServer);
        mDownloadCompletedCount =
                tm.getTransferCompletedCount(TransferStatusDefineValue.TypeCode.TYPE_DOWNLOAD);
        return mDownloadCompletedCount;
    }

    /**
     *  getDownloadFailedCount:
     *  @return : The total failed downloading transfer supporting by current Qsync.
     */
    static public String getDownloadFailedCount(){
        TransferManager tm = TransferManager.getInstance();
        if( tm==null )
            tm = TransferManager.initialize(mContext, mActiveServer);
        mDownloadFailedCount =
                tm.getTransferFailedCount(TransferStatusDefineValue.TypeCode.TYPE_DOWNLOAD);
        return mDownloadFailedCount;
    }

    /**
     *  getDownloadIncompleteCount:
     *  @return : The total incomplete downloading transfer supporting by current Qsync.
     */
    static public String getDownloadIncompleteCount(){
        TransferManager tm = TransferManager.getInstance();
        if( tm==null )
            tm = TransferManager.initialize(mContext, mActiveServer);
        // Refreshes the download field that hasIncompleteTransferTasks checks.
        mDownloadIncompleteCount =
                tm.getTransferIncompleteCount(TransferStatusDefineValue.TypeCode.TYPE_DOWNLOAD);
        return mDownloadIncompleteCount;
    }

    /**
     *  getOfflineDownloadTotalCount:
     *  @return : The total downloading transfer in offline from qsync nas.
     */
    static public String getOfflineDownloadTotalCount(){
        TransferManager tm = TransferManager.getInstance();
        if( tm==null )
            tm = TransferManager.initialize(mContext, mActiveServer);
        // Sync transfers are counted under TYPE_SYNC_DOWNLOAD, apart from downloads the user
        // starts.
        mOfflineDownloadTotalCount =
                tm.getTransferTotalCount(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD);
        return mOfflineDownloadTotalCount;
    }

    /**
     *  getOfflineDownloadCompletedCount:
     *  @return : The total complete downloading transfer in offline from qsync nas.
     */
    static public String getOfflineDownloadCompletedCount(){
        TransferManager tm = TransferManager.getInstance();
        if( tm==null )
            tm = TransferManager.initialize(mContext, mActiveServer);
        mOfflineDownloadCompletedCount =
                tm.getTransferCompletedCount(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD);
        return mOfflineDownloadCompletedCount;
    }

    /**
     *  geOfflineDownloadFailedCount:
     *  @return : The total failed downloading transfer in offline from qsync nas.
     */
    static public String geOfflineDownloadFailedCount(){
        TransferManager tm = TransferManager.getInstance();
        if( tm==null )
            tm = TransferManager.initialize(mContext, mActiveServer);
        mOfflineDownloadFailedCount =
                tm.getTransferFailedCount(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD);
        return mOfflineDownloadFailedCount;
    }

    /**
     *  getOfflineDownloadIncompleteCount:
     *  @return : The total incomplete downloading transfer in offline from qsync nas.
     */
    static public String getOfflineDownloadIncompleteCount(){
        TransferManager tm = TransferManager.getInstance();
        if( tm==null )
            tm = TransferManager.initialize(mContext, mActiveServer);
        mOfflineDownloadIncompleteCount =
                tm.getTransferIncompleteCount(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD);
        return mOfflineDownloadIncompleteCount;
    }

    /**
     *  getUploadTotalCount:
     *  @return : The total uploading transfer supporting by current Qsync.
     */
    static public String getUploadTotalCount(){
        TransferManager tm = TransferManager.getInstance();
        if( tm==null )
            tm = TransferManager.initialize(mContext, mActiveServer);
        mUploadTotalCount = tm.getTransferTotalCount(TransferStatusDefineValue.TypeCode.TYPE_UPLOAD);
        return mUploadTotalCount;
    }

    /**
     *  getUploadCompletedCount:
     *  @return : The total complete uploading transfer supporting by current Qsync.
     */
    static public String getUploadCompletedCount(){
        TransferManager tm = TransferManager.getInstance();
        if( tm==null )
            tm = TransferManager.initialize(mContext, mActiveServer);
        mUploadCompletedCount =
                tm.getTransferCompletedCount(TransferStatusDefineValue.TypeCode.TYPE_UPLOAD);
        return mUploadCompletedCount;
    }

    /**
     *  getUploadFailedCount:
     *  @return : The total failed uploading transfer supporting by current Qsync.
     */
    static public String getUploadFailedCount(){
        TransferManager tm = TransferManager.getInstance();
        if( tm==null )
            tm = TransferManager.initialize(mContext, mActiveServer);
        mUploadFailedCount =
                tm.getTransferFailedCount(TransferStatusDefineValue.TypeCode.TYPE_UPLOAD);
        return mUploadFailedCount;
    }

    /**
     *  getUploadIncompleteCount:
     *  @return : The total incomplete uploading transfer supporting by current Qsync.
     */
    static public String getUploadIncompleteCount(){
        TransferManager tm = TransferManager.getInstance();
        if( tm==null )
            tm = TransferManager.initialize(mContext, mActiveServer);
        // Refreshes the upload field that hasIncompleteTransferTasks checks.
        mUploadIncompleteCount =
                tm.getTransferIncompleteCount(TransferStatusDefineValue.TypeCode.TYPE_UPLOAD);
        return mUploadIncompleteCount;
    }

    /**
     *  getOfflineUploadTotalCount:
     *  @return : The total uploading transfer in offline from qsync nas.
     */
    static public String getOfflineUploadTotalCount(){
        TransferManager tm = TransferManager.getInstance();
        if( tm==null )
            tm = TransferManager.initialize(mContext, mActiveServer);
        // Sync uploads are counted under TYPE_SYNC_UPLOAD, apart from uploads the user starts.
        mOfflineUploadTotalCount =
                tm.getTransferTotalCount(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD);
        return mOfflineUploadTotalCount;
    }

    /**
     *  getOfflineUploadCompletedCount:
     *  @return : The total complete uploading transfer in offline from qsync nas.
     */
    static public String getOfflineUploadCompletedCount(){
        TransferManager tm = TransferManager.getInstance();
        if( tm==null )
            tm = TransferManager.initialize(mContext, mActiveServer);
        mOfflineUploadCompletedCount =
                tm.getTransferCompletedCount(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD);
        return mOfflineUploadCompletedCount;
    }

    /**
     *  getOfflineUploadFailedCount:
     *  @return : The total failed uploading transfer in offline from qsync nas.
     */
    static public String getOfflineUploadFailedCount(){
        TransferManager tm = TransferManager.getInstance();
        if( tm==null )
            tm = TransferManager.initialize(mContext, mActiveServer);
        mOfflineUploadFailedCount =
                tm.getTransferFailedCount(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD);
        return mOfflineUploadFailedCount;
    }

    /**
     * Compares unique IDs with the server the controller reports for automatic upload; a null
     * server or no configured server gives false.
     */
    public static boolean isAutoUploadServer(Context context, QCL_Server server) {
        QBW_ServerController serverController = new QBW_ServerController(context);
        QCL_Server qsyncAutoUploadServer = serverController.getQsyncServer();
        return (server != null && qsyncAutoUploadServer != null && server.getUniqueID().equals(qsyncAutoUploadServer.getUniqueID()));
    }
    /**
     * Same test against the controller's other auto-upload server record.
     */
    public static boolean isQGenieAutoUploadServer(Context context, QCL_Server server) {
        QBW_ServerController serverController = new QBW_ServerController(context);
        QCL_Server qsyncAutoUploadServer = serverController.getQGenieAutoUploadServer();
        return (server != null && qsyncAutoUploadServer != null && server.getUniqueID().equals(qsyncAutoUploadServer.getUniqueID()));
    }
    /**
     * Reads only cached counter strings, so the answer reflects the last calls to
     * getUploadIncompleteCount and getDownloadIncompleteCount; each string must hold an integer.
     */
    public static boolean hasIncompleteTransferTasks() {
        if (mUploadIncompleteCount != null && Integer.valueOf(mUploadIncompleteCount).intValue() > 0)
            return true;
        if (mDownloadIncompleteCount != null && Integer.valueOf(mDownloadIncompleteCount).intValue() > 0)
            return true;
        if (mAutoPhotoUploadIncompleteCount != null && Integer.valueOf(mAutoPhotoUploadIncompleteCount).intValue() > 0)
            return true;
        else
            return false;
    }

    public static void resetAutoPhotoUploadInfo() {
        mAutoPhotoUploadTotalCount      = "0";
        mAutoPhotoUploadCompletedCount  = "0";
        mAutoPhotoUploadIncompleteCount = "0";
        mAutoPhotoUploadAverageSpeed    = 0;
    }
    public static void setCurrentExtractFolderPath(String path) {
        mCurrentExtractFolderPath = path;
    }

    public static String getCurrentExtractFolderPath() {
        return mCurrentExtractFolderPath;
    }

	/**
	 * Rebuilds the ongoing transfer summary notification: cancelled when there are no downloads
	 * and no uploads, or when the show_transfer_status_notification preference is not 1, otherwise
	 * posted with incomplete counts and a cancel button. Failures are logged.
	 */
	public static void updateNotification(Context context) {

		if (context != null) {
			try {

				NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = new Notification();

				Intent intent = new Intent(context, TransferStatusSummaryActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				// FLAG_UPDATE_CURRENT keeps a single pending intent for this activity and
				// refreshes it on each call.
				PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				RemoteViews mContentView = new RemoteViews(context.getPackageName(), R.layout.notification_transfer_summary);

				// These calls also refresh the cached total counters.
				String downloadTotalCountStr = getDownloadTotalCount();
				String uploadTotalCountStr = getUploadTotalCount();
				int downloadTotalCount = Integer.parseInt(downloadTotalCountStr);
				int uploadTotalCount = Integer.parseInt(uploadTotalCountStr);
				// With 0 downloads and 0 uploads the notification is cancelled and the method
				// returns before fetching the incomplete counts.
				if (downloadTotalCount <= 0 && uploadTotalCount <= 0) {
					mNotificationManager.cancel(555555);
					return;
				}
				String downloadIncompleteStr = context.getResources().getString(R.string.str_download_incomplete_tasks)
						+ context.getResources().getString(R.string.comma) + getDownloadIncompleteCount();
				String uploadIncompleteStr = context.getResources().getString(R.string.str_upload_incomplete_tasks)
						+ context.getResources().getString(R.string.comma) + getUploadIncompleteCount();
				String autoUploadIncompleteStr = "";
				DebugLog.log("uploadStatusString: " + uploadIncompleteStr);
				DebugLog.log("downloadStatusString: " + downloadIncompleteStr);
				DebugLog.log("autoUploadStatusString: " + autoUploadIncompleteStr);

				// The auto upload part is always empty here, which leaves two trailing spaces in
				// the text.
				String notificationString = downloadIncompleteStr + "  " + uploadIncompleteStr + "  " + autoUploadIncompleteStr;
				mContentView.setTextViewText(R.id.textView_Title, context.getString(R.string.str_transfer_status));
				mContentView.setTextViewText(R.id.textView_Message, notificationString);

				Intent cancelIntent = new Intent(context, NotificationIntentReceiver.class);
				// The cancel button sends a broadcast to NotificationIntentReceiver rather than
				// opening an activity.
				PendingIntent btPendingIntent = PendingIntent.getBroadcast(context, 0, cancelIntent, 0);
				mContentView.setOnClickPendingIntent(R.id.notification_btn_cancel, btPendingIntent);

				SharedPreferences pref = context.getSharedPreferences("qsync_preferences", 0);
				if (pref.getInt("show_transfer_status_notification", 0) == 1) {
					notification.contentView = mContentView;
					notification.contentIntent = pIntent;

					notification.icon = R.drawable.ic_notification_qsync;
					// FLAG_ONGOING_EVENT keeps the notification from being swiped away.
					notification.flags = Notification.FLAG_ONGOING_EVENT;

					mNotificationManager.notify(555555, notification);
				} else {
					mNotificationManager.cancel(555555);
				}
			} catch (Exception e) {
				DebugLog.log(e);
			}

		}
	}

	/**
	 * Looks up a local file in MediaStore by its absolute path. Photos map to their image content
	 * URI; videos take their _ID from the video table and append it to the video thumbnails URI.
	 * Returns null for other types or files MediaStore has not indexed.
	 */
	public static Uri getMediaStoreThumbnailContentUri(Context mContext, String path) {
		Cursor cursor = null;
		long id = 0;
		Uri content = null;
		try {

			String ext = "";
			// The extension is the text after the last dot, but only if that dot is neither first
			// nor last: "a.JPG" gives jpg, while ".jpg" and "a." give nothing.
			int indexOfDot = path.lastIndexOf('.');

			if ((indexOfDot > 0) && ((indexOfDot) < path.length() - 1)) {
				ext = path.substring(indexOfDot + 1).toLowerCase();
			}
			if (PHOTO_TYPE_LIST.get(ext) != null) {

				cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.MediaColumns._ID },
						MediaStore.MediaColumns.DATA + "=? ", new String[] { path }, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						content = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

					}
				}
			} else if (VIDEO_TYPE_LIST.get(ext) != null) {

				cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.MediaColumns._ID },
						MediaStore.MediaColumns.DATA + "=? ", new String[] { path }, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						content = ContentUris.withAppendedId(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, id);
					}
				}
			}
		} catch (Exception e) {
			DebugLog.log(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		DebugLog.log("uri: " + content);
		return content;
	}
	
	/**
	 * Uses the same extension rule as the MediaStore helpers; any path whose lower-cased extension
	 * is in the photo table counts, whatever its content.
	 */
	public static boolean isImage(String path) {
		try {

			String ext = "";
			int indexOfDot = path.lastIndexOf('.');

			if ((indexOfDot > 0) && ((indexOfDot) < path.length() - 1)) {
				ext = path.substring(indexOfDot + 1).toLowerCase();
			}
			if (PHOTO_TYPE_LIST.get(ext) != null) {
				return true;
			}
		} catch (Exception e) {
			DebugLog.log(e);
		}
		return false;
	}

	/**
	 * Like getMediaStoreThumbnailContentUri but returns the string form, and for videos appends
	 * the id to the video media URI rather than the thumbnails URI.
	 */
	public static String getMediaStoreThumbnailContentUriPath(Context mContext, String path) {
		Cursor cursor = null;
		long id = 0;
		String content = null;
		try {

			String ext = "";
			int indexOfDot = path.lastIndexOf('.');

			if ((indexOfDot > 0) && ((indexOfDot) < path.length() - 1)) {
				ext = path.substring(indexOfDot + 1).toLowerCase();
			}
			if (PHOTO_TYPE_LIST.get(ext) != null) {
				cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.MediaColumns._ID },
						MediaStore.MediaColumns.DATA + "=? ", new String[] { path }, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						content = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id).toString();

					}
				}
			} else if (VIDEO_TYPE_LIST.get(ext) != null) {
				cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.MediaColumns._ID },
						MediaStore.MediaColumns.DATA + "=? ", new String[] { path }, null);

				if (cursor != null) {
					if (cursor.moveToFirst()) {
						id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						content = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id).toString();
					}
				}
			}
		} catch (Exception e) {
			DebugLog.log(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		DebugLog.log("uri: " + content);
		return content;
	}

	/**
	 * Returns a MediaStore micro thumbnail for an indexed photo or video, with the video icon
	 * drawn over video frames; null when the file is not indexed or has another type.
	 */
	public static Bitmap getMediaStoreThumbnail(Context mContext, String path) {
		Cursor cursor = null;
		// Stays -1 when no matching row is found, which skips both thumbnail calls.
		long id = -1;
		Bitmap videothumbnail = null;
		try {

			String ext = "";
			try {
				int indexOfDot = path.lastIndexOf('.');

				if ((indexOfDot > 0) && ((indexOfDot) < path.length() - 1)) {
					ext = path.substring(indexOfDot + 1).toLowerCase();
				}
				if (PHOTO_TYPE_LIST.get(ext) != null) {
					cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.MediaColumns._ID }, MediaStore.MediaColumns.DATA + "=? ", new String[] { path }, null);

				} else if (VIDEO_TYPE_LIST.get(ext) != null) {
					cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.MediaColumns._ID }, MediaStore.MediaColumns.DATA + "=? ", new String[] { path }, null);
				}
			} catch (Exception e) {
				DebugLog.log(e);
			}

			try {

				if (cursor != null) {
					if (cursor.moveToFirst()) {
						id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						cursor.close();
					}
				}

				if (id > -1) {
					if (PHOTO_TYPE_LIST.get(ext) != null) {
						videothumbnail = MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND,
								null);
					} else if (VIDEO_TYPE_LIST.get(ext) != null) {
						videothumbnail = MediaStore.Video.Thumbnails.getThumbnail(mContext.getContentResolver(), id, MediaStore.Video.Thumbnails.MICRO_KIND,
								null);

						// bitmapOverlay stretches the icon to the frame size and scales the result
						// to the grid column width.
						Bitmap markResource = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.video_icon);
						videothumbnail = bitmapOverlay(videothumbnail, markResource);
					}
				}
			} catch (Exception e) {
				DebugLog.log(e);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return videothumbnail;
	}

	/**
	 * Draws markResource stretched over background, frees the stretched copy and returns the
	 * result scaled to a square of mCalcGridViewColumnWidth pixels, 96 by default; a 320x240 frame
	 * ends up 96x96 with its aspect ratio changed. Any failure returns null.
	 */
	public static Bitmap bitmapOverlay(Bitmap background, Bitmap markResource) {
		Bitmap bmp = null;
		try {

			bmp = Bitmap.createBitmap(background.getWidth(), background.getHeight(), background.getConfig());
			Bitmap bitmapOverlay = Bitmap.createScaledBitmap(markResource, background.getWidth(), background.getHeight(), false);
			Canvas canvas = new Canvas(bmp);
			canvas.drawBitmap(background, 0, 0, null);
			canvas.drawBitmap(bitmapOverlay, 0, 0, null);

			bitmapOverlay.recycle();

			return Bitmap.createScaledBitmap(bmp, mCalcGridViewColumnWidth, mCalcGridViewColumnWidth, false);

		} catch (Exception e) {
			DebugLog.log(e);
		}
		return null;
	}

	/**
	 * SHA-256 hex gives a fixed 64-character name of 0-9 and a-f whatever the length or characters
	 * of the path, so it fits as a file name.
	 */
	public static String thumbnailFileNameGenerator(String filePath) {
		String rtn = "";
		rtn = QCL_HashUtil.computeSha256HexString(filePath);
		return rtn;
	}

	/**
	 * Shown only when called on the main thread; from any other thread the call does nothing.
	 * Every choice first records the file's folder: its search path if it has one, otherwise the
	 * current folder.
	 */
	public static void showOnlineVideoStreamingManagementOriginalChoiceDialog(final Activity activity, final QCL_Session session, final FileItem currentFile,
			final VideoInfo videoInfo) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			final CharSequence[] items = { activity.getResources().getString(R.string.str_playback_now),
					activity.getResources().getString(R.string.str_online_transcode_management),
					activity.getResources().getString(R.string.str_playback_original_file), activity.getResources().getString(R.string.cancel) };
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			TextView title = new TextView(activity);
			title.setText(R.string.str_online_transcode_resource_full_choose_action_title);
			title.setTextAppearance(activity, android.R.style.TextAppearance_Large);
			CommonResource.addPaddingForTitleTextView(activity, title);
			builder.setCustomTitle(title);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String cPath = CommonResource.getCurrentFolderPath();
					String realPath = (currentFile.getSearchPath() != null && currentFile.getSearchPath().length() > 0) ? currentFile.getSearchPath() : cPath;
					currentFile.setFolderPath(realPath);
					switch (which) {
						case 0:
							// Plays with the VideoInfo exactly as given.
							showVideoPlayerSelectDlg(activity, session, currentFile, videoInfo);
							break;
						// The management choice only updates the folder path and then closes with
						// the dialog.
						case 1:

							break;
						case 2:
							// A copy is changed, so the caller's VideoInfo keeps its resolution; 0
							// selects the original file.
							VideoInfo videoInfo4Original = new VideoInfo(videoInfo);
							videoInfo4Original.setResolution(0);
							showVideoPlayerSelectDlg(activity, session, currentFile, videoInfo4Original);
							break;
						case 3:
							dialog.dismiss();
							break;
						default:
							break;
					}

				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Same main-thread rule; retry repeats the server resource check, which can lead back to this
	 * dialog.
	 */
	public static void showOnlineVideoTranscodeNonAdminUserChoiceDialog(final Activity activity, final QCL_Session session, final FileItem currentFile,
			final VideoInfo videoInfo) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			final CharSequence[] items = { activity.getResources().getString(R.string.retry), activity.getResources().getString(R.string.str_playback_original_file),
					activity.getResources().getString(R.string.cancel) };
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			TextView title = new TextView(activity);
			title.setText(R.string.str_online_transcode_resource_full_choose_action_title);
			title.setTextAppearance(activity, android.R.style.TextAppearance_Large);
			CommonResource.addPaddingForTitleTextView(activity, title);
			builder.setCustomTitle(title);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						streamingVideoCheckNASResourceState(activity, session, currentFile, videoInfo);
						return;
					}
					if (which == 1) {
						VideoInfo videoInfo4Original = new VideoInfo(videoInfo);
						videoInfo4Original.setResolution(0);
						showVideoPlayerSelectDlg(activity, session, currentFile, videoInfo4Original);
						return;
					}
					if (which == 2) {
						dialog.dismiss();
						return;
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Same three items as the non-admin dialog under an error title; the separate ifs act like
	 * else-ifs because which holds one value.
	 */
	public static void showOnlineVideoTranscodeUnknownErrorChoiceDialog(final Activity activity, final QCL_Session session, final FileItem currentFile,
			final VideoInfo videoInfo) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			final CharSequence[] items = { activity.getResources().getString(R.string.retry), activity.getResources().getString(R.string.str_playback_original_file),
					activity.getResources().getString(R.string.cancel) };
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			TextView title = new TextView(activity);
			title.setText(R.string.str_error_online_transcode_failed);
			title.setTextAppearance(activity, android.R.style.TextAppearance_Large);
			CommonResource.addPaddingForTitleTextView(activity, title);
			builder.setCustomTitle(title);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						CommonResource.streamingVideoCheckNASResourceState(activity, session, currentFile, videoInfo);
					}
					if (which == 1) {
						VideoInfo videoInfo4Original = new VideoInfo(videoInfo);
						videoInfo4Original.setResolution(0);
						showVideoPlayerSelectDlg(activity, session, currentFile, videoInfo4Original);
					}
					if (which == 2) {
						dialog.dismiss();
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Starts playback of a server video: on the main thread it shows the loading dialog and runs
	 * videoPlaybackPreProcess on a worker, keeping its server requests off the UI thread. Called
	 * from another thread it does nothing.
	 */
	public static void startOnlineVideoStreamingProcess(final Activity activity, final QCL_Session session, final FileItem currentFile) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			showLoadingProgressDialog(activity, false, false);

			new Thread(new Runnable() {
				public void run() {
					try {
						CommonResource.videoPlaybackPreProcess(activity, session, currentFile);
					} catch (Exception ex) {
						DebugLog.log(ex);
					} finally {
						// Dismisses on the UI thread once the worker ends, skipped when the
						// activity is already destroyed.
						activity.runOnUiThread(new Runnable() {
							public void run() {
								if (activity != null && !activity.isDestroyed()) {
									CommonResource.dismissLoadingProgressDialog();
								}
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * Unless the user ticked the do-not-show box, first explains choosing an external app; OK then
	 * launches the view intent through videoPlaybackStartActivity.
	 */
	public static void streamingVideoWithOtherApps(final Activity activity, final QCL_Session session, final FileItem fileItem, final VideoInfo videoInfo) {
		final SharedPreferences pref = activity.getSharedPreferences("qsync_preferences", 0);
		if (pref.getInt("show_open_video_message", 1) == 1) {
			View checkBoxView = View.inflate(activity, R.layout.checkbox_framelayout, null);
			CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
			checkBox.setText(R.string.str_do_not_show_this_message_again);
			// The preference changes as soon as the box is toggled, even if the dialog is then
			// closed without OK.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					DebugLog.log("isChecked: " + isChecked);
					SharedPreferences.Editor editor = pref.edit();
					if (isChecked)
						editor.putInt("show_open_video_message", 0).commit();
					else
						editor.putInt("show_open_video_message", 1).commit();
				}
			});

			AlertDialog.Builder chooseActionAlertDialogBuilder = new AlertDialog.Builder(activity);
			chooseActionAlertDialogBuilder.setTitle(R.string.str_choose_application);

			chooseActionAlertDialogBuilder.setMessage(R.string.str_open_video_suggestion_message).setView(checkBoxView).setCancelable(true)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							videoPlaybackStartActivity(activity, session, fileItem, videoInfo);
						}
					}).show();

		} else {
			videoPlaybackStartActivity(activity, session, fileItem, videoInfo);
		}
	}

    /**
     * Fills in the MIME type, stores the playback data statically on VideoPlayerActivity and
     * starts it with the session as an extra; the loading dialog is dismissed just before the
     * launch, and closeExpiredPlayer is passed through to VideoPlayerActivity.
     */
    private static void playwithVLC(Activity activity, QCL_Session session, FileItem currentFile, VideoInfo videoInfo, boolean closeExpiredPlayer) {
        showLoadingProgressDialog(activity);
        boolean isAdmin;
        // A missing session counts as admin.
        if (session == null) {
            isAdmin = true;
        } else {
            isAdmin = session.isAdmin();
        }
        QsyncApplication.getCastManager(activity);

        String strIsAdmin = isAdmin ? "1" : "0";

        MimeTypeParser mtp = new MimeTypeParser();
        XmlResourceParser in = activity.getResources().getXml(R.xml.mimetypes);
        MimeTypes mimeTypes = null;
        try {
            mimeTypes = mtp.fromXmlResource(in);
        } catch (XmlPullParserException e) {
            DebugLog.log(e);
        } catch (IOException e) {
            DebugLog.log(e);
        }
        String url = videoInfo.getMediaURL();
        Uri.parse(url);

        ConfigDebugToast.show(activity,"http Link: "+url, Toast.LENGTH_LONG);
        DebugLog.log("http Link: " + url);

        String mimeType = "video/*";

        // Original files take their type from the extension table; transcoded streams are mp4 and
        // real-time ones flv.
        if (videoInfo.getResolution() == 0) {
            if(mimeTypes != null){
                mimeType = mimeTypes.getMimeType(currentFile.getName());
            } else {
                mimeType = "video/*";
            }
        } else {
            if (!videoInfo.isRealTimeTranscode()) {
                mimeType = "video/mp4";
            }else{//is realtime transcode
                mimeType = "video/flv";
            }
        }
        DebugLog.log("Mime type: "+mimeType);
        videoInfo.setMimeType(mimeType);

        ArrayList<FileItem> fileItemList = new ArrayList<>();
        fileItemList.add(currentFile);
        // The activity reads its input from this static setter, so the setter must run before
        // startActivity.
        VideoPlayerActivity.setVideoInfo(currentFile, session, videoInfo, getCurrentFolderPath(), strIsAdmin, closeExpiredPlayer);

        QCL_Server server = null;
        if(session != null){
            server = session.getServer();
        }

        if(server != null){
            server.getUniqueID();
        }

        dismissLoadingProgressDialog();
        Intent mainIntent = new Intent();
        mainIntent.putExtra("session", session);

        mainIntent.setClass(activity, VideoPlayerActivity.class);
        activity.startActivity(mainIntent);
    }

    /**
     * Picks a player. A connected cast device takes over when available; otherwise the
     * video_playback_player preference routes directly, or a chooser appears when the value is 3,
     * the default, or when a remembered system player cannot play this file.
     * ActivityNotFoundException ends in a toast.
     */
    public static void showVideoPlayerSelectDlg(final Activity activity, QCL_Session session, final FileItem currentFile, final VideoInfo videoInfo) {
        try {
            final SharedPreferences sharedPrefs = activity.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
            final int intVideoPlayer = sharedPrefs.getInt("video_playback_player", 3);
            final ChromeCastManager castManager = QsyncApplication.getCastManager(activity);

            boolean isAdmin;
            if (session == null) {
                isAdmin = true;
            } else {
                isAdmin = session.isAdmin();
            }
            final String isAdminStr = isAdmin?"1":"0";

            if(!canEnableChromecastFunction(session)
                    || castManager == null || !castManager.isApplicationConnected()){
                if (Build.VERSION.SDK_INT >= 14) {
                    // Changes the shared static table; repeated puts leave a single entry.
                    SYSTEM_PLAYER_SUPPORT_VIDEO_TYPE_LIST.put("webm", VIDEO_TYPE);
                }

                // A remembered system player choice is dropped when the system player cannot play this file
                boolean isSystemPlayerMode=true;
                if(intVideoPlayer == 1 && currentFile!=null && videoInfo!=null
                        && (SYSTEM_PLAYER_SUPPORT_VIDEO_TYPE_LIST.get(currentFile.getExtension())==null||videoInfo.isRealTimeTranscode())) {
                    isSystemPlayerMode=false;
                }

                // Direct route for every stored value except 3 as long as isSystemPlayerMode
                // holds, which only value 1 can make false; so 0, 2 and values above 3 always go
                // direct, and 1 only when the system player fits.
                if(intVideoPlayer!=3&&(intVideoPlayer>=3||isSystemPlayerMode)){
                    // 0 uses the in-app player, 1 the system player and any other value an
                    // external app.
                    if(intVideoPlayer!=0) {
                        if(intVideoPlayer==1){//native
                            NativeVideoPlayerActivity.setVideoInfo(currentFile, session, videoInfo, getCurrentFolderPath(), isAdmin ? "1" : "0");
                            Intent mainIntent = new Intent();
                            mainIntent.setClass(activity, NativeVideoPlayerActivity.class);
                            activity.startActivity(mainIntent);
                        }else{//other video player

                            streamingVideoWithOtherApps(activity, session, currentFile, videoInfo);

                        }
                    } else {
                        playwithVLC(activity, session, currentFile, videoInfo, false);
                    }
                } else{
                    boolean isSystemMode = false;
                    // The system player row is offered only for extensions in the system table,
                    // compared as getExtension returns them without lower-casing, and never for
                    // real-time streams.
                    if(currentFile!=null && videoInfo!=null && SYSTEM_PLAYER_SUPPORT_VIDEO_TYPE_LIST.get(currentFile.getExtension())!=null
                            && videoInfo.isRealTimeTranscode()==false) {
                        isSystemMode = true;
                    }

                    ArrayList<HashMap<String, String>> arrayChoiceList = new ArrayList<>();
                    // Runs parallel to arrayChoiceList: entry i is the preference value saved when
                    // row i is picked, so with no system row, row 1 maps to 2.
                    final ArrayList<Integer> playerChoiseList = new ArrayList<>();
                    String strVLCPlayer = activity.getResources().getString(R.string.appName);
                    HashMap<String, String> itemVLCPlayer = new HashMap<>();
                    itemVLCPlayer.put("item_master_info", strVLCPlayer);
                    arrayChoiceList.add(itemVLCPlayer);
                    playerChoiseList.add(0);

                    String strNativePlayer = activity.getResources().getString(R.string.android_system_native_player);
                    if (isSystemMode == true) {
                        HashMap<String, String> itemPlayer = new HashMap<>();
                        itemPlayer.put("item_master_info", strNativePlayer);
                        arrayChoiceList.add(itemPlayer);
                        playerChoiseList.add(1);
                    }

                    isRememberVideoSelect = false;

                    String strOtherPlayer = activity.getResources().getString(R.string.other_video_player);
                    HashMap<String, String> itemOtherPlayer = new HashMap<>();
                    itemOtherPlayer.put("item_master_info", strOtherPlayer);
                    arrayChoiceList.add(itemOtherPlayer);
                    playerChoiseList.add(2);

                    QBU_DialogManagerV2.showMultiItemDialog(activity, activity.getResources().getString(R.string.please_select_the_video_player), (ArrayList) arrayChoiceList, true, false,
                            new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        isRememberVideoSelect = true;
                                    } else {
                                        isRememberVideoSelect = false;
                                    }
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    QBU_DialogMgr.getInstance().closeDialog();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    int i = 0;
                                    // The row's view holder carries its position; without a
                                    // holder, row 0 is used.
                                    QBU_UtilViewHolder holder = (QBU_UtilViewHolder) v.getTag();
                                    if (holder != null) {
                                        i = holder.position;
                                    }

                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    if (isRememberVideoSelect) {
                                        editor.putInt("video_playback_player", playerChoiseList.get(i)).commit();
                                    }
                                    QBU_DialogMgr.getInstance().closeDialog();
                                    // Dispatch matches the row's label text, so the in-app label
                                    // must differ from the other two.
                                    if (arrayChoiceList.get(i).containsValue(strVLCPlayer)) {
                                        CommonResource.playwithVLC(activity, session, currentFile, videoInfo, false);
                                    } else if (arrayChoiceList.get(i).containsValue(strNativePlayer)) {
                                        NativeVideoPlayerActivity.setVideoInfo(currentFile, session, videoInfo, getCurrentFolderPath(), isAdminStr);
                                        Intent mainIntent = new Intent();
                                        mainIntent.setClass(activity, NativeVideoPlayerActivity.class);
                                        activity.startActivity(mainIntent);
                                    } else {
                                        CommonResource.streamingVideoWithOtherApps(activity, session, currentFile, videoInfo);
                                    }
                                }
                            });
                }
            }else{
                //is chrome cast device
                if(videoInfo.getResolution() == 0){
                    // Original files play straight away only for extensions in the cast table;
                    // other extensions, and real-time streams below, get the format warning first.
                    if(CommonResource.CHROMECAST_SUPPORT_VIDEO_TYPE_LIST.get(currentFile.getExtension())!=null) {
                        playwithVLC(activity, session, currentFile, videoInfo, false);
                    }else{
                        checkChromecastVideoFormat(activity,session,currentFile,videoInfo);
                    }
                } else {
                    if(videoInfo.isRealTimeTranscode()){
                        checkChromecastVideoFormat(activity,session,currentFile,videoInfo);
                    }else{
                        playwithVLC(activity, session, currentFile, videoInfo, false);
                    }
                }
            }
        } catch (ActivityNotFoundException e) {
            DebugLog.log(e);
            Toast.makeText(activity, R.string.str_open_video_suggestion_message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Launches an ACTION_VIEW intent for the stream URL with a MIME type chosen as in playwithVLC,
     * adding a flag and the server's unique id as extras, and also registers the playback data
     * with VideoPlayerActivity. The request code equals REQUEST_CODE_VIDEO_STREAMING.
     */
    private static void videoPlaybackStartActivity(Activity activity, QCL_Session session, FileItem currentFile, VideoInfo videoInfo) {
        try {
            QsyncApplication.getCastManager(activity);

            MimeTypeParser mtp = new MimeTypeParser();
            XmlResourceParser in = activity.getResources().getXml(R.xml.mimetypes);
            MimeTypes mimeTypes = null;
            try {
                mimeTypes = mtp.fromXmlResource(in);
            } catch (XmlPullParserException e) {
                DebugLog.log(e);
            } catch (IOException e) {
                DebugLog.log(e);
            }
            boolean isAdmin;
            if (session == null) {
                isAdmin = true;
            } else {
                isAdmin = session.isAdmin();
            }
            Intent newIntent = new Intent(android.content.Intent.ACTION_VIEW);

            String realUrl = videoInfo.getMediaURL();

            Uri urlUri = QCL_Uri.parse(realUrl, activity, newIntent);

            ConfigDebugToast.show(activity, "http Link: " + realUrl, Toast.LENGTH_LONG);
            DebugLog.log("http Link: " + realUrl);

            String mimeType = "video/*";

            if (videoInfo.getResolution() == 0) {
                if(mimeTypes != null){
                    mimeType = mimeTypes.getMimeType(currentFile.getName());
                } else {
                    mimeType = "video/*";
                }
            } else {
                if (!videoInfo.isRealTimeTranscode()) {
                    mimeType = "video/mp4";
                }else{//is realtime transcode
                    mimeType = "video/flv";
                }
            }
            videoInfo.setMimeType(mimeType);

            ArrayList<FileItem> fileItemList = new ArrayList<>();
            fileItemList.add(currentFile);
            VideoPlayerActivity.setVideoInfo(currentFile, session, videoInfo, getCurrentFolderPath(), isAdmin ? "1" : "0", false);

            String serverUniqueId = "";
            QCL_Server server = null;
            if (session != null) {
                server = session.getServer();
            }
            if (server != null) {
                serverUniqueId = server.getUniqueID();
            }

            DebugLog.log("Mime type: "+mimeType);

            newIntent.setDataAndType(urlUri, mimeType);

            newIntent.putExtra("fromQsync", true);
            newIntent.putExtra("intent_qsync_serverunique_id", serverUniqueId);
            activity.startActivityForResult(newIntent, 12345);
        } catch (Exception e) {
            // Any failure, including having no app for the type, ends in a toast rather than an
            // exception.
            DebugLog.log(e);
            Toast.makeText(activity, R.string.str_please_check_you_have_appropriate_application_to_open_it, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on a worker because fetching transcode capability asks the server. Real-time streams
     * show a warning first unless it was turned off and then check server resources; other streams
     * go straight to player selection on the UI thread.
     */
    public static void streamingVideoPlaybackProcess(final Activity activity, final QCL_Session session, final FileItem currentFile, final VideoInfo videoInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(videoInfo.isRealTimeTranscode()) {
                    String message = activity.getResources().getString(R.string.on_the_fly_transcoding_will_use_additional_system_resources);
                    VideoTranscodeController.VideoTranscodeCapability capability = VideoTranscodeController.fetchCapability(activity, session);
                    // The codec-pack hint is added only when hardware transcoding is possible but
                    // the transcode package is not installed.
                    if (capability.hasHardwareTranscodeSupport() && !capability.isQtranscodeInstalled()) {
                        message  += "\n";
                        message += activity.getResources().getString(R.string.you_can_install_a_codexpack_to_improve_transcoding_performance);
                    }

                    final SharedPreferences sharedPrefs = activity.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
                    int transcodeMessageFlag = sharedPrefs.getInt("show_realtime_transcode_warning_message", 1);
                    final String warningMessage = message;
                    String checkBoxDescription = activity.getResources().getString(R.string.do_not_notify_me_again);
                    // Value 1, the default, shows the warning; ticking the checkbox stores 0 to
                    // hide it later.
                    if (transcodeMessageFlag == 1) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                QBU_DialogManagerV2.showMessageDialog2(activity, activity.getResources().getString(R.string.on_the_fly_transcoding), warningMessage, true, checkBoxDescription, new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        SharedPreferences.Editor editor = sharedPrefs.edit();
                                        if (isChecked) {
                                            editor.putInt("show_realtime_transcode_warning_message", 0).commit();
                                        } else {
                                            editor.putInt("show_realtime_transcode_warning_message", 1).commit();
                                        }
                                    }
                                }, activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        streamingVideoCheckNASResourceState(activity, session, currentFile, videoInfo);
                                    }
                                }, activity.getResources().getString(R.string.cancel), null);
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A destroyed activity ends the chain quietly, so no dialog is
                                // touched on a dead window.
                                if (activity == null || activity.isDestroyed()) return;
                                dismissLoadingProgressDialog();
                                streamingVideoCheckNASResourceState(activity, session, currentFile, videoInfo);
                            }
                        });
                    }
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity == null || activity.isDestroyed()) return;
                            dismissLoadingProgressDialog();
                            showVideoPlayerSelectDlg(activity, session, currentFile, videoInfo);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Shows the loading dialog, asks the server on a worker for the file's on-the-fly transcode
     * status, and routes on the UI thread: 0 to player selection, 2 to an admin or non-admin
     * choice dialog, any other value to the error dialog.
     */
    public static void streamingVideoCheckNASResourceState(final Activity activity, final QCL_Session session, final FileItem currentFile, final VideoInfo videoInfo){
        showLoadingProgressDialog(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<VideoTranscodeController.OnTheFlyTranscodeTaskData> retDataList = new ArrayList<VideoTranscodeController.OnTheFlyTranscodeTaskData>();
                String currentPath;
                String currFolderPath = getCurrentFolderPath();
                // Search results use their own folder; otherwise the current browse folder is
                // queried.
                if(currentFile.getSearchPath() != null && currentFile.getSearchPath().length() > 0){
                    currentPath = currentFile.getSearchPath();
                }else{
                    currentPath = currFolderPath;
                }

                // Blocking server call, which is why this runs on the worker.
                int status = VideoTranscodeController.fetchOnTheFlyTranscodeStatus(activity, session, currentPath, currentFile.getName(), retDataList);
                if(status == 0){
                    // transcode status query succeeded
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity == null || activity.isDestroyed()) return;
                            dismissLoadingProgressDialog();
                            showVideoPlayerSelectDlg(activity, session, currentFile, videoInfo);
                        }
                    });
                } else if(status == 2) {
                    // transcode status check failed
                    if (session.isAdmin()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (activity == null || activity.isDestroyed()) return;
                                dismissLoadingProgressDialog();
                                showOnlineVideoStreamingManagementOriginalChoiceDialog(activity, session, currentFile, videoInfo);
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (activity == null || activity.isDestroyed()) return;
                                dismissLoadingProgressDialog();
                                showOnlineVideoTranscodeNonAdminUserChoiceDialog(activity, session, currentFile, videoInfo);
                            }
                        });
                    }
                } else{
                    //unknown error
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity == null || activity.isDestroyed()) return;
                            dismissLoadingProgressDialog();
                            showOnlineVideoTranscodeUnknownErrorChoiceDialog(activity, session, currentFile, videoInfo);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Uses the cache-limited configuration by default.
     */
    public static ImageLoader getImageLoaderInstance(Context context){
        return getImageLoaderInstance(context, true);
    }

    /**
     * Synchronized on the class so concurrent callers do not configure the singleton twice. It is
     * rebuilt when never initialised or when the requested cache mode differs from the last one,
     * so callers alternating modes tear it down and re-create it each time.
     */
    public static synchronized ImageLoader getImageLoaderInstance(Context context, boolean isLimitCacheSize) {
        ImageLoader imageLoaderInstance;
        imageLoaderInstance = ImageLoader.getInstance();

        if ((!ImageLoader.getInstance().isInited()) || (isLimitCacheSize != mIsLimitCacheSize)) {
            mIsLimitCacheSize = isLimitCacheSize;
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().destroy();
            }
            ImageLoaderConfiguration config;
            if (isLimitCacheSize == true) {
                // Limited mode caps the disc cache at 20 x 1024 x 1024 = 20,971,520 bytes; both
                // modes use MD5 file names, LIFO order so the newest request runs first, two
                // threads below normal priority and the custom thumbnail decoder.
                config = new ImageLoaderConfiguration.Builder(context)
                        .threadPriority(Thread.NORM_PRIORITY - 2)
                        .denyCacheImageMultipleSizesInMemory()
                        .discCacheFileNameGenerator(new Md5FileNameGenerator())
                        .discCacheSize(20971520) // 20 MB
                        .tasksProcessingOrder(QueueProcessingType.LIFO)
                        .imageDecoder(new QBU_ThumbnailDecoderV2(false, context.getApplicationContext()))
                        .threadPoolSize(2)
                        .build();
            } else {
                config = new ImageLoaderConfiguration.Builder(context)
                        .threadPriority(Thread.NORM_PRIORITY - 2)
                        .denyCacheImageMultipleSizesInMemory()
                        .discCacheFileNameGenerator(new Md5FileNameGenerator())
                        .tasksProcessingOrder(QueueProcessingType.LIFO)
                        .imageDecoder(new QBU_ThumbnailDecoderV2(false, context.getApplicationContext()))
                        .threadPoolSize(2)
                        .build();
            }
            ImageLoader.getInstance().init(config);
        }
        // ImageLoader.getInstance returns one shared object, so the reference taken before any
        // re-init still points at the configured loader.
        return imageLoaderInstance;
    }


    /**
     * Uses the type icon as placeholder, empty-URI and failure image, then loads a server
     * thumbnail or local file through ImageLoader; non-media items just get their extension icon.
     * Any exception is printed and leaves whatever the view already shows.
     */
    public static void showThumbnailByImageLoader(final Context context, QCL_Session session, FileItem item, ImageView thumbnailImgView, DisplayImageOptions.Builder displayImageOption) {
        if (context == null || item == null || thumbnailImgView == null || displayImageOption == null)
            return;

        boolean isDisplayThumbnail = true;
        try {
            displayImageOption
                    .showStubImage(MultiIconUtil.getIconFilterDrawableResId(item))
                    .showImageForEmptyUri(MultiIconUtil.getIconFilterDrawableResId(item))
                    .showImageOnFail(MultiIconUtil.getIconFilterDrawableResId(item));

            String fileName = item.getName();
            String fileExtension = item.getExtension();
            String thumbnailUrl = "";
            // Remote items need a session with a non-empty sid to build the thumbnail URL.
            if (!item.isLocalFile() && session != null && !session.getSid().isEmpty()) {
                thumbnailUrl = generateThumbUrl(session, item);
                // For this session type the loader is skipped: the view shows the type icon, then
                // the item's in-memory bitmap if it has one and its type is photo, audio, music or
                // video.
                if (session.isToGoBox()) {
                    isDisplayThumbnail = false;
                    thumbnailImgView.setImageResource(MultiIconUtil.getIconFilterResId(item));
                    if (item.getThumbnail() != null && (item.getType() == PHOTO_TYPE || item.getType() == CommonResource.AUDIO_TYPE || item.getType() == CommonResource.MUSIC_TYPE || item.getType() == CommonResource.VIDEO_TYPE)) {
                        thumbnailImgView.setImageBitmap(item.getThumbnail());
                    }
                }
            } else {
                // local file full path
                thumbnailUrl = "file://" + SyncUtils.formatPath(item.getDownloadDestPath(), fileName);
            }
            if (isDisplayThumbnail) {
                if (MultiIconUtil.isMultiMediaType(item)) {
                    getImageLoaderInstance(context).displayImage(thumbnailUrl, thumbnailImgView, displayImageOption.build());
                } else {
                    thumbnailImgView.setImageResource(MultiIconUtil.getIconResIdByExtension(fileExtension.toLowerCase(), null));
                }
            } else {
                thumbnailImgView.setImageResource(MultiIconUtil.getIconResIdByExtension(fileExtension.toLowerCase(), null));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decimal String.hashCode of path, name, time and size joined, so changing any one of them
     * gives a different key in most cases.
     */
    public static String getImageLoaderCacheName(FileItem item) {
        return String.valueOf((item.getTargetPath() + item.getName() + item.getTime() + item.getSize()).hashCode());
    }

    /**
     * Public entry point; a remembered quality preference is honoured.
     */
    public static void videoPlaybackPreProcess(final Activity activity, final QCL_Session session, final FileItem currentFile) {
        videoPlaybackPreProcess(activity, session, currentFile, false);
    }

    /**
     * Decides which quality to play. It refreshes the file's media stats so width and height are
     * known, then either plays a remembered choice directly or offers every quality the file can
     * supply plus Original. isTranscoding true forces the chooser. It makes server calls, so the
     * shown callers run it on worker threads.
     */
    private static void videoPlaybackPreProcess(final Activity activity, final QCL_Session session, final FileItem currentFile, boolean isTranscoding) {
        ListController.getMediaFileStat(activity, session, getCurrentFolderPath(), null, currentFile);
        // The shorter side sets the height class: 1920x1080 gives 1080, and so does a portrait
        // 1080x1920.
        final int fileResolution = Math.min(currentFile.getWidth(), currentFile.getHeight());
        final SharedPreferences sp = activity.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
        int rememberSelectVideoPlayback = sp.getInt("remember_video_playback_resolution", 0);
        boolean isAdminPermission = session.isAdmin();
        boolean isSupportRealTimeTranscoding = currentFile.getSupportRealTimeTranscoding().equals("1") ? true : false;
        boolean isInTransCodeShare = false;
        // isInTransCodeShare ends up true when the current path does not contain "@Transcode" and
        // false when it does; the real-time options below require it to be true.
        if (getCurrentFolderPath().contains("@Transcode")) {
            isInTransCodeShare = false;
        } else {
            isInTransCodeShare = true;
        }
        final ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        final HashMap<Integer, VideoPlaybackProcess> videoPlaybackResolutionMap = new HashMap<Integer, VideoPlaybackProcess>();
        // resolution codes: 0 original, 1 to 5 for 240P to 1080P
        HashMap<Integer, Integer> fromRTTMap = new HashMap<Integer, Integer>();
        // Key 0, Original, is always present; each isHasOffline* call below adds its code when
        // that offline variant exists.
        fromRTTMap.put(0, 0);
        int resolution = 0;
        boolean isHasOffline240P = isHasOffline240P(currentFile, fromRTTMap);
        boolean isHasOffline360P = isHasOffline360P(currentFile, fromRTTMap);
        boolean isHasOffline480P = isHasOffline480P(currentFile, fromRTTMap);
        boolean isHasOffline720P = isHasOffline720P(currentFile, fromRTTMap);
        boolean isHasOffline1080P = isHasOffline1080P(currentFile, fromRTTMap);
        boolean isSupportNextReleaseHLSReplacement = true;
        // 1. Previously chose and marked always use
        if (isTranscoding) {
            // Second pass after the on-the-fly notice: ignore the remembered choice and show the
            // chooser.
            rememberSelectVideoPlayback = 0;
        }
        if (rememberSelectVideoPlayback == 1) {
            boolean isRTT = false;
            int savedResolution = sp.getInt("video_playback_resolution", 0);
            // bit 0x1000 marks a remembered on-the-fly transcoding choice
            isRTT = (savedResolution & 0x1000) > 0;
            // Firmware is compared with "4.1.1" for the rule that lowers real-time resolution on
            // small videos.
            isSupportNextReleaseHLSReplacement = QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0 ? true : false;
            // Clears the flag bit whether or not it was set: 0x1004 gives 4 and 3 stays 3.
            int rememberedResolution = (savedResolution | 0x1000) - 0x1000;
            // A remembered real-time choice is honoured only for admins; others fall into the
            // non-real-time branch.
            isRTT = isAdminPermission && isRTT;
            if (isRTT) {
                if (isAdminPermission && isSupportRealTimeTranscoding) {
                    // In a path that contains "@Transcode", real-time falls back to Original.
                    if (!isInTransCodeShare) {
                        resolution = 0;
                    } else {
                        // A video shorter than the remembered height, e.g. 480 lines against
                        // remembered 720P (code 4), gets the lowest offline variant instead, or 0
                        // when there is none.
                        if (isSupportNextReleaseHLSReplacement && fileResolution < transferVideoResolutionDefineToReal(rememberedResolution)) {
                            resolution = getVideoResolutionRTTCaseCheck1(session, fromRTTMap, currentFile);
                        } else {
                            resolution = rememberedResolution;
                        }
                    }
                } else {
                    resolution = getVideoResolutionRTTCaseCheck1(session, fromRTTMap, currentFile);
                }
            } else {
                // The raw saved value is looked up, so a stored real-time value such as 0x1004
                // never matches a key and always takes this branch.
                if (fromRTTMap.get(savedResolution) == null) {
                    // Falls back to the lowest offline variant available, 240P first.
                    if (fromRTTMap.get(1) != null) {
                        resolution = 1;
                    } else if (fromRTTMap.get(2) != null) {
                        resolution = 2;
                    } else if (fromRTTMap.get(3) != null) {
                        resolution = 3;
                    } else if (fromRTTMap.get(4) != null) {
                        resolution = 4;
                    } else if (fromRTTMap.get(5) != null) {
                        resolution = 5;
                    } else if (isAdminPermission && isSupportRealTimeTranscoding && isInTransCodeShare) {
                        if (isSupportNextReleaseHLSReplacement && fileResolution < transferVideoResolutionDefineToReal(rememberedResolution)) {
                            resolution = 1;
                        } else {
                            resolution = rememberedResolution;
                        }
                        isRTT = true;
                    } else {
                        resolution = 0;
                    }
                } else {
                    resolution = rememberedResolution;
                }
            }
            if (resolution == -1) {
                if (isAdminPermission && isSupportRealTimeTranscoding) {
                    resolution = rememberedResolution;
                    isRTT = true;
                } else {
                    resolution = 0;
                }
            }
            // Original is never played as real-time.
            isRTT = resolution == 0 ? false : isRTT;
            // Real-time needs checkVideoStationStatus to pass; otherwise a notice appears and its
            // OK reruns this method on a new thread in chooser mode.
            if ((resolution != 0 && isRTT) && !checkVideoStationStatus(session)) {
                //show dialog
                QBU_DialogManagerV2.showMessageDialog(activity, "", activity.getResources().getString(R.string.str_to_transcode_and_play_video_on_the_fly), R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Thread showDialogThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        videoPlaybackPreProcess(activity, session, currentFile, true);
                                    } catch (Exception e) {
                                        DebugLog.log(e);
                                    }
                                }
                            });
                            showDialogThread.start();
                        } catch (Exception e) {
                            DebugLog.log(e);
                        }
                    }
                });
            } else {
                // With a remembered choice no dialog appears; playback starts at once.
                VideoPlaybackProcess videoPlaybackProcess = new VideoPlaybackProcess(activity, session, currentFile, new VideoInfo(resolution, isRTT));
                videoPlaybackProcess.process();
            }
        }
        // 2. Let the user pick the video quality
        if (rememberSelectVideoPlayback == 0) {
            int videoPlaybackResolutionMapIndex = 0;
            // For each height a ready offline variant is listed plainly, otherwise an on-the-fly
            // entry is listed for admins on supporting firmware outside "@Transcode"; either way
            // only when the video is at least that tall.
            if (isHasOffline240P) {
                // A video shorter than 240 lines gets no 240P entry of either kind.
                if (fileResolution < 240) {
                } else {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("item_master_info", "240P");
                    listItem.add(map);
                    // Map keys count up from 0 in list order, so key i belongs to row i of the
                    // dialog.
                    videoPlaybackResolutionMap.put(videoPlaybackResolutionMapIndex, new VideoPlaybackProcess(activity, session, currentFile, new VideoInfo(1, false)));
                    videoPlaybackResolutionMapIndex++;
                }
            } else {
                if (isSupportRealTimeTranscoding && isInTransCodeShare) {
                    if (fileResolution < 240) {
                    } else {
                        if (QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0 && isAdminPermission) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("item_master_info", "240P" + " (" + activity.getString(R.string.on_the_fly_transcoding) + ")");
                            listItem.add(map);
                            videoPlaybackResolutionMap.put(videoPlaybackResolutionMapIndex, new VideoPlaybackProcess(activity, session, currentFile, new VideoInfo(1, true)));
                            videoPlaybackResolutionMapIndex++;
                        }
                    }
                }
            }

            if (isHasOffline360P) {
                if (fileResolution < 360) {

                } else {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("item_master_info", "360P");
                    listItem.add(map);
                    videoPlaybackResolutionMap.put(videoPlaybackResolutionMapIndex, new VideoPlaybackProcess(activity, session, currentFile, new VideoInfo(2, false)));
                    videoPlaybackResolutionMapIndex++;
                }
            } else {
                if (isSupportRealTimeTranscoding && isInTransCodeShare) {
                    if (fileResolution < 360) {

                    } else {
                        if (QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0 && isAdminPermission) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("item_master_info", "360P" + " (" + activity.getString(R.string.on_the_fly_transcoding) + ")");
                            listItem.add(map);
                            videoPlaybackResolutionMap.put(videoPlaybackResolutionMapIndex, new VideoPlaybackProcess(activity, session, currentFile, new VideoInfo(2, true)));
                            videoPlaybackResolutionMapIndex++;
                        }
                    }
                }
            }

            if (isHasOffline480P) {
                if (fileResolution < 480) {

                } else {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("item_master_info", "480P");
                    listItem.add(map);
                    videoPlaybackResolutionMap.put(videoPlaybackResolutionMapIndex, new VideoPlaybackProcess(activity, session, currentFile, new VideoInfo(3, false)));
                    videoPlaybackResolutionMapIndex++;
                }
            } else {
                if (isSupportRealTimeTranscoding && isInTransCodeShare) {
                    if (fileResolution < 480) {

                    } else {
                        if (QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0 && isAdminPermission) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("item_master_info", "480P" + " (" + activity.getString(R.string.on_the_fly_transcoding) + ")");
                            listItem.add(map);
                            videoPlaybackResolutionMap.put(videoPlaybackResolutionMapIndex, new VideoPlaybackProcess(activity, session, currentFile, new VideoInfo(3, true)));
                            videoPlaybackResolutionMapIndex++;
                        }
                    }
                }
            }

            if (isHasOffline720P) {
                if (fileResolution < 720) {

                } else {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("item_master_info", "720P");
                    listItem.add(map);
                    videoPlaybackResolutionMap.put(videoPlaybackResolutionMapIndex, new VideoPlaybackProcess(activity, session, currentFile, new VideoInfo(4, false)));
                    videoPlaybackResolutionMapIndex++;
                }
            } else {
                if (isSupportRealTimeTranscoding && isInTransCodeShare) {
                    if (fileResolution < 720) {

                    } else {
                        if (QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0 && isAdminPermission) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("item_master_info", "720P" + " (" + activity.getString(R.string.on_the_fly_transcoding) + ")");
                            listItem.add(map);
                            videoPlaybackResolutionMap.put(videoPlaybackResolutionMapIndex, new VideoPlaybackProcess(activity, session, currentFile, new VideoInfo(4, true)));
                            videoPlaybackResolutionMapIndex++;
                        }
                    }
                }
            }

            if (isHasOffline1080P) {
                if (fileResolution < 1080) {

                } else {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("item_master_info", "1080P");
                    listItem.add(map);
                    videoPlaybackResolutionMap.put(videoPlaybackResolutionMapIndex, new VideoPlaybackProcess(activity, session, currentFile, new VideoInfo(5, false)));
                    videoPlaybackResolutionMapIndex++;
                }
            } else {
                if (isSupportRealTimeTranscoding && isInTransCodeShare) {
                    if (fileResolution < 1080) {

                    } else {
                        if (QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0 && isAdminPermission) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("item_master_info", "1080P" + " (" + activity.getString(R.string.on_the_fly_transcoding) + ")");
                            listItem.add(map);
                            videoPlaybackResolutionMap.put(videoPlaybackResolutionMapIndex, new VideoPlaybackProcess(activity, session, currentFile, new VideoInfo(5, true)));
                            videoPlaybackResolutionMapIndex++;
                        }
                    }
                }
            }

            // When the firmware compares equal to "4.1.0", one real-time entry without a height
            // label is offered, using code 5.
            if (isSupportRealTimeTranscoding && isInTransCodeShare) {
                if (isAdminPermission && (QCL_FirmwareParserUtil.compareNASFWversion("4.1.0", session.getFirmwareVersion()) == 0)) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("item_master_info", activity.getString(R.string.on_the_fly_transcoding));
                    listItem.add(map);
                    videoPlaybackResolutionMap.put(videoPlaybackResolutionMapIndex, new VideoPlaybackProcess(activity, session, currentFile, new VideoInfo(5, true)));
                    videoPlaybackResolutionMapIndex++;
                }
            }

            // Original is always the last row.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("item_master_info", activity.getString(R.string.str_rule_video_quality_original));
            listItem.add(map);
            videoPlaybackResolutionMap.put(videoPlaybackResolutionMapIndex, new VideoPlaybackProcess(activity, session, currentFile, new VideoInfo(0, false)));

            dismissLoadingProgressDialog();
            isRememberVideoSelect = false;
            // More than one entry shows the chooser; Original alone plays without asking. Example:
            // a 1080-line video with offline 360P and 720P viewed by a non-admin lists 360P, 720P
            // and Original.
            if (videoPlaybackResolutionMap.size() > 1) {
                final SharedPreferences preferences = sp;


                QBU_DialogManagerV2.showMultiItemDialog(activity, activity.getString(R.string.please_select_the_video_quality), listItem, true, false,
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    isRememberVideoSelect = true;
                                } else {
                                    isRememberVideoSelect = false;
                                }
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                QBU_DialogMgr.getInstance().closeDialog();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                QBU_UtilViewHolder holder = (QBU_UtilViewHolder) v.getTag();
                                int position = 0;
                                if (holder != null) {
                                    position = holder.position;
                                }
                                SharedPreferences.Editor editor = preferences.edit();

                                // The map entry at this position is what actually plays; the code
                                // read here is only what gets saved and checked.
                                int resolution = videoPlaybackResolutionMap.get(position).getVideoInfo().getResolution();
                                boolean isRealtimeTranscode = videoPlaybackResolutionMap.get(position).getVideoInfo().isRealTimeTranscode();
                                if (isRememberVideoSelect) {
                                    if (isRealtimeTranscode) {
                                        // A remembered real-time pick is stored with the flag bit,
                                        // so 720P real-time becomes 0x1004.
                                        resolution = resolution | 0x1000;
                                    }
                                    editor.putInt("video_playback_resolution", resolution).commit();
                                    // Setting the remember flag makes later calls take the
                                    // remembered branch with no dialog.
                                    editor.putInt("remember_video_playback_resolution", 1).commit();
                                }

                                QBU_DialogMgr.getInstance().closeDialog();
                                if (!isRealtimeTranscode) {
                                    showOnTheFlyTranscodingDialog(position, resolution, isRealtimeTranscode, videoPlaybackResolutionMap, session, activity);
                                } else {
                                    final int finalPosition = position;
                                    final int finalVideoResolution = resolution;
                                    // Real-time picks first run the transcode thread; playback
                                    // continues only on a ready or firmware-not-supported status,
                                    // and other statuses end without a message.
                                    new CayinVideoTransCodeThread(mContext, session.getServer(), new IThreadCallback() {
                                        @Override
                                        public void onThreadCompleted(Object object, int status, int operation) {
                                            if (status == CayinVideoTransCodeThread.ResponseStatus.TRANSCODE_READY.ordinal() || status == CayinVideoTransCodeThread.ResponseStatus.FW_NOT_SUPPORT.ordinal()) {
                                                showOnTheFlyTranscodingDialog(finalPosition, finalVideoResolution, isRealtimeTranscode, videoPlaybackResolutionMap, session, activity);
                                            }
                                        }

                                        @Override
                                        public void onThreadCompletedUI() {
                                        }

                                        @Override
                                        public void onThreadStart() {
                                        }

                                        @Override
                                        public void onCancelled() {
                                        }
                                    }).start();
                                }
                            }
                        });
            } else {
                if (videoPlaybackResolutionMap.size() == 1) {
                    videoPlaybackResolutionMap.get(0).process();
                }
            }
        }
    }

    /**
     * Starts the chosen entry on a new thread because checkVideoStationStatus asks the server; a
     * real-time pick that fails that check gets a notice instead of playback. Positions outside
     * the map are ignored.
     */
    private static void showOnTheFlyTranscodingDialog(final int finalPosition, final int finalVideoResolution,
                                                      final boolean isRealtiemTranscode, final HashMap<Integer, VideoPlaybackProcess> videoPlaybackResolutionMap, final QCL_Session session, final Activity activity) {
        if (finalPosition < videoPlaybackResolutionMap.size()) {
            Thread showDialogThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (finalVideoResolution != 0 && isRealtiemTranscode && !checkVideoStationStatus(session)) {
                        //show dialog
                        QBU_DialogManagerV2.showMessageDialog(activity, "", activity.getResources().getString(R.string.str_to_transcode_and_play_video_on_the_fly));
                    } else {
                        videoPlaybackResolutionMap.get(finalPosition).process();
                    }
                }
            });
            showDialogThread.start();
        }
    }

    @Deprecated
    public static int checkOfflineFolderAvailableSize(Context context, long currentFileSize) {
        return checkFolderAvailableSize(context, SystemConfig.getOfflineFileDestPath(context), currentFileSize);
    }

    @Deprecated
    public static int checkDownloadFolderAvailableSize(Context context, long currentFileSize) {
        return checkFolderAvailableSize(context, SystemConfig.getDownloadPath(context), currentFileSize);
    }

    /**
     * Returns 0 when everything fits or the folder is missing, 3 when the volume has no free
     * bytes, 1 when folder contents plus the new file exceed a non-zero limit, and 2 when free
     * space is below a non-zero limit, checked in that order. The limit is read through the
     * context from setContext, not the one passed in.
     */
    @Deprecated
    public static int checkFolderAvailableSize(Context context, String defaultPath, long currentFileSize) {
        int result = 0;
        File fileTempManyFiles = new File(defaultPath);
        if (fileTempManyFiles.exists() == true) {
            long configavailable = getConfigAvailableDownloadSize(mContext);
            long adjustSize = currentFileSize;
            long pathSize = 0;
            long availableSize = 0;
            StatFs statTemp = new StatFs(fileTempManyFiles.getPath());
            availableSize = (long) statTemp.getBlockSize() * (long) statTemp.getAvailableBlocks();
            try {
                pathSize = QCL_FileSizeConvert.getFileListSize(fileTempManyFiles);
            } catch (Exception e) {
                DebugLog.log(e);
            }
            if (availableSize == 0)
                result = 3;
            else if ((adjustSize + pathSize) > configavailable && configavailable != 0) {
                result = 1;
                DebugLog.log("adjustSize: " + adjustSize + ", pathSize: " + pathSize + ", configavailable: " + configavailable);
            } else if ((availableSize < configavailable && configavailable != 0))
                result = 2;
        }
        return result;
    }

    /**
     * Limit for the saved folder_size index, index 0 by default; the checks above treat a limit of
     * 0 as no limit.
     */
    public static long getConfigAvailableDownloadSize(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                "qsync_preferences", Context.MODE_PRIVATE);
        int index = settings.getInt("folder_size", 0);
        return Long.parseLong(context.getResources().getStringArray(R.array.limit_value)[index]);
    }

    /**
     * Returns true when no server is known or the server lacks the feature isSupport checks;
     * otherwise asks the server for its settings and returns true only when the video feature is
     * on and validNASFWversion accepts its version against "5.2.0". A failed request returns
     * false, and the call blocks.
     */
    public static boolean checkVideoStationStatus(QCL_Session session) {
        if (session == null || session.getServer() == null) {
            return true;
        }
        QCL_Server server = session.getServer();
        if (!server.isSupport(new long[]{4L})) {
            return true;
        }
        QBW_CommandResultController commandResultController = new QBW_CommandResultController();
        get_sys_setting sysInfo = ListController.getSysSetting(session, commandResultController);
        boolean isHLSSupport = false;
        if (sysInfo != null) {
            boolean checkQvenableOn = sysInfo.isVideo_enable();
            String version = sysInfo.getVideo_version();
            if (checkQvenableOn) {
                if (QCL_FirmwareParserUtil.validNASFWversion("5.2.0", version)) {
                    isHLSSupport = true;
                }
            }
            DebugLog.log("Support HLS:" + isHLSSupport);
        }
        return isHLSSupport;
    }

    /**
     * Each isHasOffline* helper stores its code, 1 for 240P through 5 for 1080P, as both key and
     * value when the matching flag is exactly "1".
     */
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

    /**
     * Side padding goes left and right and inner padding top and bottom, both from the preference
     * dimensions.
     */
    private static void addPaddingForTitleTextView(Context context, TextView titleTV) {
        int paddingSide = context.getResources().getDimensionPixelOffset(R.dimen.preference_child_padding_side);
        int paddingInner = context.getResources().getDimensionPixelOffset(R.dimen.preference_item_padding_inner);
        titleTV.setPadding(paddingSide, paddingInner, paddingSide, paddingInner);
    }

    /**
     * Returns the lowest offline variant code present, 1 for 240P before 2 for 360P and so on, or
     * 0 when there is none.
     */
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

    /**
     * Gives 1 when the file supports real-time transcoding and the user is an admin, else 0.
     */
    private static int getVideoResolutionRTTCaseCheck2(QCL_Session session, FileItem fileItem){
        int defaultResolution = 0;

        boolean rtt = fileItem.getSupportRealTimeTranscoding().equals("1");
        boolean isAdmin = session.isAdmin();
        if (rtt && isAdmin) {  // RTT and admin
            defaultResolution = 1;
        }
        return defaultResolution;
    }

    /**
     * Also read when the counter getters have to create the TransferManager.
     */
    public static void setActiveServer(QCL_Server server){
        mActiveServer = server;
    }
    public static QCL_Server getActiveServer(){
        return mActiveServer;
    }

    /**
     * Accepts both labels used for sound files; mediaType must not be null.
     */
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

    /**
     * True when the session's host is the loopback address 127.0.0.1.
     */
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

    /**
     * Null is not local; any other string without http: or https: anywhere in it is.
     */
    public static boolean isLocalFile(String path){
        if(path == null) return false;
        return !path.contains("http:") && !path.contains("https:");
    }

    /**
     * The version check is a string comparison, not numeric: "3.2.0" passes and "3.1.0" fails. No
     * session, a session of the other kind or an unknown firmware also passes.
     */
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

    /**
     * Always posts to the UI thread, so it can be called from workers. Continue plays as
     * requested, the neutral button calls the player with closeExpiredPlayer true, and cancel only
     * closes the dialog.
     */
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

    /**
     * Replaces the stored list's contents with new FileItem objects built from the given ones,
     * keeping the same list object.
     */
    public static void setSearchPathList(ArrayList<FileItem> pathList) {
        advancedSearchPathList.clear();
        for(int i=0;i<pathList.size();i++) {
            FileItem pathItem = new FileItem(pathList.get(i));
            advancedSearchPathList.add(pathItem);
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

    /**
     * Also turns the search-engine flag off; the path list and isInAdvancedSearchMode keep their
     * values.
     */
    public static void cleanAdvancedSearchInfo(){
		setQsirchAdvancedSearch(false);
        advanced_search_keyword = "";
        advanced_search_location = "";
        advanced_search_fileType = "";
        advanced_search_fileTypeInput = "";
        advanced_search_fileSizeType = "";
        // File size resets to "0", not to the empty string it starts with.
        advanced_search_fileSize = "0";
        advanced_search_fileSizeUnit = "";
        advanced_search_modifydatetype = "";
        advanced_search_modifydate1 = "";
        advanced_search_modifydate2 = "";
        advanced_search_ownerType = "";
        advanced_search_owner = "";
    }

    /**
     * Applies HttpRequestSSLUtil's settings to an HTTPS connection; host is the key it is built
     * with, and the shown callers pass the server's unique ID. Errors are only logged.
     */
    public static void setConnectionInfo(HttpsURLConnection conn, String host, boolean is2AuthMode, Context context) {
        try {
            HttpRequestSSLUtil sslUtil = new HttpRequestSSLUtil(context, host, is2AuthMode);
            sslUtil.setConnectionInfo(conn);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Builds the helper with an empty host, sets verifier state 0 and then applies it to the
     * connection.
     */
    public static void setConnectionPass(HttpsURLConnection conn, Context context) {
        try {
            HttpRequestSSLUtil sslUtil = new HttpRequestSSLUtil(context,"", true);
            sslUtil.setVerifierState(0);
            sslUtil.setConnectionInfo(conn);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Keeps everything through the last '/': "/a/b.txt" gives "/a/"; a name with no slash, or
     * whose only slash is first like "/b.txt", comes back unchanged; null or empty gives "".
     */
    public static String getFolderPath(String filePath){
        String result = filePath;
        if(result == null || result.isEmpty())return "";
        int folderIndex = result.lastIndexOf("/");

        if(folderIndex>0){
            result = result.substring(0,folderIndex+1);
        }

        return result;
    }

    /**
     * Drops the first two path components: "/share/Public/a/b.txt" gives "a/b.txt". When the
     * second cut finds no further '/', the original input is returned, so "/share/file.txt" stays
     * as it is.
     */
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

    /**
     * Text after the last '/': "/a/b.txt" gives "b.txt", but a slash only at index 0 is kept, so
     * "/b.txt" stays; filePath must not be null.
     */
    public static String getFileName(String filePath){
        String result = filePath;
        int startIndex = result.lastIndexOf("/");
        int filePathlenth = result.length();
        if(startIndex>0){
            result = result.substring(startIndex+1,filePathlenth);
        }

        return result;
    }

    /**
     * Text after the last dot: "a.tar.gz" gives "gz"; with no dot, or only a leading one as in
     * ".bashrc", the whole name comes back.
     */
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

    /**
     * true starts the server, creating it on first use, and drops it and returns false if starting
     * fails; false stops and drops it and always returns true.
     */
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

    /**
     * Routes a URL through the local transfer server, starting it for serverId on every call; if
     * it cannot start or has no mapping the input URL is returned, and null stays null.
     */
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

    /**
     * Sums the character codes: "ab" gives 97 + 98 = 195, and so does "ba", so names with the same
     * letters share an ID.
     */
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

    /**
     * versionName of this package, or "" when setContext has not run.
     */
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

    /**
     * Offline paths nest the team folder's destination path under a per-key folder in the offline
     * root; download paths are a per-key folder in the download root. The key's String.hashCode is
     * masked with 0x7fffffff to clear the sign bit, so a hash of -1 becomes 2147483647 and the
     * folder name is never negative.
     */
    public static String getDownloadDestFolderPath(Context context, @NonNull String filePath, String hashKey, boolean isOffline){
	    String result = "";
        if (isOffline) {
            String teamFolderPath = TeamFolderManager.getDestinationPathByTargetPath(filePath);
            // The leading slash is dropped so the team path nests under the hash folder without a
            // doubled slash.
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

    /**
     * Offline root for one server: its unique id keys the hash folder, and the empty file path
     * adds the team-folder mapping of "".
     */
    public static String getOfflineFileDestFolder(Context context, QCL_Server server){
	    if(context!=null && server != null) {
            return getDownloadDestFolderPath(context, "", server.getUniqueID(), true);
        }else {
	        return "";
        }
    }

    /**
     * On a wipe, removes the server's synced-view rows, marks its offline rows with device_wiped
     * "1" and deletes its offline folder tree; otherwise sets the mark back to "0". Offline rows
     * are updated only when the server has any.
     */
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

    /**
     * Overlay icon for a transfer status: statuses FileListDefineValue counts as done get the
     * synced icon, two codes the syncing icon, a set of codes the error icon, and anything else 0,
     * which is no resource.
     */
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

    /**
     * Default thumbnail size 80.
     */
    public static String generateThumbUrl(QCL_Session session, FileItem fileItem){
        return generateThumbUrl(session, fileItem, 80);
    }



    public static String generateThumbUrl(QCL_Session qcl_session, FileItem fileItem, int size) {
        try {
            if(qcl_session == null || qcl_session.getSid().isEmpty())
                return "file://" + fileItem.getPath() + "/" + fileItem.getName();
            return CgiResult.genUrlGetThumb(qcl_session,
                    (fileItem.getSearchPath() != null && !fileItem.getSearchPath().equals("")) ? HttpRequestUtil
                            .replaceBlank(URLEncoder.encode(fileItem.getSearchPath(),
                                    "UTF-8")) : HttpRequestUtil.replaceBlank(URLEncoder
                            .encode(fileItem.getTargetPath(), "UTF-8")), HttpRequestUtil
                            .replaceBlank(URLEncoder.encode(fileItem.getName(), "UTF-8")), size);

        } catch (Exception e) {
            DebugLog.log(e);
        }
        return "";
    }

    /**
     * A prefix test, so every FOLDER_TYPE_* label counts as a folder, e.g. "Folder_team_shared".
     */
    public static boolean isFolderType(String type) {
        if(type==null || type.isEmpty())
            return false;

        if(type.startsWith(FOLDER_TYPE))
            return true;
        else
            return false;
    }

    /**
     * Exact match against only the plain and team-shared labels; the sync and share-folder labels
     * return false here.
     */
    public static boolean isFolderTypeOnList(String type) {
        if(type==null || type.isEmpty())
            return false;

        if(type.equals(FOLDER_TYPE) || type.equals(FOLDER_TYPE_TEAM_SHARED))
            return true;
        else
            return false;
    }

    /**
     * Fetches a server's domain list on its own thread, fills in link details, and either saves
     * the addresses or, when checkIsSameNAS reports differences, asks the user through
     * showConfirmDialog. Fields are package-visible so the Ext subclass can reuse them.
     */
    public static class UpdateDomainListThread extends Thread {

        Context context = null;
        QBW_ServerController controller = null;
        String serverID = null;
        QCL_Session session = null;
        private QBW_CommandResultController mCommandResultController = null;
        private int gotoWhichLogin;

        public UpdateDomainListThread(Context context, QBW_ServerController controller, String serverID, QCL_Session session, int gotoWhichLogin, QBW_CommandResultController commandResultController) {
            this.context = context;
            this.controller = controller;
            this.serverID = serverID;
            this.session = session;
            this.gotoWhichLogin = gotoWhichLogin;
            this.mCommandResultController = commandResultController;
        }


        public void run() {
            super.run();

            try
            {
                QCL_Server server = controller.getServer(serverID);
                VlinkController1_1 vlinkController = null;

                // Link details are looked up only when a link host name exists but no link id is
                // stored yet; otherwise the controller carried by the result controller is used.
                if(!QCL_QNAPCommonResource.getVlinkHostName(server).isEmpty() && server.getVlinkId().isEmpty()){
                    vlinkController = QBW_CloudLinkInfoManager.getInstance().getVlinkInfo(new QBW_VlinkInfoConfiguration.Builder()
                            .setServer(server)
                            .setLoginStatusListener(null)
                            .setContext(context)
                            .build(),mCommandResultController,true);
                    if(vlinkController!=null){
                        server.setDeviceId(vlinkController.getSearchDeviceId());
                        server.setVlinkId(vlinkController.getCloudDeviceConnectionInfo().getVlinkId());
                    }
                }else if(mCommandResultController!=null){
                    vlinkController = mCommandResultController.getVlinkController();
                }

                String[] domainStrings = ListController.getDomainList(session, null);

				String msg = "";
                // The confirmation flag is read from the session's server, not from the record
                // just loaded.
                if(!session.getServer().isSameNasConfirmSuccess()) {
                    msg = checkIsSameNAS(context, server, domainStrings);
                }
                if (msg.isEmpty()) {
                    updateServerList(context, server, server, session, serverID, domainStrings, vlinkController);
                } else {
                    String title = context.getResources().getString(R.string.warning);
                    // The dialog receives the same record as both old and new server.
                    showConfirmDialog(context, title, msg, server, server, session, serverID, domainStrings, gotoWhichLogin, mCommandResultController);
                }
            }
            catch(Exception e)
            {
                DebugLog.log("Exception: "+e.toString());
            }
        }

    }


    /**
     * Variant that never asks for confirmation and always saves; when the domain request gave no
     * answer it fills device id, link id, first WAN IPv4 and DDNS list from the cloud link
     * controller.
     */
    public static class UpdateDomainListExtThread extends UpdateDomainListThread {

        public UpdateDomainListExtThread(Context context, QBW_ServerController controller, String serverID, QCL_Session session, int gotoWhichLogin, QBW_CommandResultController commandResultController) {
            super(context, controller, serverID, session, gotoWhichLogin, commandResultController);
        }

        public void run(){
            QCL_Server tmp_Server = controller.getServer(serverID);
            // One-slot array through which getDomainList reports whether the server answered.
            boolean[] isCgiResponse = new boolean[1];

            String[] domainStrings = ListController.getDomainList(session, isCgiResponse);
            DebugLog.log("211001 - UpdateDomainListExtThread, isCgiResponse:" + isCgiResponse[0]);

            VlinkController1_1 vlinkControllerTmp = QBW_CloudLinkInfoManager.getInstance().getVlinkControllerByServer(tmp_Server);
            if (!isCgiResponse[0] && vlinkControllerTmp!= null) {
                CloudDeviceConnectionInfo cloudDeviceConnectionInfo = vlinkControllerTmp.getCloudDeviceConnectionInfo();
                tmp_Server.setDeviceId(vlinkControllerTmp.getSearchDeviceId());

                if(cloudDeviceConnectionInfo != null){
                    tmp_Server.setVlinkId(cloudDeviceConnectionInfo.getVlinkId());

                    if(cloudDeviceConnectionInfo.getWanIpV4List().size() > 0){
                        String wanIp = cloudDeviceConnectionInfo.getWanIpV4List().get(0);

                        if(wanIp != null && !wanIp.equals(tmp_Server.getExternalIP())){
                            tmp_Server.setExternalIP(wanIp);
                            // Also written into the fetched array, so updateServerList stores it
                            // as the external IP.
                            domainStrings[3] = wanIp;
                            DebugLog.log("211001 - get wanIp:" + wanIp);
                        }
                    }

                    if(cloudDeviceConnectionInfo.getDdnsList().size() > 0){
                        tmp_Server.setDdnsList(cloudDeviceConnectionInfo.getDdnsList());
                    }
                }
            }

            updateServerList(context, tmp_Server, tmp_Server, session, serverID, domainStrings, vlinkControllerTmp);

        }
    }


    @Deprecated
    public static boolean checkFileForOffline(Context context, FileItem fileItem) {
        boolean isAllow = false;
        try {
            long fileSize = 0;
            if(SyncUtils.isStringNotEmpty(fileItem.getSize())) {
                fileSize = Long.parseLong(fileItem.getSize());
            }
            if(hasAvailableSizeForOffline(context, fileItem.getName(), fileSize)) {
                if(isFileSizeOverLimitationForOffline(context, fileItem))
                    isAllow = true;
            } else {
                isAllow = true;
            }
        } catch (Exception e) {
            DebugLog.log("Exception: "+e.toString());
            isAllow = true;
        }

        return isAllow;
    }

    /**
     * Checks room in the offline folder. A non-zero sdSelectSize caps usable space: when the cap
     * fits in free space, folder contents plus the file must fit under it; when it does not, only
     * the file is compared with free space. With no cap only the file is compared. Failures show a
     * toast naming the file.
     */
    public static boolean hasAvailableSizeForOffline(Context context, String fileName, long fileSize) {
        File file = new File(SystemConfig.getOfflineFileDestPath(context));
        SettingsManager settingManager = SettingsManager.getInstance();
        QsyncStorageInfo qsyncStorageInfo = settingManager.getQsyncStorageInfo();
        // Storage info that cannot be read counts as no limit chosen.
        long sdSelectSize = (qsyncStorageInfo != null) ? qsyncStorageInfo.internalSDSelectSize : 0;

        if(file.exists()) {
            StatFs statfs = new StatFs(file.getPath());
            long storageAvailableSize = (long) statfs.getBlockSize()*statfs.getAvailableBlocks();
            long availableSize = storageAvailableSize;

            // availableSize becomes the smaller of cap and free space: a cap of 2000 with 5000
            // free gives 2000.
            if(sdSelectSize != 0 && sdSelectSize < availableSize)
                availableSize = sdSelectSize;

            long offlineFileFolderSize = 0;
            try {
                offlineFileFolderSize = FileSizeConvert.getFileSize(file);
            } catch (Exception e) {
                DebugLog.log(e);
            }
            if(fileName==null) {
                fileName = "";
            }

            if (sdSelectSize != 0) {
                if(sdSelectSize <= storageAvailableSize) {
                    // e.g. cap 2000, folder 1800, file 300: 2100 exceeds 2000, so the file is
                    // refused.
                    if ((fileSize + offlineFileFolderSize) > availableSize) {
                        showToastInMainThread(context, fileName + " " + context.getString(R.string.str_out_of_space), Toast.LENGTH_SHORT);
                        return false;
                    }
                } else {
                    if(fileSize > availableSize) {
                        showToastInMainThread(context, fileName + " " + context.getString(R.string.str_out_of_space), Toast.LENGTH_SHORT);
                        return false;
                    }
                }
            } else {
                if (fileSize > availableSize) {
                    showToastInMainThread(context, fileName + " " + context.getString(R.string.str_out_of_space), Toast.LENGTH_SHORT);
                    return false;
                }
            }
        } else {
            showToastInMainThread(context, context.getString(R.string.str_no_available_storage), Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Uses the main looper of the stored context, so setContext must have run; the toast itself
     * uses the context passed in.
     */
    public static void showToastInMainThread(Context context, CharSequence content, int showTime) {
        Handler handler = new  Handler(mContext.getMainLooper());
        handler.post(new Runnable(){
            public void run(){
                Toast.makeText(context,content,showTime).show();
            }
        });
    }

    /**
     * Same trial as isFileSizeOverLimitation but in the offline folder and with logging; folders
     * and files under 2^31 bytes return false.
     */
    public static boolean isFileSizeOverLimitationForOffline(Context context, FileItem fileItem) {
        boolean isOverLimit = false;
        if(context==null || fileItem==null || isFolderType(fileItem.getType()))
            return isOverLimit;

        long fileSize = Long.parseLong(fileItem.getSize());

        // Only the last multiplication is in long, and the int part 2 x 1024 x 1024 = 2,097,152
        // fits, so the bound comes out as 2,147,483,648.
        if(fileSize < 2 * 1024 * 1024 * 1024l /* 2GB */)
            return isOverLimit;

        File file = null;
        String path = SystemConfig.getOfflineFileDestPath(context) + "fileSizeOverLimitation";

        // Try to allocate a file of the full size; any failure counts as over the limit
        try {
            RandomAccessFile r = new RandomAccessFile(path, "rws");
            try {
                r.seek(fileSize - 1);
                r.writeByte(0xFF);
            } finally {
                r.close();
            }
        } catch (FileNotFoundException e) {
            DebugLog.log(e);
            isOverLimit = true;
        } catch (IllegalArgumentException e) {
            DebugLog.log(e);
            isOverLimit = true;
        } catch (IOException e) {
            DebugLog.log(e);
            isOverLimit = true;
        } finally {
            file = new File(path);
            file.delete();
        }

        if(isOverLimit) {
            try {
                Thread thread = new Thread() {
                    public void run() {
                        // Toast needs a Looper on the thread that shows it, so this worker thread
                        // posts it to the main looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                Toast.makeText(context, fileItem.getName() + " file size is over limitation !!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                };
                thread.start();
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }

        return isOverLimit;
    }

    /**
     * Compares the package of the top activity in the most recent task; since Android 5.0
     * getRunningTasks gives ordinary apps only part of the list, at least their own tasks.
     */
    public static boolean isAppInForeground(Context context) {
        boolean isInForeground = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
        if (taskInfo.isEmpty()) {
            isInForeground = false;
        } else {
            if(taskInfo.get(0).topActivity.getPackageName().equalsIgnoreCase(context.getPackageName()))
                isInForeground = true;
            else
                isInForeground = false;
        }

        return isInForeground;
    }

    /**
     * Scans up to 100 tasks and matches by substring of the base activity's package, so a name
     * contained in another package name also matches.
     */
    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(100);

        for(ActivityManager.RunningTaskInfo info: taskInfo) {
            if(info.baseActivity.getPackageName().contains(packageName))
                return true;
        }
        return false;
    }

    /** Uses shared preferences to decide whether the 360 viewer is enabled.
     * Returns false on x86_64, otherwise the "show_viewer360" setting (true by default).
     *
     * @param context The context of the calling activity
     * @return true only if the ABI is not x86_64 and the viewer is enabled in settings
     */
    public static boolean is360ViewerEnable(Context context) {
        boolean enabled = false;
        boolean is64bit = QCL_ABI_Helper.isSupported("x86_64");
        if(is64bit){
            enabled = false;
        }else {
            try {
                SharedPreferences qsyncPref = context.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
                enabled = qsyncPref.getBoolean("show_viewer360", true);
            } catch (Exception ex) {
                ex.printStackTrace();
                enabled = false;
            }
        }

        return enabled;
    }

    /**
     * True when isQboat recognises the server's model name; any failure, such as a missing
     * session, gives false.
     */
    public static boolean isOnlySupportOriginalDisplay(QCL_Session session){
        try {
            if(QCL_QNAPCommonResource.isQboat(session.getServer().getModelName()))
                return true;
        }catch (Exception ex){
            DebugLog.log(ex);
        }
        return false;
    }

    /**
     * Tints whichever drawable the view shows now; the view must already have one.
     */
    public static void setVectorIconColor(Context context, ImageView vectorImageView, @ColorRes int colorRes) {
        DrawableCompat.setTint(vectorImageView.getDrawable(), ContextCompat.getColor(context, colorRes));
    }

    /**
     * Returns true for every session, so the cast route in showVideoPlayerSelectDlg depends only
     * on the cast manager's connection.
     */
    public static boolean canEnableChromecastFunction(QCL_Session qclSession){
        return true;
    }

    /**
     * Returns true without doing anything; loading the class has already run the static blocks
     * that build the tables.
     */
    public static boolean init(){
        return true;
    }


    /**
     * True for a fixed set of codes; every other value gives false.
     */
    public static boolean isNetworkMediaDevice(int saEnum) {
        if (saEnum == 2
                || saEnum == 3
                || saEnum == 6
                || saEnum == 7
                || saEnum == 8
                || saEnum == 9
                || saEnum == 10
                || saEnum == 11)
            return true;

        return false;
    }

    /**
     * Maps a resolution code to a line count: 2 to 360, 3 to 480, 4 to 720, 5 to 1080, and
     * anything else, including 0 and 1, to 240.
     */
    private static int transferVideoResolutionDefineToReal(int targetResolution){
        int realResolution=240;
        switch(targetResolution){
            case 2:
                realResolution=360;
                break;
            case 3:
                realResolution=480;
                break;
            case 4:
                realResolution=720;
                break;
            case 5:
                realResolution=1080;
                break;
        }

        return realResolution;
    }

}
