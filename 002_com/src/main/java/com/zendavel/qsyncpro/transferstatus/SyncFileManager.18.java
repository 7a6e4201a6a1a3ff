package com.zendavel.qsyncpro.transferstatus;
import android.content.Context;
import android.content.SharedPreferences;

import com.zendavel.qsyncpro.QsyncAnnotation;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.database.SyncedViewDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.jsonTypeRef.get_list;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_sync_log;
import com.zendavel.qsyncpro.nasfilelist.FilterDirManager;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncManager;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.zendavel.qsyncpro.nasfilelist.TeamFolderManager;
import com.lanmetro.base.ui.widget.dialog.QBU_ProgressDialog;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.threadpool.QCL_ThreadPool;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import org.apache.commons.io.FilenameUtils;

public class SyncFileManager {
	private Context mContext  = null;
	private QBU_ProgressDialog mQBU_ProgressDialog = null;
	
	private String mFolderSyncServer = null;
	/**
	 * Pending delete events, read and cleared only while holding mOnHandleDeleteObj.
	 */
	private ArrayList<qbox_get_sync_log.Data> mOnHandleDeleteList = new ArrayList<qbox_get_sync_log.Data>();
	private Object mOnHandleDeleteObj = new Object(); 

	private class FolderSyncTask extends QCL_ThreadPool.QCL_Job {
		private String mServerUniqueId = null;
		private int mTaskType = 0;
		private boolean mTest = false;
		
		/**
		 * Rebuilds the compare snapshot for one folder-sync pair and records event logs for the
		 * local differences. It returns per-file counts; directories are not counted.
		 */
		private int[] doFolderSyncScan(boolean needCheckBlackList, final String localFolderSyncRoot, String remoteFolderSyncRoot,
									   String serverFolderSyncRoot, EnumUtil.SyncMethod syncMethod, QBW_CommandResultController commandRes){
			QCL_File localRootDir = new QCL_File(mContext, localFolderSyncRoot);
			QCL_File parentFile   = (QCL_File)localRootDir.getParentFile();	
			
			QBW_ServerController servCtr = new QBW_ServerController(mContext);
			QCL_Server server = servCtr.getServer( mServerUniqueId );
			String serverId = server.getUniqueID();
			
			//we don't care about the return value here
			DetectFileChange.getInstance(mContext).deleteCompareFile("/.resync",
					serverFolderSyncRoot);
			DetectFileChange.getInstance(mContext).createCompareFileForInitSync(localFolderSyncRoot, serverId, serverFolderSyncRoot,
					"/.resync", serverFolderSyncRoot);
		
			QCL_Session session = SessionManager.getSingletonObject().acquireSession(server, new QBW_CommandResultController());
			// The remote listing is merged only when a session with a non-empty sid was acquired;
			// otherwise the compare uses only the initial local snapshot.
			if(session != null && session.getSid().length() > 0) {
				String compareFile = DetectFileChange.getInstance(mContext).getResultPath("/.resync", "/.currentFileList",
						serverFolderSyncRoot);
				doParseNasFolderRecursive(true, needCheckBlackList, session, SyncUtils.formatDirNoEndSeparator(remoteFolderSyncRoot), SyncUtils.formatDirNoEndSeparator(serverFolderSyncRoot), compareFile, commandRes);
			}
			final int[] countOfFileOperation = new int[3];             // [0] : added, [1] deleted, [2] modified
			// When cancelled, it returns zero counts before any event is logged or any observer is
			// started.
			if (commandRes != null && commandRes.isCancelled())
				return countOfFileOperation;

			//log a mkdir event when the local root folder does not exist
            if( !(new QCL_File(mContext, localFolderSyncRoot)).exists() ) {
                qbox_get_sync_log.Data d = new qbox_get_sync_log.Data(true, 12, "", serverFolderSyncRoot,
                        localFolderSyncRoot, TransferTaskParam.SyncType.FOLDER_SYNC);
                FolderSyncManager.getInstance(mContext).insertEventLogToDb("ReFolderSyncTask.Mkdir", d, mServerUniqueId);
            }

			DetectFileChange.getInstance(mContext).doCompare(mServerUniqueId,
					DetectFileChange.CompareType.BY_KEEP_TIME_AND_SIZE,
					localFolderSyncRoot, "/.resync",
					serverFolderSyncRoot, new DetectFileChange.IDetectFileChangeListener() {

				public void onFileUpload(Set<String> uploadFileList,
										 Hashtable<String, String> localModTimeTable,
										 Hashtable<String, String> localSizeTable) {
					if (uploadFileList != null) {
						// Each callback resets its counter before counting. onFileAdded also
						// writes index 0, so whichever of the two runs later sets the added count.
						countOfFileOperation[0]=0;
						ArrayList<qbox_get_sync_log.Data> dataList = new ArrayList<qbox_get_sync_log.Data>();
						QCL_Server server = new QBW_ServerController(mContext).getMonitorServer(mServerUniqueId, TransferTaskParam.SyncType.FOLDER_SYNC.ordinal());
                        SyncedViewDatabaseManager syncedViewDatabaseManager = SyncedViewDatabaseManager.getInstance();
						for (String fileName: uploadFileList) {
							if(getSkipFileFilter(fileName))
								continue;
							boolean isDir = SyncUtils.isDirectoryByPath(fileName);
							String localFolderPath = FolderSyncPairManager.getInstance(mContext).getFolderSyncLocalDir(mServerUniqueId, fileName);
							String size = null;
							String time = "";
							String logId = "";
							if (SyncUtils.isStringNotEmpty(localSizeTable.get(fileName)))
								size = localSizeTable.get(fileName);
							if (SyncUtils.isStringNotEmpty(localModTimeTable.get(fileName)))
								time = localModTimeTable.get(fileName);

							String filepath = FilenameUtils.getFullPath(fileName);
							String filename = FilenameUtils.getName(fileName);

							// The synced-view row for this file is removed before its upload event
							// is logged.
							syncedViewDatabaseManager.delete(server.getUniqueID(), server.getNASUid(), server.getNasUserId(), filepath, filename);

                            qbox_get_sync_log.Data data = new qbox_get_sync_log.Data(
                                    isDir, 14, size, time, logId, fileName, localFolderPath, "", TransferTaskParam.SyncType.FOLDER_SYNC);
							data.setsize(size);
							dataList.add(data);
							if( !isDir )
								countOfFileOperation[0]++;
						}
						
						FolderSyncManager.getInstance(mContext).insertEventLogToDb("ReSyncStartFileUpload", dataList, mServerUniqueId);
					}
				}

				public void onFileDeleted(Set<String> deletedFileList,
										  Hashtable<String, String> localModTimeTable,
										  Hashtable<String, String> localSizeTable) {
					if (deletedFileList != null) {
						countOfFileOperation[1]=0;
						ArrayList<qbox_get_sync_log.Data> dataList = new ArrayList<qbox_get_sync_log.Data>();
						for (String fileName: deletedFileList) {
							if(getSkipFileFilter(fileName))
								continue;
							QCL_File file = new QCL_File(mContext, fileName);
							int exist = file.existsAndPermission();
							// Only entries that no longer exist and could be checked go on; a
							// result of 1 means the file is still present, and -1 means it could
							// not be checked.
							if (exist==1) {
								DebugLog.log(String.format("File %s still exist, do not add to delete log - (%d)", fileName, 1));
								continue;
							}else if (exist==-1) {
								DebugLog.log(String.format("File %s can't get permission, do not add to delete log - (%d)", fileName, 1));
								continue;
							}
							
							boolean isDir = SyncUtils.isDirectoryByPath(fileName);
							String localFolderPath = FolderSyncPairManager.getInstance(mContext).getFolderSyncLocalDir(mServerUniqueId, fileName);
							String size = null;
							String time = "";
							String logId = "";
							if (SyncUtils.isStringNotEmpty(localSizeTable.get(fileName)))
								size = localSizeTable.get(fileName);
							if (SyncUtils.isStringNotEmpty(localModTimeTable.get(fileName)))
								time = localModTimeTable.get(fileName);
							qbox_get_sync_log.Data data = new qbox_get_sync_log.Data(
									isDir, 14, size, time, logId, fileName, localFolderPath, "", TransferTaskParam.SyncType.FOLDER_SYNC);
							dataList.add(data);
							if( !isDir )
								countOfFileOperation[1]++;
						}
					}
				}

				public void onFileAdded(Set<String> addedFileList,
										Hashtable<String, String> localModTimeTable,
										Hashtable<String, String> localSizeTable) {
					if (addedFileList != null) {
						List<String> tmp = new ArrayList<String>(addedFileList);
						// Sorting puts a parent before its contents, because a path sorts before
						// any path it prefixes: "/a" comes before "/a/b".
						Collections.sort(tmp);						
						countOfFileOperation[0]=0;
						ArrayList<qbox_get_sync_log.Data> dataList = new ArrayList<qbox_get_sync_log.Data>();
						for (String fileName: tmp) {
							if(getSkipFileFilter(fileName))
								continue;
							boolean isDir = SyncUtils.isDirectoryByPath(fileName);
							String localFolderPath = FolderSyncPairManager.getInstance(mContext).getFolderSyncLocalDir(mServerUniqueId, fileName);							
							String size = null;
							String time = "";
							String logId = "";
							if (SyncUtils.isStringNotEmpty(localSizeTable.get(fileName)))
								size = localSizeTable.get(fileName);
							if (SyncUtils.isStringNotEmpty(localModTimeTable.get(fileName)))
								time = localModTimeTable.get(fileName);
							
							qbox_get_sync_log.Data data;
							if(isDir) {
								data = new qbox_get_sync_log.Data(
											isDir, 12, size, time, logId, fileName, localFolderPath, "", TransferTaskParam.SyncType.FOLDER_SYNC);
							}
							else {
								data = new qbox_get_sync_log.Data(
										isDir, 4, size, time, logId, fileName, localFolderPath, "", TransferTaskParam.SyncType.FOLDER_SYNC);
							}
							data.setRemoteLogId();
							dataList.add(data);
							
							if( !isDir )
								countOfFileOperation[0]++;
						}
						FolderSyncManager.getInstance(mContext).insertEventLogToDb("ReSyncStartFileAdded", dataList, mServerUniqueId);	
					}
				}

				public void onFileModified(
						Set<String> modifiedFileList,
						Hashtable<String, String> localModTimeTable,
						Hashtable<String, String> prevModTimeTable,
						Hashtable<String, String> localSizeTable) {
					if (modifiedFileList != null) {
						QCL_Server server = new QBW_ServerController(mContext).getMonitorServer(mServerUniqueId, TransferTaskParam.SyncType.FOLDER_SYNC.ordinal());
						countOfFileOperation[2]=0;
						ArrayList<qbox_get_sync_log.Data> dataList = new ArrayList<qbox_get_sync_log.Data>();
						for (String fileName: modifiedFileList) {
							if(getSkipFileFilter(fileName))
								continue;
							boolean isDir = SyncUtils.isDirectoryByPath(fileName);
							String localFolderPath = FolderSyncPairManager.getInstance(mContext).getFolderSyncLocalDir(mServerUniqueId, fileName);
							String size = null;
							// Defaults to "0" when there is no previous modification time, so the
							// comparison below still has a number.
							String time = "0";
							if (SyncUtils.isStringNotEmpty(localSizeTable.get(fileName)))
								size = localSizeTable.get(fileName);
							if (SyncUtils.isStringNotEmpty(prevModTimeTable.get(fileName)))
								time = prevModTimeTable.get(fileName);

							FileItem fileItem = SyncUtils.genBasicFileItem(true, server, mContext, null, isDir, fileName ,localFolderPath, "");
							//check modifieddate and size, if values are equal to remote's, we treat this file as downloaded.
							if( fileItem != null && fileItem.getTime().equals(time) && fileItem.getSize().equals(size)) {
								continue;						    	
							}							
							String localModonServerDate = localModTimeTable.get(fileName);												
							int dateCompare = 0;
							boolean newerOnServer = false;
							try {
								// dateCompare is 1 when the local time is at or after the previous
								// time, e.g. 1700 against 1600. A null or non-numeric value
								// throws, so no log entry is made, but the counter below still
								// counts the file.
								dateCompare = Long.valueOf(localModonServerDate)-Long.valueOf(time)>=0l?1:0;
								newerOnServer = dateCompare!=0?true:false;
								int downloadState = newerOnServer?14:4;
								qbox_get_sync_log.Data data = new qbox_get_sync_log.Data(
										isDir, downloadState, size, time, "", fileName, localFolderPath, "", TransferTaskParam.SyncType.FOLDER_SYNC);
								if( !newerOnServer )
									data.setRemoteLogId();
								dataList.add(data);
							} catch (Exception e) {
								e.printStackTrace();
							}							
							if( !isDir )
								countOfFileOperation[2]++;							
						}
						FolderSyncManager.getInstance(mContext).insertEventLogToDb("ReSyncStartFileMod", dataList, mServerUniqueId);
					}
				}

				public void onFileIdentical(Set<String> identicalFileList,
						Hashtable<String, String> localModTimeTable,
						Hashtable<String,String> localSizeTable,
						Hashtable<String, String> remoteModTimeTable,
						Hashtable<String, String> remoteSizeTable){
										
				}
			});
			
		    // For task type 4, observers kept under the previous server id for this root are
		    // removed before the new observer starts.
		    if (mTaskType == 4) {
				SharedPreferences perf = mContext.getSharedPreferences("qsync_preferences", 0);
				String prevServerId = perf.getString("folder_sync_server_uniqueid_prev", "");
		    	removeFileObserverByRemoteList(prevServerId, Arrays.asList(new String[]{serverFolderSyncRoot}));	
	    	}
			new FolderObserverThread(localRootDir, parentFile, mServerUniqueId, localFolderSyncRoot, serverFolderSyncRoot).start();
			FileItem fi = FileItem.valueOf(localRootDir);
			// Monitoring starts only when the local root is a directory, with an empty name and a
			// destination ending in "/".
			if (localRootDir.isDirectory()) {
				fi.setType(CommonResource.FOLDER_TYPE);
				fi.setName("");
				fi.setTargetPath(serverFolderSyncRoot);
				fi.setServerUniqueId(mServerUniqueId);
				fi.setDownloadDestPath(localRootDir.getPath() + "/");
				StartMonitorFile(fi, true);
			}
			return countOfFileOperation;
		}

		@QsyncAnnotation.non_UiThread
		private long doParseNasFolderRecursive(boolean needWriteItemToFormatlsCommand, boolean needCheckBlackList, QCL_Session session, String targetLogPath, String queryPath, String compareFilePath, QBW_CommandResultController commandRes) {


			//calculate count of items in sync folder
			String result;
			long currentPosition=0;
			long[] total = new long[]{0l};
			long countOfQueryPath = 0;
			try {
				// Pages through the folder 500 items at a time. The parser fills total[0], so the
				// loop runs until the position passes it; a total of 1234 makes requests at 0, 500
				// and 1000. Each page's subfolders are walked before the next page is fetched.
				do{
					// On cancel the loop stops and returns what has been counted so far, without
					// fetching further pages.
					if (commandRes != null && commandRes.isCancelled()) {
						DebugLog.log("commandResult is canceled");
						break;
					}

					if (needCheckBlackList) {
						FilterDirManager filterDirManager = FilterDirManager.getInstance(mContext);
						// A blacklisted folder is never listed and returns 0 at once, since
						// total[0] is still 0.
						if (filterDirManager.isPathInBlackList(mServerUniqueId, SyncUtils.formatDir(queryPath), true)) {
							//don't query this folder if it is on black list
							break;
						}
					}

					String displayPath = queryPath;
					// Team folder paths are converted only for the progress text; queryPath itself
					// is sent unchanged.
					if( queryPath.contains("qtf://") )
					{
						displayPath = TeamFolderManager.getInstance().getAcceptTeamFolderPathToDisplayPath(
								mContext, mServerUniqueId, true, queryPath);
					}
					if ( !mTest )
						mQBU_ProgressDialog.setDialogMessage(mContext.getString(R.string.scanning_folder)+":\n"+ displayPath);
					// query 500 items per page
					result = ListController.getFileList(mContext, session, queryPath, currentPosition, 500, null, true, 0, 0, true, commandRes, null);
					DebugLog.log("191120 - getFileList response:" + result);


					// Fills total[0] with the folder's item count and returns this page's
					// subdirectory names.
					ArrayList<String> dirList = ListController.JSONParser.parseFileListToFile(result, null, total, 1, compareFilePath, targetLogPath, queryPath, true, new QBW_CommandResultController());


					if (dirList != null && dirList.size() > 0) {
						for (String dirName : dirList) {
							DebugLog.log("191120 - getFileList item of dirList:" + dirName);
							// Subfolder paths are built by appending "/" and the name, which is
							// why the roots are passed without an ending separator.
							countOfQueryPath += doParseNasFolderRecursive(needWriteItemToFormatlsCommand, needCheckBlackList, session, targetLogPath, queryPath + "/" + dirName, compareFilePath, commandRes);
						}
					}
					currentPosition += 500;

					DebugLog.log("191120 - currentPosition:" + currentPosition + ", total[0]:" + total[0]);

				}while(currentPosition < total[0]);
				countOfQueryPath += total[0];
				// The count covers this folder's own total plus every subfolder's count. When all
				// of these are zero, an empty metadata file is written for queryPath into the
				// compare file path.
				if( needWriteItemToFormatlsCommand && countOfQueryPath == 0 )
				{
					get_list.WriteItemToFormatlsCommand.createEmptyMetadataFile(compareFilePath, queryPath);
				}
			}catch(Exception e){
				DebugLog.log(e);
			}
			return countOfQueryPath;
		}

		public void onThreadStart(long startTime, int position, int total) {}
	};
	
	private class OnHandleDeleteRunnable implements Runnable{
		@Override
		public void run() {
			// The list is processed and cleared under one lock, so each queued batch is handled
			// once. The finally block clears it even after an exception.
			synchronized(mOnHandleDeleteObj)
			{
				try 
				{
					HashSet<String> pathSet = new HashSet<String>();
					for(qbox_get_sync_log.Data data: mOnHandleDeleteList)
					{
						// Entries with an empty remote path are dropped without marking or
						// logging.
						if(!SyncUtils.isStringNotEmpty(data.getFilepath()))
						{
							DebugLog.log("OnHandleDeleteRunnable, remotePath is empty");
							continue;
						}
						// A local file that exists again is not treated as deleted.
						if ((new QCL_File(mContext, data.getFileLocalPath())).exists()) {
							DebugLog.log("OnHandleDeleteRunnable, remotePath still exist, path:"+data.getFileLocalPath());
							continue;
						}
						String filepath = FilenameUtils.getFullPath(data.getFilepath());
						String filename = FilenameUtils.getName(data.getFilepath());
						OfflineFileInfoDatabaseManager.getInstance().markAsDeleted(mFolderSyncServer, data.getNasUid(), data.getNasUserId(), filepath, filename);
						pathSet.add(data.getFileLocalPath());
						FolderSyncManager.getInstance(mContext).insertEventLogToDb("onHandleDeleteEvent", data, mFolderSyncServer);
					}
					// One media store rescan covers every path marked in this batch.
					mediaStoreRescan(pathSet);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mOnHandleDeleteList.clear();
				}
			}
		}
	}	
}
