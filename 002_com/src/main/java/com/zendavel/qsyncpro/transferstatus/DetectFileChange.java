/*
 * Keeps two `ls -alR` text snapshots per sync pair under the app's external cache folder, a
 * "before" list and a "current" list, and reports how a local directory changed between them.
 * createCompareFile and getCurrentFileList move the current list to the before slot and write a
 * fresh listing, while createCompareFileForInitSync writes a before list whose local paths are
 * rewritten to remote paths. doCompare first checks both files' CRC32 values, then parses each
 * file with generateList into a path set plus time, timestamp and size maps. One compare method
 * splits the paths into identical, modified, only-before and only-after, and the listener receives
 * each non-empty group. All of this state lives in fields of one shared instance, guarded by
 * mComparingLock and the IsComparing flag, and is cleared after each run.
 */
package com.zendavel.qsyncpro.transferstatus;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zendavel.qsyncpro.common.DynamicPermissionManager;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.database.KeepFileDateTimeDatabaseManager;
import com.zendavel.qsyncpro.jsonTypeRef.get_list;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.zendavel.qsyncpro.nasfilelist.TeamFolderManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_FileUtils;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class DetectFileChange
{
	/**
	 * Filled from the before listing; once a compare method has run, it holds only paths missing
	 * from the current listing (deleted, or to upload for the resync and init-sync folders).
	 */
	private Set<String> mBeforeSet = new HashSet<String>();
	/**
	 * Filled from the current listing; once a compare method has run, it holds only paths that
	 * were not in the before listing.
	 */
	private Set<String> mAfterSet = new HashSet<String>();
	private Set<String> mModifiedSet = new HashSet<String>();
	private Set<String> mIdenticalSet = new HashSet<String>();

	/**
	 * The time maps go from a path key to the date-time text matched in its listing line, and the
	 * timestamp maps to the text before '|' in the name column or a value derived from the
	 * date-time. The size maps hold the trailing number of the columns before the date, or "0" for
	 * directories.
	 */
	private Hashtable<String,String> mBeforeTimeSet = new Hashtable<String,String>();
	private Hashtable<String,String> mBeforeTimeStampSet = new Hashtable<String,String>();
	private Hashtable<String,String> mAfterTimeSet = new Hashtable<String,String>();
	private Hashtable<String,String> mAfterTimeStampSet = new Hashtable<String,String>();
	private Hashtable<String,String> mBeforeSizeSet = new Hashtable<String,String>();
	private Hashtable<String,String> mAfterSizeSet = new Hashtable<String,String>();
	/**
	 * Loaded from KeepFileDateTimeDatabaseManager for the BY_KEEP_TIME_AND_SIZE case only. Its
	 * values are parsed with Long.parseLong as epoch milliseconds.
	 */
	private Hashtable<String,String> mKeepFileDateTimeSet = new Hashtable<String,String>();

    /**
     * These values are subfolders appended to the app cache folder. For RE_SYNC_DIR and
     * INIT_SYNC_DIR, doCompare does not refresh the current list, and it reports before-only paths
     * through onFileUpload instead of onFileDeleted.
     */
    public static final String INIT_SYNC_DIR = "/.initsync";
	public static final String RE_SYNC_DIR = "/.resync";
	public static final String SYNC_DIR = "/.sync";
	public static final String TEMP_DIR = "/.tmp";

	/**
	 * File name prefixes; every caller appends the sync pair id's hashCode, so each pair gets its
	 * own before/current files inside the same folder.
	 */
	public static final String BEFORE_RESULT_PATH = "/.beforeFileList";
	public static final String CURRENT_RESULT_PATH = "/.currentFileList";

	private static DetectFileChange	sInstance				= null;
    private Context mContext			= null;
    /**
     * True while doCompare is parsing and comparing. doCompare and getCurrentFileList return at
     * once while it is set.
     */
    private boolean IsComparing			= false;
	private final Object mComparingLock = new Object();
	/**
	 * Written only by createCompareFileForInitSync, and read by doCompare's BY_KEEP_TIME_AND_SIZE
	 * branch to pick the database directory.
	 */
	private String mRemotePath;
	private String mServerUniqueId;

    /**
     * Selects which maps generateList fills and which compareList variant decides identical versus
     * modified.
     */
    public enum CompareType{
        BY_TIME,
		BY_SIZE,
		BY_TIME_AND_SIZE,
		BY_KEEP_TIME_AND_SIZE
    }

	/**
	 * doCompare calls these in a fixed order (added, then deleted or upload, then modified, then
	 * identical), and only for non-empty sets.
	 */
	public interface IDetectFileChangeListener {
		void onFileAdded(Set<String> addedfiles, Hashtable<String,String> timeStampSet, Hashtable<String,String> sizeSet);
		void onFileDeleted(Set<String> deletedfiles, Hashtable<String,String> timeStampSet, Hashtable<String,String> sizeSet);
		void onFileModified(Set<String> modifiedfiles,
							Hashtable<String, String> beforeTimeStampSet,
							Hashtable<String,String> afterTimeStampSet,
							Hashtable<String,String> afterSizeSet);
		void onFileIdentical(Set<String> modifiedfiles,
							 Hashtable<String, String> timeSet,
							 Hashtable<String,String> afterTimeStampSet,
							 Hashtable<String,String> afterSizeSet,
							 Hashtable<String,String> keepTimeSet);
		void onFileUpload(Set<String> addedfiles, Hashtable<String,String> timeStampSet, Hashtable<String,String> sizeSet);
	}

	private DetectFileChange(Context ctx)
	{
		mContext = ctx;
	}

	/**
	 * The Context from the first call is kept for the process; later calls return the same
	 * instance and ignore their argument.
	 */
	public static synchronized DetectFileChange getInstance(Context ctx)
	{
		if(sInstance == null)
			sInstance = new DetectFileChange(ctx);
		return sInstance;
	}

	/**
	 * The first parameter shadows the field of the same name. Every early return inside the try
	 * skips both the listener and the final clearAllSets, because the return leaves the method
	 * right after the finally block.
	 */
	public synchronized void doCompare(String mServerUniqueId, CompareType compareType, @Nullable String localPath, @NonNull String remotePath, @NonNull String syncPairId, @NonNull IDetectFileChangeListener listener)
	{
		if (IsComparing) {
			DebugLog.log("DetectFileChange, Now is Comparing by other thread, skip current request");
			return;
		}
		synchronized(mComparingLock)
		{
			try{
				long sTime		= System.currentTimeMillis();

                // With a local path given, the current listing is regenerated first, which moves
                // the previous current list into the before slot. For the resync and init-sync
                // folders, the existing files are compared as they are.
                if(localPath != null) {
					if(!DynamicPermissionManager.getInstance().hasStoragePermission(mContext)) {
						DebugLog.log("[SYNC] - Does not has storage permission");
						return;
					}
					if(remotePath != RE_SYNC_DIR && remotePath != INIT_SYNC_DIR) {
						getCurrentFileList(localPath, remotePath, syncPairId);
					}
                }

				IsComparing = true;

				// getFileCRC yields 0 when a file is missing or unreadable, so 0 is treated as
				// "not recorded yet".
				long beforeCRC = getFileCRC(getResultPath(remotePath, BEFORE_RESULT_PATH + syncPairId.hashCode()));
				long afterCRC = getFileCRC(getResultPath(remotePath, CURRENT_RESULT_PATH + syncPairId.hashCode()));

				QCL_File beforeFlie = new QCL_File(mContext, getResultPath(remotePath, BEFORE_RESULT_PATH + syncPairId.hashCode()));
				QCL_File afterFlie = new QCL_File(mContext, getResultPath(remotePath, CURRENT_RESULT_PATH + syncPairId.hashCode()));

				DebugLog.log("DetectFileChange, beforeCRC:" + beforeCRC + ", afterCRC:" + afterCRC + ", storeName:" + syncPairId + ", hashCode:" + syncPairId.hashCode());

				// before file not exist, it is first time to record
				if( beforeCRC == 0 ) {
					// copy after to before
					if(!afterFlie.exists()) return;
					// On the first run only a current list exists. Copying it to the before slot
					// gives the next run a baseline, and nothing is reported this time.
					if(!beforeFlie.exists())
						org.apache.commons.io.FileUtils.copyFile(afterFlie, beforeFlie);
					return; // wait for other compare time
				}

				// A missing current list is rebuilt from the before list. The recomputed CRC then
				// equals beforeCRC, so the same-content check below ends the run without reporting
				// changes.
				if(afterCRC == 0){
					DebugLog.log("File not found:/.currentFileList, try again");

					if( !beforeFlie.exists() ){
						DebugLog.log("After File not found:/.currentFileList, try again fail");
						return;
					}
					else{
						DebugLog.log("After File not found:/.currentFileList, but /.beforeFileList was found");
						try {
							org.apache.commons.io.FileUtils.copyFile(beforeFlie, afterFlie);
							DebugLog.log("After File not found:/.beforeFileList, copy back");
						} catch (IOException e) {
							e.printStackTrace();
							DebugLog.log("After File not found:/.currentFileList, try copy before file fail");
							return;
						}

						afterCRC = getFileCRC(getResultPath(remotePath, CURRENT_RESULT_PATH + syncPairId.hashCode()));
					}
				}

				if( !beforeFlie.exists() || !afterFlie.exists() ){
					DebugLog.log("DetectFileChange, beforeResult or currentResult is not exist");
					return;
				}

				// if CRC the same, no action
				if( beforeCRC == afterCRC ) {
					DebugLog.log("DetectFileChange, File is the same");
					return;
				}

				// generate the @string list from 2 files and compare the result
				clearAllSets();

				// generateList returns new sets that replace the field objects. The time,
				// timestamp and size maps passed in are filled in place.
				mBeforeSet      = generateList(mServerUniqueId, compareType, remotePath, syncPairId, getResultPath(remotePath, BEFORE_RESULT_PATH + syncPairId.hashCode()), mBeforeTimeSet, mBeforeTimeStampSet, mBeforeSizeSet);
				DebugLog.log("191120 - before mAfterSet, size:" + mAfterSet.size() + ", storeDir:" + remotePath);
				mAfterSet       = generateList(mServerUniqueId, compareType, remotePath, syncPairId, getResultPath(remotePath, CURRENT_RESULT_PATH + syncPairId.hashCode()), mAfterTimeSet, mAfterTimeStampSet, mAfterSizeSet);

				if( mAfterSet == null) {
					DebugLog.log("DetectFileChange, mAfterSet is null");
					return;
				}

				// Each branch consumes the shared path sets in place, leaving mBeforeSet and
				// mAfterSet with only the unmatched paths.
				if(compareType == CompareType.BY_TIME)
					compareList();
				else if(compareType == CompareType.BY_SIZE)
					compareListBySize();
				else if(compareType == CompareType.BY_TIME_AND_SIZE)
					compareListByTimeAndSize();
				else if(compareType == CompareType.BY_KEEP_TIME_AND_SIZE){
					// Kept date times are looked up by NAS uid and by the directory part of
					// mRemotePath, so they are set only after createCompareFileForInitSync has run
					// for this instance.
					String strDirToCompare = FilenameUtils.getFullPath(mRemotePath);
					String strNasId = new QBW_ServerController(mContext).getServer(mServerUniqueId).getNASUid();
					KeepFileDateTimeDatabaseManager databaseManager = KeepFileDateTimeDatabaseManager.getInstance();
					Hashtable<String,String> keepFileDatetimeTable = databaseManager.getFileDateTime(strNasId, strDirToCompare);
					mKeepFileDateTimeSet.putAll(keepFileDatetimeTable);

					if(mRemotePath.equals("/home/.Qsync/")){//handle the case when the remote path is at the root level of cloud, the database remote path value is kept "qtf://"
						Hashtable<String,String> qtfKeepFileDatetimeTable = databaseManager.getFileDateTime(strNasId, "qtf://");
						mKeepFileDateTimeSet.putAll(qtfKeepFileDatetimeTable);
					}
					compareListByKeepTimeAndSize();
				}

				DebugLog.log("DetectFileChange, cost time:" + (System.currentTimeMillis() - sTime)  + "ms");
			}catch(Exception ex){
				DebugLog.log(ex);
			} finally {
				IsComparing = false;
			}

			// Reached after a normal comparison or after an exception caught above. In the
			// exception case the sets hold whatever was filled before it was thrown.
			if( listener != null ) {
				if (mAfterSet != null && mAfterSet.size() > 0)
					listener.onFileAdded(mAfterSet,mAfterTimeStampSet, mAfterSizeSet);

				if (mBeforeSet != null && mBeforeSet.size() > 0) {
					if(remotePath.equals(RE_SYNC_DIR) || remotePath.equals(INIT_SYNC_DIR)) {
						listener.onFileUpload(mBeforeSet,mBeforeTimeStampSet, mBeforeSizeSet);
					}else {
						listener.onFileDeleted(mBeforeSet,mBeforeTimeStampSet, mBeforeSizeSet);
					}
				}

				if (mModifiedSet != null && mModifiedSet.size() > 0)
					listener.onFileModified(mModifiedSet, mBeforeTimeStampSet, mAfterTimeStampSet, mAfterSizeSet);

				if (mIdenticalSet != null && mIdenticalSet.size() > 0)
					listener.onFileIdentical(mIdenticalSet, mAfterTimeSet, mAfterTimeStampSet, mAfterSizeSet, mKeepFileDateTimeSet);

			}

			// The listener receives the field objects themselves, and they are emptied here. A
			// listener that needs the data after its callback returns must copy it.
			clearAllSets();
		}
	}

	/**
	 * Returns early while a comparison is running. The trailing "/" is trimmed so the `ls`
	 * argument and the path checks use one form.
	 */
	private synchronized void getCurrentFileList(String localPath, String remotePath, String storeName)
	{
		if(IsComparing) return;

        if(localPath.endsWith("/"))
            localPath = localPath.substring(0,localPath.length() - 1);

		QCL_File oLocalDir = new QCL_File(mContext, localPath);
		// When the local directory is gone, an existing current list is moved into the before slot
		// and get_list helpers recreate the current file, so the next comparison has the old
		// listing as its baseline.
		if(!oLocalDir.exists()) {

			QCL_File oResultPath = new QCL_File(mContext, getResultPath(remotePath, CURRENT_RESULT_PATH + storeName.hashCode()));

			if( oResultPath.exists() ) {
				String resultPath = getResultPath(remotePath, CURRENT_RESULT_PATH + storeName.hashCode());
				get_list.WriteItemToFormatlsCommand.createEmptyMetadataFileAndParent(resultPath, localPath);

				QCL_File oBeforeResult = new QCL_File(mContext, getResultPath(remotePath, BEFORE_RESULT_PATH + storeName.hashCode()));
				try {
					if(oBeforeResult.exists()) {
						QCL_FileUtils.forceDelete(oBeforeResult);
					}
					QCL_FileUtils.moveFile(oResultPath, oBeforeResult);
				} catch (IOException e) {
					e.printStackTrace();
				}
				get_list.WriteItemToFormatlsCommand.createEmptyMetadataFile(resultPath, "empty");
			}
			return;
		}

		// Rotation: any old before list is deleted and the current list is moved into its place.
		// With no current list yet, only the result folder is created, so do_exec has somewhere to
		// write.
		synchronized(mComparingLock)
		{
			QCL_File oBeforeResult = new QCL_File(mContext, getResultPath(remotePath, BEFORE_RESULT_PATH + storeName.hashCode()));
			QCL_File oResultPath = new QCL_File(mContext, getResultPath(remotePath, CURRENT_RESULT_PATH + storeName.hashCode()));

			if( oResultPath.exists() ) {
				try {
					if(oBeforeResult.exists()) {
						QCL_FileUtils.forceDelete(oBeforeResult);
					}
					QCL_FileUtils.moveFile(oResultPath, oBeforeResult);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else {
				QCL_File dir = new QCL_File(mContext, getResultDir(remotePath));
				if( !dir.exists() ) {
					dir.mkdirs();
				}
			}

			String resultPath = getResultPath(remotePath, CURRENT_RESULT_PATH + storeName.hashCode());
			// do_exec appends to the file, so the move above is what gives this listing a new file
			// instead of extending the old one.
			do_exec(new String[]{"ls",  "-alR", localPath}, resultPath);

			parseCompareFile(resultPath);
		}
	}

	/**
	 * Strips lines that carry no file entry (the "total N" lines, the "." and ".." entries and
	 * blank lines) and rewrites the file. Matching lines are set to null during the loop, because
	 * set does not change the list's structure, and removed afterwards. Example: [".:", "total 8",
	 * "d... 12:00 .", "-rw... 12:00 a.txt", ""] becomes [".:", "-rw... 12:00 a.txt"]. On API 23
	 * and below the file is left untouched.
	 */
	public void parseCompareFile(String filePath){
		int index = 0;

		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
			return;

		File file = new File(filePath);
		if(file.exists()){
			List<String> lines = new ArrayList<String> ();
			try {
				lines = FileUtils.readLines(file, Charset.defaultCharset());
				for (String next : lines) {
					if (isMatchUnUsedInfo(next)) {
						lines.set(index, null);
						index += 1;
					} else {
						if (next.isEmpty())
							lines.set(index, null);
						index += 1;
					}
				}
				lines.removeAll(Collections.singleton(null));
				FileUtils.writeLines(file, lines);
			} catch (IOException e) {
				e.printStackTrace();
			}
			lines.clear();
		}
	}
	
	/**
	 * Builds the cache folder plus remotePath, normalised by SyncUtils.formatDirNoEndSeparator,
	 * then appends the file name, for example "/.currentFileList" followed by the pair id's hash.
	 */
	private final String getResultPath(String remotePath, String fileName)
	{
		return SyncUtils.formatDirNoEndSeparator(getAppFolder() + remotePath) + fileName;
	}
	
	/**
	 * Same as the two-argument form, except that it hashes the name itself, so callers pass the
	 * raw id.
	 */
	protected final String getResultPath(String remotePath, String path, String name)
	{
		return SyncUtils.formatDirNoEndSeparator(getAppFolder() + remotePath) + path + name.hashCode();
	}
	
	private final String getResultDir(String remotePath)
	{
		return SyncUtils.formatDirNoEndSeparator(getAppFolder() + remotePath);
	}

	/**
	 * Empties every map and set in place; the objects themselves are kept so that references held
	 * in fields stay valid.
	 */
	private void clearAllSets() {
		mBeforeTimeSet.clear();
		mBeforeTimeStampSet.clear();
		mAfterTimeSet.clear();
		mAfterTimeStampSet.clear();
		mBeforeSizeSet.clear();
		mAfterSizeSet.clear();
		if(mKeepFileDateTimeSet!=null){//to avoid crashing
			mKeepFileDateTimeSet.clear();
		}

		mBeforeSet.clear();
		mAfterSet.clear();
		mModifiedSet.clear();
		mIdenticalSet.clear();
	}

	/**
	 * Deletes both snapshots of one pair. The next doCompare then finds no before list and starts
	 * over with a new baseline.
	 */
	public void deleteCompareFile(String remotePath, String syncPairId)
	{
		synchronized(mComparingLock)
		{
			File beforeCompareFile = new File(getResultPath(remotePath, BEFORE_RESULT_PATH + syncPairId.hashCode()));
			File afterCompareFile = new File(getResultPath(remotePath, CURRENT_RESULT_PATH + syncPairId.hashCode()));

			try {
				if(beforeCompareFile.exists())
					org.apache.commons.io.FileUtils.forceDelete(beforeCompareFile);
				if(afterCompareFile.exists())
					org.apache.commons.io.FileUtils.forceDelete(afterCompareFile);
				clearAllSets();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * With an empty file name, getResultPath yields the result folder itself, so every snapshot of
	 * every pair under remotePath is deleted.
	 */
	public void deleteAllCompareFile(String remotePath) {
		synchronized(mComparingLock)
		{
			try {
				File dir = new File(getResultPath(remotePath, ""));
				if(dir.exists()) {
					File[] files = dir.listFiles();
					for(File f : files) {
						FileUtils.forceDelete(f);
					}
				}
				clearAllSets();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uses an empty sync pair id, which addresses the init-sync files created with that same empty
	 * id.
	 */
	public void deleteCompareFileForInitSync()
    {
        deleteCompareFile(INIT_SYNC_DIR,  "");
    }

	public void deleteCompareFileForInitSync(String syncPairId)
	{
		deleteCompareFile(INIT_SYNC_DIR, syncPairId);
	}

	/**
	 * The file is written only when absent. Its second line ".:" is read by generateList as a root
	 * header with no entries beneath it.
	 */
	private void createEmptyCompareFile(String remotePath, String syncPairId) {
		QCL_File file = new QCL_File(mContext, getResultPath(remotePath, syncPairId));
		if(!file.exists()) {
			try {
				QCL_FileUtils.write(file, "\n.:", Charset.defaultCharset(), true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the before list straight from the local listing, with the local prefix in header
	 * lines swapped for remotePath. Paths therefore compare against a remote-side current list.
	 * Returns without doing anything if the local or remote path is blank.
	 */
	public final void createCompareFileForInitSync(String localPath, String mServerUniqueId, String remotePath, String path, String syncPairId)
	{
		if (!SyncUtils.isStringNotEmpty(localPath))
			return;

		if (!SyncUtils.isStringNotEmpty(remotePath))
			return;

		this.mServerUniqueId = mServerUniqueId;
		this.mRemotePath = remotePath;

		localPath   = SyncUtils.formatDirNoEndSeparator(localPath);
		remotePath  = SyncUtils.formatDirNoEndSeparator(remotePath);

		String resultPath = getResultPath(path, BEFORE_RESULT_PATH + syncPairId.hashCode());

		File dir = new File(getResultPath(path, ""));
		if(!dir.exists())
			dir.mkdirs();

		synchronized(mComparingLock)
		{
			// do_exec appends to resultPath, and this runs inside the lock so the listing is not
			// interleaved with a rotation or a comparison.
			do_exec(new String[]{"ls",  "-alR", localPath}, resultPath);

			File  file = new File(resultPath);
			if( file.exists() ) {
				List<String> lines = new ArrayList<String> ();
				try {
					lines = FileUtils.readLines(file, Charset.defaultCharset());
					int index = 0;
					for (String next : lines) {
						DebugLog.log("191120 - createCompareFileForInitSync, line:" + next);

						if (isMatchUnUsedInfo(next)) {
							lines.set(index, null);
							index += 1;
						}
						else if (next.startsWith(localPath)) {

							// Replaces every occurrence of the local prefix. With localPath
							// "/sdcard/Sync" and remotePath "/Public", the header
							// "/sdcard/Sync/docs:" becomes "/Public/docs:".
							String pathName = next.replace(localPath, remotePath);

							if (pathName.isEmpty())
								pathName = null;

							// Paths under the Qsync cloud root are mapped through
							// TeamFolderManager, so database keys use the team folder's display
							// name.
							if (pathName.contains("/home/.Qsync")) {
								// the path for cloud, should use real display team folder name for database key
								pathName = TeamFolderManager.getInstance().getAcceptTeamFolderDispMappingQtfFullPath(mContext, this.mServerUniqueId, pathName);
							}

							lines.set(index, pathName);
							index += 1;
						} else {
							if (next.isEmpty())
								lines.set(index, null);
							else if (remotePath.equals("/home/.Qsync") && next.charAt(0) == 'd') {
								String dispName;
								dispName = next.replaceFirst("[\\s\\S]+(\\d)*:(\\d)*(\\s)+", "");

								// replace the name column with the team folder display name mapping
								next = next.replaceFirst("(?![\\s\\S]+\\d*:\\d*)\\s+[\\s\\S]+", " " + TeamFolderManager.getInstance().getAcceptTeamFolderDispNameMappingQtfPath(mContext, this.mServerUniqueId, dispName));
								lines.set(index, next);
							}
							index += 1;
						}
					}
					lines.removeAll(Collections.singleton(null));

					// When the local folder no longer exists, a root header is appended so the
					// list still names the directory it describes.
					QCL_File localDir = new QCL_File(mContext, localPath);
					if(!localDir.exists())
						lines.add(SyncUtils.formatDirNoEndSeparator(localPath) + ":");

					FileUtils.writeLines(file, lines);
				} catch (IOException e) {
					e.printStackTrace();
				}
				lines.clear();
			}
		}
	}


	/**
	 * Returns true for "total N" summary lines and for lines that end in a time column followed by
	 * "." or "..", such as "total 8" or "...12:00 ..". On API 23 and below it always returns
	 * false.
	 */
	private boolean isMatchUnUsedInfo(String targetText){

		boolean	IsMatch					= false;

		if(targetText == null || targetText.isEmpty())
			return false;

		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
			return IsMatch;

		String preRegular = ".*";

		//To avoid unwanted matched from skipping first several chars
		String regular = "^total(\\s)(\\d)*$";
		regular = preRegular + regular;
		IsMatch |= targetText.matches(regular);

		IsMatch |= targetText.matches((preRegular + "(\\d)*:(\\d)*(\\s)(\\.){1,2}$"));

		return	IsMatch;
	}

	/**
	 * Does nothing for a blank local path; otherwise it needs storage permission before refreshing
	 * the current snapshot.
	 */
	public final void createCompareFile(String localPath, String remotePath, String syncPairId)
	{
        if( SyncUtils.isStringNotEmpty(localPath) ) {
			if(!DynamicPermissionManager.getInstance().hasStoragePermission(mContext)) {
				DebugLog.log("[SYNC] - Does not has storage permission");
				return;
			}

			getCurrentFileList(localPath, remotePath, syncPairId);
		}
	}

	/**
	 * Returns 0 both for a missing file and for a read failure, which doCompare interprets as "no
	 * snapshot".
	 */
	private long getFileCRC(String filePath) {
		File file = new File(filePath);
		if(!file.exists()) return 0;

		try {
			return org.apache.commons.io.FileUtils.checksumCRC32(file);
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	private Set<String> generateList(String mServerUniqueId, CompareType compareType, String remotePath, String syncPairId, String resultFile, Hashtable<String, String> timeSet, Hashtable<String, String> timeStampSet, Hashtable<String, String> sizeSet) {
		File file = new File(resultFile);
		if(!file.exists()) return null;

		if(timeSet != null)
			timeSet.clear();
		if(sizeSet != null)
			sizeSet.clear();

		Set<String> fileNames = new HashSet<String>();
		List<String> lines = new ArrayList<String>();
		try {
			lines = QCL_FileUtils.readLines(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		boolean isSyncDir = (remotePath.equals(SYNC_DIR)) ? true:false;
		String rootPath = "" , fileName = "" , dateTime = "";
		Set<String> sharedDirSet = null;

		// For the Qsync root pair, the accepted team folders are looked up, from the folder-sync
		// local dir when remotePath is SYNC_DIR, or from the Qsync root otherwise.
		if(syncPairId.equals("/home/.Qsync/")) {//qtf folders which have been accepted should be handled differently
			String localDir;
			if (isSyncDir) { // for folder sync
				localDir = FolderSyncPairManager.getInstance(mContext).getFolderSyncLocalDir(mServerUniqueId, "/home/.Qsync/");
				sharedDirSet = TeamFolderManager.getInstance().getAcceptTeamFolderDispSetPref(mContext, mServerUniqueId, localDir);
			} else {
				sharedDirSet = TeamFolderManager.getInstance().getAcceptTeamFolderDispSetPref(mContext, mServerUniqueId, "/home/.Qsync/");
			}
		}
		SyncUtils.concatStringSetByOR(sharedDirSet);

		for (String next : lines) {
			if( next.equals("") ) continue;

			if( next.endsWith(":")) {
				rootPath = next.substring(0, ( next.length() - 1 ));
				continue;
			}

			String timeStamp = "";

			String[] output = next.split("(\\d{1,}\\W\\d{1,}\\W\\d{1,}\\s\\d{1,}\\W\\d{1,}).", 2);
			if(output.length >= 2) {
				fileName = output[output.length - 1];
				if(fileName.contains("|")) { // for timestamp
					timeStamp = fileName.substring(0, fileName.indexOf("|"));
					fileName = fileName.substring(fileName.indexOf("|") + 1);
				}
			}

			// Names ending in .markdelete, .download or .temp are left out, so they are never
			// reported.
			if( getSkipFileFilter(fileName) ) continue;

			if( next.indexOf("d") == 0 ) {
				fileName = SyncUtils.formatDir(fileName);
			}

			// qtf:// entries under the Qsync root already carry a full path, the others get the root path prefix
			if(!"/home/.Qsync/".equals(SyncUtils.formatDir(rootPath)) || !fileName.startsWith("qtf://")) {
				fileName = SyncUtils.formatDir(rootPath) + fileName;
			}

            DebugLog.log("191120 - generateList line: " + next);
			DebugLog.log("191120 - generateList itemName: " + fileName);

			// A HashSet keeps one entry per key, so a path listed twice has its maps overwritten
			// by the later line.
			fileNames.add(fileName);

			if(compareType == CompareType.BY_TIME) {
				Pattern pt = Pattern.compile("(\\d{1,}\\W\\d{1,}\\W\\d{1,}\\s\\d{1,}\\W\\d{1,}).");
				Matcher match = pt.matcher(next);
				if (match.find()) {
					dateTime = match.group(0).trim();
				}

				timeSet.put(fileName, dateTime);
				if(SyncUtils.isStringNotEmpty(timeStamp))
					timeStampSet.put(fileName, timeStamp);
			} else if(compareType == CompareType.BY_SIZE) {
				String size;
				// The size is the trailing digit run of the text before the date, which in `ls -l`
				// output is the size column, for example "... 2048" gives "2048". Directories are
				// forced to "0".
				if( next.indexOf("d") == 0 ) {
					// for folder to give the unique key of 0 to generate record
					size = "0";
				} else {
					Pattern pt = Pattern.compile("(\\d)+$");
					Matcher match = pt.matcher(output[0].trim());
					size = match.find() ? match.group(0) : "0";
				}
				sizeSet.put(fileName, size);
			} else if(compareType == CompareType.BY_TIME_AND_SIZE || compareType == CompareType.BY_KEEP_TIME_AND_SIZE){
				Pattern pt = Pattern.compile("(\\d{1,}\\W\\d{1,}\\W\\d{1,}\\s\\d{1,}\\W\\d{1,}).");
				Matcher match = pt.matcher(next);
				if (match.find()) {
					dateTime = match.group(0).trim();
				}

				timeSet.put(fileName, dateTime);

				// When the name carries no "timestamp|" part, the timestamp is computed from the
				// date-time text in the "yyyy-MM-dd HH:mm" form using the default locale.
				if(SyncUtils.isStringNotEmpty(dateTime) && !SyncUtils.isStringNotEmpty(timeStamp)) {
					SimpleDateFormat simpleDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
					long timestampTemp = QCL_HelperUtil.transferDataTimeToTimestamp(simpleDataFormat, dateTime);
					timeStamp = String.valueOf(timestampTemp);
				}

				if(SyncUtils.isStringNotEmpty(timeStamp)) {
					timeStampSet.put(fileName, timeStamp);
				}

				String size;
				if( next.indexOf("d") == 0 ) {
					// for folder to give the unique key of 0 to generate record
					size = "0";
				} else {
					Pattern pt1 = Pattern.compile("(\\d)+$");
					Matcher match1 = pt1.matcher(output[0].trim());
					size = match1.find() ? match1.group(0) : "0";
				}
				sizeSet.put(fileName, size);
			}
		}

		lines.clear();
		return fileNames;
	}

	/**
	 * Each path found in both sets is removed from both and compared by its date-time text.
	 * Example: before {a, b}, after {b, c}, with b's time changed, leaves modified {b}, before {a}
	 * (deleted) and after {c} (added).
	 */
	private void compareList()
	{
		String fileName;
		Iterator<String> iterator = mBeforeSet.iterator();
		while(iterator.hasNext()) {
			fileName = String.valueOf(iterator.next());
			if(mAfterSet.remove(fileName)) {
				if(mBeforeTimeSet.get(fileName).equals(mAfterTimeSet.get(fileName))) {
					mIdenticalSet.add(fileName);
				}else {
					mModifiedSet.add(fileName);
				}
				iterator.remove();
			}

		}
	}

	/**
	 * Same partition as compareList, but a path counts as modified only when its recorded size
	 * text differs.
	 */
	private void compareListBySize() {
		String fileName;
		Iterator<String> iterator = mBeforeSet.iterator();
		while(iterator.hasNext()) {
			fileName = String.valueOf(iterator.next());
			if(mAfterSet.remove(fileName)) {
				if(mBeforeSizeSet.get(fileName).equals(mAfterSizeSet.get(fileName))) {
					mIdenticalSet.add(fileName);
				}else {
					mModifiedSet.add(fileName);
				}
				iterator.remove();
			}

		}
	}

	/**
	 * Same partition, except that directories always count as identical, and a file is modified
	 * when either its time or its size text differs.
	 */
	private void compareListByTimeAndSize() {
		String fileName;

		String beforeTime;
		String afterTime;
		String beforeSize;
		String afterSize;
		Iterator<String> iterator = mBeforeSet.iterator();
		while(iterator.hasNext()) {
			fileName = String.valueOf(iterator.next());
			if(mAfterSet.remove(fileName)) {
				beforeTime = mBeforeTimeSet.get(fileName);
				afterTime = mAfterTimeSet.get(fileName);

				beforeSize = mBeforeSizeSet.get(fileName);
				afterSize = mAfterSizeSet.get(fileName);

				// if it is a folder. File size always be 0 bytes.
				// If a directory which been read/write by other process, ts is easy to changed
				if(SyncUtils.isDirectoryByPath(fileName)){
					mIdenticalSet.add(fileName);
				} else {
					if(beforeTime.equals(afterTime) && beforeSize.equals(afterSize)) {
						mIdenticalSet.add(fileName);
					} else {
						mModifiedSet.add(fileName);
					}
				}
				iterator.remove();
			}
		}
	}

	/**
	 * Order of checks: directories are identical; a different size means modified; a different
	 * time is forgiven when the current time equals the kept database time formatted to minutes.
	 * Example: before "... 10:00", after "... 10:05", kept ms formatting to "... 10:05" gives
	 * identical.
	 */
	private void compareListByKeepTimeAndSize() {
		String fileName;

		String beforeTime;
		String afterTime;
		String beforeSize;
		String afterSize;
		String keepTime;

		Iterator<String> iterator = mBeforeSet.iterator();
		while(iterator.hasNext()) {
			fileName = String.valueOf(iterator.next());

			if(mAfterSet.remove(fileName)) {
				beforeTime = mBeforeTimeSet.get(fileName);
				afterTime = mAfterTimeSet.get(fileName);
				beforeSize = mBeforeSizeSet.get(fileName);
				afterSize = mAfterSizeSet.get(fileName);

				keepTime =  mKeepFileDateTimeSet.get(fileName);
				if (keepTime != null && !keepTime.isEmpty()) {
					keepTime = translateToDateTimeString(Long.parseLong(keepTime));
				}

				// if it is a folder. File size always be 0 bytes.
				// If a directory which been read/write by other process, ts is easy to changed
				if(SyncUtils.isDirectoryByPath(fileName)){
					mIdenticalSet.add(fileName);
				} else if (!beforeSize.equals(afterSize)) {
					mModifiedSet.add(fileName);
				} else if(!beforeTime.equals(afterTime)){
					if((keepTime!=null)&& keepTime.equals(afterTime)) {
						mIdenticalSet.add(fileName); // the new time matches the kept date time
					}else {
						mModifiedSet.add(fileName);
					}
				} else {
					mIdenticalSet.add(fileName);
				}
				iterator.remove();
			}
		}
	}

	/**
	 * Formats epoch milliseconds in the default time zone to minute precision, the same form as
	 * the listing times, so equals can compare them.
	 */
	private String translateToDateTimeString(long autoTimeSetting){
		Date date = new Date(autoTimeSetting);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return formatter.format(date);
	}

	private boolean getSkipFileFilter(String srcPath) {
		return (srcPath.endsWith(".markdelete")
				|| srcPath.endsWith(".download")
				|| srcPath.endsWith(".temp"));
	}

	/**
	 * Logs every entry of the before and after sets.
	 */
	private void printResult()
	{
		DebugLog.log("DetectFileChange, \nBeforeSet:");
		Iterator<String> iterator = mBeforeSet.iterator();
		while(iterator.hasNext()) {
			DebugLog.log("DetectFileChange, " + iterator.next());
		}

		DebugLog.log("DetectFileChange, \nAfterSet:");
		iterator = mAfterSet.iterator();
		while(iterator.hasNext()) {
			DebugLog.log("DetectFileChange, " + iterator.next());
		}
	}
	/**
	 * Runs the command and copies its standard output line by line into FileName in append mode,
	 * logging only the first three lines. Standard error is not read, and any exception is only
	 * printed.
	 */
	private void do_exec(String ls_command[], String FileName)
	{
		int counting = 0;
		String line = "";
		Process process = null;
		BufferedReader bufferedReader = null;
		FileWriter fileWriter = null;
		BufferedWriter bufferedWriter = null;

		try
		{
			process = Runtime.getRuntime().exec(ls_command);
			bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			fileWriter = new FileWriter(FileName, true);
			bufferedWriter = new BufferedWriter(fileWriter);
			while((line = bufferedReader.readLine()) != null)
			{
				if(counting < 3) {
					DebugLog.log("191120 - do_exec, line:" + line);
					counting += 1;
				}
				bufferedWriter.append(line);
				bufferedWriter.newLine();
			}
			bufferedWriter.flush();
			bufferedWriter.close();
			bufferedReader.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the external cache folder only when storage is mounted and write permission is
	 * granted, and null otherwise.
	 */
	private String getAppFolder() {
        File file = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState()) && hasExternalStoragePermission(mContext)) {
            file = SystemConfig.getExternalCacheDir(mContext);
        }

        if (file == null)
            return null;

        return file.getAbsolutePath();
    }
	
	/**
	 * checkCallingOrSelfPermission covers both the calling process and this app.
	 */
	private static boolean hasExternalStoragePermission(Context context) {
        int perm = context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        return perm == PackageManager.PERMISSION_GRANTED;
    }
}
