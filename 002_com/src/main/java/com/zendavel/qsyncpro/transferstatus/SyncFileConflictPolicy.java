/*
 * Decides how to resolve a conflict between a local file and its NAS copy during sync, and then
 * carries out that decision. handleConflict takes a policy code, where 0 means look it up. It
 * either acts at once (logging a rename, or calling the caller's IFileOperation to download,
 * upload or report a result) or, for code 5, queues the item so the user can choose. Adding to the
 * queue schedules a main-looper message that shows a choice dialog for the head item. The user's
 * choice is mapped back to a policy code and replayed through handleConflict on a worker thread.
 * getConflictPolicy chooses between the policy stored for the server profile and the
 * central-control policy read from the NAS over HTTP GET. The singleton's queue, its hash-code set
 * and the isShowConflictDialog flag are the shared state that keeps at most one dialog pending.
 */
package com.zendavel.qsyncpro.transferstatus;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;

import com.zendavel.qsyncpro.Interface.ISetCallback;
import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.controller.AuthController;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.filestation.HttpRequestConfig;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_sync_log;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncActivity;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncManager;
import com.zendavel.qsyncpro.preference.PreferenceDefineValue;
import com.zendavel.qsyncpro.process.SyncProcessDefineValue;
import com.lanmetro.base.ui.widget.dialog.QBU_UtilViewHolder;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.database.QCL_ServerProfileListDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.talraren.util.FileSizeConvert;

public class SyncFileConflictPolicy {
	/**
	 * getRequest compares session.getSSL() with this exact string to decide whether to open an
	 * HttpsURLConnection.
	 */
	private static final String	SSLON	= "https://";
	/**
	 * Connect timeout in milliseconds; getRequest doubles it for the read timeout, so a request
	 * may wait 30 s to connect and 60 s to read.
	 */
	private static final int DEFAULT_TIMEOUT = 30000;

	/**
	 * Holds the central-control settings parsed by getNASSetting from two responses;
	 * getConflictPolicy reads only the mode flag, the use-central flag and nasConflicPolicy.
	 */
	public static class ConflictPolicyItem {
		public boolean	isCentralControlMode			= false;
		public boolean 	isUseCentralControlConflictPolicy 	= false;
		public boolean 	isSetCentralControlPasswd		= false;
		/**
		 * Set from the value of the device-config entry keyed "conflict Policy"; it stays null
		 * when no such entry is present, and getConflictPolicy parses it with Integer.parseInt.
		 */
		public String 	nasConflicPolicy;
		public String 	centralControlPasswd;
		/**
		 * Defaults to "0" and is replaced by the "privilege" field of the same "conflict Policy"
		 * entry.
		 */
		public String 	isPrivilege						= "0";
	}

	private Context mContext = null;
	/**
	 * Lazily created by getInstance, which keeps the context from the first call and ignores the
	 * contexts passed later.
	 */
	private static SyncFileConflictPolicy sInstance = null;
	/**
	 * True while a conflict dialog is scheduled or on screen; onInsert and the dialog handlers
	 * check it so that only one dialog is pending at a time.
	 */
	private AtomicBoolean isShowConflictDialog = new AtomicBoolean(false);
	private static final int MESSAGE_SHOW_OPTION_DIALOG	= 1;

	//Use Queue to keep track the Task
	private ISetCallback mSetCallback = new ISetCallback() {
		// Runs after every offer while the set lock is held, so the size it sees already includes
		// the new item. Example: three conflicts queued in a row; the first sees size 1 and
		// schedules the dialog, the second and third see sizes 2 and 3 and return, and they are
		// shown later by the dialog's click handlers.
		@Override
		public void onInsert(Object object) {
			if(!(mTaskQueue.size() == 1 && isShowConflictDialog.get() == false)) {
				return;
			}
			// The flag is set before the 500 ms delayed message, so another insert cannot schedule
			// a second dialog while the first is still pending.
			isShowConflictDialog.set(true);
			mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_OPTION_DIALOG, 500);
		}
	};

	public static SyncFileConflictPolicy getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SyncFileConflictPolicy(context);
		}

		return sInstance;
	}

	private SyncFileConflictPolicy(Context context) {
		mContext = context;
	}

	/**
	 * Captures every argument of handleConflict so that a queued conflict can be replayed later
	 * with the policy the user picks.
	 */
	static class TaskActionItem {
		FileItem mFileItem;
		int conflictPolicy;
		TransferStatusDefineValue.TypeCode mTypeCode;
		TransferTaskParam.SyncType mSyncType;
		EnumUtil.SyncMethod syncMethod;
		int itemHashCode;
		QCL_Session mSession;
		TaskResult mTeskResult;
		IFileOperation mIFileOperation;
		TransferExTask transferExTask;

		public TaskActionItem(TransferExTask transferExTask, int conflictPolicy, QCL_Session session, FileItem fileItem, TaskResult taskResult, TransferStatusDefineValue.TypeCode typeCode, TransferTaskParam.SyncType syncType, EnumUtil.SyncMethod syncMethod, IFileOperation fileOperation) {
			this.transferExTask = transferExTask;
			// Items with the same NAS file hash code count as the same conflict; enqueueConflict
			// uses this value to reject duplicates.
			this.itemHashCode = SystemConfig.getNasFileHashCode(fileItem);
			this.conflictPolicy = conflictPolicy;
			this.mFileItem = fileItem;
			this.mSession = session;
			this.mTeskResult = taskResult;
			this.mTypeCode = typeCode;
			this.mSyncType = syncType;
			this.syncMethod = syncMethod;
			this.mIFileOperation = fileOperation;
		}
	}

	/**
	 * Mirrors the hash codes of the items in mTaskQueue. Both are changed only while holding this
	 * set's monitor, so the two stay consistent.
	 */
	private HashSet<Integer> mTaskQueueItemHashCode = new HashSet<>();

	/**
	 * mSetCallback is declared above this line, and field initializers run in textual order, so
	 * the queue receives a non-null callback. The callback's use of mHandler is safe because
	 * onInsert can only run after construction has finished.
	 */
	private ConcurrentLinkedQueueExt<TaskActionItem> mTaskQueue = new ConcurrentLinkedQueueExt<>(mSetCallback);

	/**
	 * ConcurrentLinkedQueue.add delegates to offer, so both add and offer fire the callback,
	 * whatever offer returns.
	 */
	private class ConcurrentLinkedQueueExt<E> extends ConcurrentLinkedQueue<E>
	{
		private ISetCallback SetCallback = null;

		public ConcurrentLinkedQueueExt(ISetCallback setcallback) {
			SetCallback = setcallback;
		}

		@Override
		public boolean offer(E object) {

			boolean result =  super.offer(object);

			if (SetCallback != null)
				SetCallback.onInsert(object);

			return result;
		}
	}

	/**
	 * A conflict whose hash code is already queued is dropped silently: no listener is notified
	 * and no file operation runs for the duplicate.
	 */
	private void enqueueConflict(TransferExTask task, int conflictPolicy, QCL_Session session, FileItem fileItem, TransferStatusDefineValue.TypeCode typeCode, TransferTaskParam.SyncType syncType, EnumUtil.SyncMethod syncMethod, TaskResult taskResult, IFileOperation fileOperation) {
		TaskActionItem taskActionItem = new TaskActionItem(task, conflictPolicy, session, fileItem, taskResult, typeCode, syncType, syncMethod, fileOperation);
		synchronized (mTaskQueueItemHashCode) {
			if (!mTaskQueueItemHashCode.contains(Integer.valueOf(taskActionItem.itemHashCode))) {
				// The offer happens inside the lock, so onInsert runs before the hash code is
				// recorded but after the item is visible in the queue.
				mTaskQueue.offer(taskActionItem);
				mTaskQueueItemHashCode.add(Integer.valueOf(taskActionItem.itemHashCode));
			}
		}
	}

	/**
	 * Removes the head item and its hash code together, which lets the same file be queued again
	 * afterwards; returns null on an empty queue.
	 */
	private TaskActionItem dequeueConflict() {
		if (mTaskQueue == null) {
			return null;
		} else {
			synchronized (mTaskQueueItemHashCode) {
				TaskActionItem task = mTaskQueue.poll();
				if (task == null) {
					return null;
				} else {
					// The int is autoboxed to Integer, so Set.remove(Object) is the method called.
					mTaskQueueItemHashCode.remove(task.itemHashCode);
					return task;
				}
			}
		}
	}

	/**
	 * Empties both the queue and the set under one lock; the "remember my choice" path calls this
	 * after copying the queue.
	 */
	private void dequeueAllConflict() {
		synchronized (mTaskQueueItemHashCode) {
			mTaskQueueItemHashCode.clear();
			mTaskQueue.clear();
		}
	}

	/**
	 * Synchronized on the instance, so conflicts run one at a time, including those replayed from
	 * the worker thread. Code 5 queues the item; 1 and 2 notify the listener and write a rename
	 * event log; 4 leads to a download and 3 to an upload, except when the compare finds the files
	 * equal. Any other code does nothing at all.
	 */
	protected synchronized void handleConflict(TransferExTask task, int conflictPolicy, QCL_Session session, FileItem fileItem, TransferStatusDefineValue.TypeCode typeCode, TransferTaskParam.SyncType syncType, EnumUtil.SyncMethod syncMethod, TaskResult taskResult, IFileOperation fileOperation) {
		int policy = conflictPolicy;

		// 0: use the policy configured for the server
		if(conflictPolicy == 0) {
			// getConflictPolicy may send network requests and may fall back to the stored
			// per-server policy; its result is already restricted by getPolicyBySyncMethod.
			policy = getConflictPolicy(session, syncMethod);
		}

		DebugLog.log("handleConflict, conflictPolicy:" + policy + ", localPath:" + fileItem.getDownloadDestPath() + ", remotePath:" + fileItem.getTargetPath());

		switch (policy) {
			case 5:
				// Nothing is completed here: neither the listener nor the file operation is called
				// until the user answers the dialog.
				enqueueConflict(task, policy, session, fileItem, typeCode, syncType, syncMethod, taskResult, fileOperation);
				break;
			case 1: {
				boolean isFolder = CommonResource.isFolderType(fileItem.getType());
				String remotePath = SyncUtils.formatPath(fileItem.getTargetPath(), fileItem.getName());
				String localPath = SyncUtils.formatPath(fileItem.getDownloadDestPath(), fileItem.getName());

				// The listener gets SUBMIT_OK only when the task exists and has not been
				// cancelled, but the event log below is written in either case.
				if(task != null && !task.isCancelled()) {
					TransferTaskParam.TransferTaskListener listener = task.getTransferTaskListener();
					if (listener != null) {
						listener.onTaskComplete(fileItem, task.getQsyncLogId(), FolderSyncManager.SubmitTaskResult.SUBMIT_OK);
					}
				}

				//Show Conflict Log
				qbox_get_sync_log.Data data = new qbox_get_sync_log.Data(isFolder, FolderSyncManager.EVENT_ACTION_CONFLICT_RENAME_ON_LOCAL, fileItem.getSize(), fileItem.getTime(), "", remotePath, localPath, fileItem.getDisplayPath(), syncType);
				data.setRemoteLogId();
				// The log entry records the NAS path and the local path joined with the file name,
				// filed under the item's server unique id.
				FolderSyncManager.getInstance(mContext).insertEventLogToDb("Conflict.Rename.On.Local", data, fileItem.getServerUniqueId());
			}
			break;
			case 2:
			{
				boolean isFolder = CommonResource.isFolderType(fileItem.getType());
				String remotePath = SyncUtils.formatPath(fileItem.getTargetPath(), fileItem.getName());
				String localPath = SyncUtils.formatPath(fileItem.getDownloadDestPath(), fileItem.getName());

				if(task != null && !task.isCancelled()) {
					TransferTaskParam.TransferTaskListener listener = task.getTransferTaskListener();
					if (listener != null) {
						listener.onTaskComplete(fileItem, task.getQsyncLogId(), FolderSyncManager.SubmitTaskResult.SUBMIT_OK);
					}
				}

				//Show Conflict Log
				qbox_get_sync_log.Data data = new qbox_get_sync_log.Data(isFolder, FolderSyncManager.EVENT_ACTION_CONFLICT_RENAME_ON_NAS, fileItem.getSize(), fileItem.getTime(), "", remotePath, localPath, fileItem.getDisplayPath(), syncType);
				data.setRemoteLogId();
				FolderSyncManager.getInstance(mContext).insertEventLogToDb("Conflict.Rename.On.NAS", data, fileItem.getServerUniqueId());
			}
			break;
			case 4:
				// Policy 4 on a download conflict always downloads; on an upload conflict it first
				// compares the two files.
				if (typeCode == TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD) {
					fileItem.setActionTodo(String.valueOf(TransferStatusDefineValue.ActionTodo.DOWNLOAD));
					fileOperation.doActionDownload(fileItem, taskResult, true);
					// This break leaves the switch, with the same effect as reaching the break
					// after the if-else.
					break;

				} else if (typeCode == TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD) {
					// When the contents already match, the item is marked with transfer status 2
					// and reported as SUCCESS, and nothing is transferred.
					if (isLocalFileEqualNasFile(session, fileItem)) {
						fileItem.setTransferStatus(2);
						taskResult.setError(TaskResult.ReturnCode.SUCCESS);
						fileOperation.doActionResult(fileItem, taskResult, true);
					} else {
						fileItem.setActionTodo(String.valueOf(TransferStatusDefineValue.ActionTodo.DOWNLOAD));
						fileOperation.doActionDownload(fileItem, taskResult, true);
					}
				}
			break;
			case 3:
				// Mirror of policy 4: an upload conflict always uploads, while a download conflict
				// uploads only when the compare does not report EQUAL.
				if (typeCode == TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD) {
					if (isLocalFileEqualNasFile(session, fileItem)) {
						fileItem.setTransferStatus(2);
						taskResult.setError(TaskResult.ReturnCode.SUCCESS);
						fileOperation.doActionResult(fileItem, taskResult, true);
					} else {
						fileOperation.doActionUpload(fileItem, taskResult, true);
					}
				} else if (typeCode == TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD) {
					fileOperation.doActionUpload(fileItem, taskResult, true);
				}
			break;
			default:
			break;
		}
	}

	/**
	 * Fetches the NAS file info and lets checkFile compare it with the local item; any
	 * CompareResult other than EQUAL gives false. The error code and the command result controller
	 * are not inspected.
	 */
	private boolean isLocalFileEqualNasFile(QCL_Session session, FileItem fileItem) {
		QBW_CommandResultController commandResultController = new QBW_CommandResultController();
		int[] errorCode = new int[1];
		return SyncProcessHelper.getInstance(mContext).checkFile(fileItem,
				SyncProcessHelper.getInstance(mContext).getNasFileInfo(fileItem, session, errorCode, commandResultController)) == SyncProcessDefineValue.CompareResult.EQUAL;
	}

	/**
	 * Renames the NAS file to a free name, then queues two transfers: the local file is uploaded
	 * under the original name, and the renamed NAS copy is downloaded next to it. The rename is
	 * issued before the sync type is checked, so it has already been sent when SUBMIT_ERR_DROP_LOG
	 * is returned.
	 */
	public FolderSyncManager.SubmitTaskResult requestConflictRenameOnNAS(long logId, FileItem fileItem, QCL_Session session, QCL_Server server, TransferTaskParam.SyncType syncType, TransferTaskParam.TransferTaskListener listener) {
		int logType;
		boolean isFolder = CommonResource.isFolderType(fileItem.getType());
		String newName = SyncUtils.getNewNameWhenConflictAtRemote(isFolder, fileItem.getTargetPath(), fileItem.getName(), true, mContext, session, null);
		ListController.rename(session, fileItem.getTargetPath(), fileItem.getName(), newName, null);
		if (syncType == TransferTaskParam.SyncType.FOLDER_SYNC) {
			logType = FolderSyncManager.EVENT_ACTION_UPLOAD;
		} else if (syncType == TransferTaskParam.SyncType.OFFLINE_BROWSE) {
			// For offline browse the download destination is recomputed from the NAS path and
			// server id, which changes the caller's FileItem.
			fileItem.setDownloadDestPath(CommonResource.getDownloadDestFolderPath(mContext,
					fileItem.getTargetPath(), server.getUniqueID(), true));
			logType = FolderSyncManager.EVENT_ACTION_OFFLINE_UPLOAD;
		} else {
			DebugLog.log("requestConflictRenameOnNAS, type error drop log, type:" + syncType);
			return FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_DROP_LOG;
		}
		String remoteDir = SyncUtils.formatDir(fileItem.getTargetPath());
		String localPath = SyncUtils.formatPath(fileItem.getDownloadDestPath(), fileItem.getName());

		// The stored synced-view record for the original remote name is removed before the upload
		// of that name is requested.
		SyncProcessHelper.getInstance(mContext).removeSyncedViewInfo(remoteDir,
				fileItem.getName(),
				session.getServer());

		SyncFileManager.getInstance(mContext).requestUploadFolderSyncFile(
				fileItem.getServerUniqueId(),
				isFolder,
				remoteDir,
				localPath,
				fileItem.getDisplayPath(),
				logType,
				syncType,
				logId,
				listener);


		// Both paths use newName, so the renamed NAS copy is downloaded into the same download
		// destination under its new name.
		String renamedRemotePath = SyncUtils.formatPath(fileItem.getTargetPath(), newName);
		String renamedLocalPath = SyncUtils.formatPath(fileItem.getDownloadDestPath(), newName);
		SyncFileManager.getInstance(mContext).requestDownloadFolderSyncFile(fileItem.getServerUniqueId(), isFolder, renamedRemotePath, renamedLocalPath, fileItem.getDisplayPath(), fileItem.getSize(), TransferStatusDefineValue.ActionTodo.DOWNLOAD, syncType, logId, false, listener);

		return FolderSyncManager.SubmitTaskResult.SUBMIT_OK;
	}

	/**
	 * Renames the local file to a free name and records it in the database as already uploaded. It
	 * then queues an upload of the renamed copy and a download of the NAS original under the
	 * original name. Returns SUBMIT_ERR_FILE_NOT_EXIST_LOCAL before changing anything when the
	 * local file is missing.
	 */
	public FolderSyncManager.SubmitTaskResult requestConflictRenameOnLocal(long logId, FileItem fileItem, QCL_Session session, QCL_Server server, TransferTaskParam.SyncType syncType, TransferTaskParam.TransferTaskListener listener) {
		int logType;
		boolean isFolder = CommonResource.isFolderType(fileItem.getType());
		String itemPath = isFolder ? SyncUtils.formatDir(fileItem.getPath()) : fileItem.getPath();
		String localDir = "";

		// For any sync type other than these two, localDir stays "", and the local paths below are
		// formed from the name alone.
		if (syncType == TransferTaskParam.SyncType.FOLDER_SYNC) {
			localDir = FilenameUtils.getFullPath(itemPath);
		}
		else if (syncType == TransferTaskParam.SyncType.OFFLINE_BROWSE) {
			localDir = CommonResource.getDownloadDestFolderPath(mContext, fileItem.getTargetPath(), server.getUniqueID(), true);
		}

		// The candidate name is first made free in localDir and then checked against the NAS
		// directory, so the name used is free on both sides.
		String localNewName = SyncUtils.getNewNameWhenConflictAtLocal(isFolder, localDir, fileItem.getName());
		String newName = SyncUtils.getNewNameWhenConflictAtRemote(isFolder, fileItem.getTargetPath(), localNewName, false, mContext, session, null);
		String oldLocalPath = SyncUtils.formatPath(localDir, fileItem.getName());
		String newLocalPath = SyncUtils.formatPath(localDir, newName);

		QCL_File localFile = new QCL_File(mContext, oldLocalPath);

		if (!localFile.exists()) {
			return FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_FILE_NOT_EXIST_LOCAL;
		}

		SyncFileManager.getInstance(mContext).notTriggerEventMove(oldLocalPath, newLocalPath, isFolder);

		// The copy takes the new path and name and transfer status 2, and keeps the original local
		// modify time. The old entry is removed afterwards, so the database tracks the new name.
		FileItem renamedItem = new FileItem(fileItem);
		renamedItem.setOriginalPath(newLocalPath);
		renamedItem.setPath(newLocalPath);
		renamedItem.setName(newName);
		renamedItem.setTransferStatus(2);
		String lastModifyTime = fileItem.getLocalLastModifyTime();
		SyncProcessHelper syncProcessHelper = SyncProcessHelper.getInstance(mContext);
		syncProcessHelper.insertFileItemIntoDb(mContext, server, renamedItem, syncType, TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD);
		syncProcessHelper.updateTableTimeAndSize(mContext, 4, server, renamedItem, lastModifyTime, syncType, TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD);
		syncProcessHelper.removeFileInfoByLocal(fileItem, server);

		if (syncType == TransferTaskParam.SyncType.FOLDER_SYNC) {
			logType = FolderSyncManager.EVENT_ACTION_UPLOAD;
		} else if (syncType == TransferTaskParam.SyncType.OFFLINE_BROWSE) {
			fileItem.setDownloadDestPath(CommonResource.getDownloadDestFolderPath(mContext,
					fileItem.getTargetPath(), server.getUniqueID(), true));
			logType = FolderSyncManager.EVENT_ACTION_OFFLINE_UPLOAD;
		} else {
			DebugLog.log("requestConflictRenameOnLocal, type error drop log, type:" + syncType);
			return FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_DROP_LOG;
		}
		String remoteDir = SyncUtils.formatDir(fileItem.getTargetPath());
		// The upload source is the download destination joined with the new name, not
		// newLocalPath.
		String uploadLocalPath = SyncUtils.formatPath(fileItem.getDownloadDestPath(), newName);
		SyncFileManager.getInstance(mContext).requestUploadFolderSyncFile(fileItem.getServerUniqueId(), isFolder, remoteDir, uploadLocalPath, fileItem.getDisplayPath(), logType, syncType, logId, listener);

		// Downloading the NAS original under its old name restores that name locally, next to the
		// renamed local copy.
		String remotePath = SyncUtils.formatPath(fileItem.getTargetPath(), fileItem.getName());
		String downloadLocalPath = SyncUtils.formatPath(fileItem.getDownloadDestPath(), fileItem.getName());
		SyncFileManager.getInstance(mContext).requestDownloadFolderSyncFile(fileItem.getServerUniqueId(), isFolder, remotePath, downloadLocalPath, fileItem.getDisplayPath(), fileItem.getSize(), TransferStatusDefineValue.ActionTodo.DOWNLOAD, syncType, logId, false, listener);

		return FolderSyncManager.SubmitTaskResult.SUBMIT_OK;
	}

	/**
	 * Resolution order: with no session or server, return 5. If the network is down, the firmware
	 * check against "4.0.0" fails, or the NAS settings cannot be read, use the stored policy. In
	 * central-control mode with the use-central ACL flag set, use the stored policy, otherwise
	 * parse the NAS value. Outside central-control mode, use the stored policy.
	 */
	public synchronized int getConflictPolicy(QCL_Session session, EnumUtil.SyncMethod syncMethod) {
		int conflictPolicy = 5;

		if (session == null || session.getServer() == null) {
			return conflictPolicy;
		}

		String uniqueId = session.getServer().getUniqueID();

		if (!QCL_NetworkCheck.networkIsAvailable(mContext)) {
			DebugLog.log("Network is not available, use local policy");
			return getLocalConflictPolicy(uniqueId, syncMethod);
		}

		if (!QCL_FirmwareParserUtil.validNASFWversion("4.0.0", session.getFirmwareVersion())) {
			DebugLog.log("Firmware version invalidate, version:" + session.getFirmwareVersion());
			return getLocalConflictPolicy(uniqueId, syncMethod);
		}

		ConflictPolicyItem conflictPolicyItem = getNASSetting(session);

		if (conflictPolicyItem == null){
			return getLocalConflictPolicy(uniqueId, syncMethod);
		}

		if (conflictPolicyItem.isCentralControlMode) {
			if (conflictPolicyItem.isUseCentralControlConflictPolicy) {
				conflictPolicy = getLocalConflictPolicy(uniqueId, syncMethod);
			}
			else {
				conflictPolicy = Integer.parseInt(conflictPolicyItem.nasConflicPolicy);
			}
		}
		else {
			conflictPolicy = getLocalConflictPolicy(uniqueId, syncMethod);
		}

		// The mapping is idempotent, so mapping a stored policy a second time has no effect.
		// Example: NAS value "1" with DownloadOnly becomes 5.
		conflictPolicy = getPolicyBySyncMethod(syncMethod, conflictPolicy);

		DebugLog.log("getConflictPolicy:" + conflictPolicy);
		return conflictPolicy;
	}

	// One-way sync methods fall back to asking (5) for policies they don't support
	private int getPolicyBySyncMethod(EnumUtil.SyncMethod syncMethod, int policy) {
		// Example: UploadOnly with 4 gives 5, UploadOnly with 3 stays 3, and two-way methods keep
		// every code.
		int result = policy;
		switch (syncMethod) {
			case DownloadOnly:
				if (policy == 1 || policy == 3)
					result = 5;
				break;
			case UploadOnly:
				if (policy == 2 || policy == 4)
					result = 5;
				break;
			default:
				break;
		}
		return result;
	}

	/**
	 * Sends two GETs: the device config supplies the password fields and the "conflict Policy"
	 * value, and the config ACL supplies the two mode flags. Any exception returns null, including
	 * a parse error on the "" returned by a failed request or a missing key, and getConflictPolicy
	 * then falls back to the stored policy.
	 */
	public ConflictPolicyItem getNASSetting(QCL_Session session) {
		try {
			ConflictPolicyItem item = new ConflictPolicyItem();
			String cgiFile = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
			String deviceConfigUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgiFile + "func=qbox_get_device_config&sid=" + session.getSid() + "&get_template=1&get_all=1";
			DebugLog.log("destUrl: " + deviceConfigUrl);
			String deviceConfigResponse = getRequest(deviceConfigUrl, session, DEFAULT_TIMEOUT);
			JSONObject deviceConfigJson = new JSONObject(deviceConfigResponse);
			item.isSetCentralControlPasswd = deviceConfigJson.getString("use_manager_password").equals("1");
			item.centralControlPasswd = deviceConfigJson.getString("password");
			JSONArray deviceConfigArray = new JSONArray(deviceConfigJson.getString("config").toString());
			// This loop ends only through the break below, after the ACL request has run exactly
			// once, once the index passes the end of the device-config array; otherwise it ends by
			// an exception.
			for (int i = 0;; i++) {
				if (i >= deviceConfigArray.length()) {
					String aclUrl = session.getSSL() + session.getServerHost() + session.getPort() + cgiFile + "func=qbox_get_config_acl&sid=" + session.getSid();
					DebugLog.log("destUrl: " + aclUrl);
					String aclResponse = getRequest(aclUrl, session, DEFAULT_TIMEOUT);
					DebugLog.log("response: " + aclResponse);
					JSONObject aclJson = new JSONObject(aclResponse);
					JSONArray aclArray = new JSONArray(aclJson.getString("config").toString());
					for (int j = 0;; j++) {
						if (j >= aclArray.length()) {
							break;
						}
						JSONObject aclEntry = aclArray.getJSONObject(j);
						// If a key appears more than once, the last matching entry decides the
						// flag.
						if ("manager mode".equals(aclEntry.getString("key"))) {
							item.isCentralControlMode = aclEntry.getString("value").equals("1");
						}
						if ("conflict Policy".equals(aclEntry.getString("key"))) {
							item.isUseCentralControlConflictPolicy = aclEntry.getString("value").equals("1");
						}
					}
					break;
				}
				JSONObject configEntry = deviceConfigArray.getJSONObject(i);
				if ("conflict Policy".equals(configEntry.getString("key"))) {
					item.nasConflicPolicy = configEntry.getString("value");
					item.isPrivilege = configEntry.getString("privilege");
				}
			}

			return item;
		} catch (Exception e) {
			DebugLog.log("getNASSetting: " + e.getStackTrace());
			return null;
		}
	}

	/**
	 * Sends the same device-config request as getNASSetting and reads only use_manager_password;
	 * any failure gives false.
	 */
	public boolean getIsSetCentralControlPasswd(QCL_Session session) {
		try {
			String cgiFile = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
			String url = session.getSSL() + session.getServerHost() + session.getPort() + cgiFile + "func=qbox_get_device_config&sid=" + session.getSid() + "&get_template=1&get_all=1";
			DebugLog.log("destUrl: " + url);
			String response = getRequest(url, session, DEFAULT_TIMEOUT);
			DebugLog.log("response: " + response);
			return new JSONObject(response).getString("use_manager_password").equals("1");
		} catch (Exception e) {
			DebugLog.log("getNASSetting: " + e.getStackTrace());
			return false;
		}
	}

	/**
	 * The password is Base64-encoded from its platform-default bytes and then URL-encoded, because
	 * Base64 output can contain '+', '/' and '='. getBytes runs outside the try, so the password
	 * must not be null. Returns true only when auth_result is "0".
	 */
	public boolean getIsInputedCentralPasswdValid(QCL_Session session, String password) {
		Base64 base64 = new Base64();
		String encodedPassword = new String(base64.encode(password.getBytes()));
		try {
			String cgiFile = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
			String url = session.getSSL() + session.getServerHost() + session.getPort() + cgiFile + "func=qbox_auth_config_password&sid=" + session.getSid() + "&password=" + URLEncoder.encode(encodedPassword, "UTF-8");
			// The logged URL is cut before "&password=" so that the encoded password does not
			// reach the log.
			DebugLog.log("destUrl: " + url.substring(0, url.indexOf("&password=")));
			String response = getRequest(url, session, DEFAULT_TIMEOUT);
			DebugLog.log("response: " + response);
			return new JSONObject(response).getString("auth_result").equals("0");
		} catch (Exception e) {
			DebugLog.log("getNASSetting: " + e.getStackTrace());
			return false;
		}
	}

	/**
	 * Writes "1" or "0" to the ACL key "conflict Policy" in section Policy, which getNASSetting
	 * reads back as isUseCentralControlConflictPolicy. Returns true only when status is "0".
	 */
	public boolean setClientPolicyInCentralControl(QCL_Session session, boolean enable) {
		String value = enable ? "1" : "0";
		try {
			String cgiFile = HttpRequestConfig.getCgiFile(session.getServer().getQsyncVersion());
			String url = session.getSSL() + session.getServerHost() + session.getPort() + cgiFile + "func=qbox_set_config_acl&config_number=2&sid=" + session.getSid() + "&section0=Policy&key0=conflict%20Policy&value0=" + value;
			DebugLog.log("destUrl: " + url);
			String response = getRequest(url, session, DEFAULT_TIMEOUT);
			DebugLog.log("response: " + response);
			return new JSONObject(response).getString("status").equals("0");
		} catch (Exception e) {
			DebugLog.log("getNASSetting: " + e.getStackTrace());
			return false;
		}
	}

	/**
	 * Reads conflict_policy from the server profile row. When no row is returned it stores 5 for
	 * that server and uses 5, so later calls find a value; either way the result passes through
	 * getPolicyBySyncMethod.
	 */
	private int getLocalConflictPolicy(String uniqueId, EnumUtil.SyncMethod syncMethod) {
		QCL_ServerProfileListDatabaseManager databaseManager = new QCL_ServerProfileListDatabaseManager(mContext);
		ContentValues values = databaseManager.query(uniqueId, new String[]{"conflict_policy"});
		int policy = 5;
		if (values != null) {
			policy = values.getAsInteger("conflict_policy");
		} else {
			ContentValues newValues = new ContentValues();
			newValues.put("conflict_policy", Integer.valueOf(5));
			databaseManager.insertOrUpdate(newValues, uniqueId);
		}
		return getPolicyBySyncMethod(syncMethod, policy);
	}

	/**
	 * Returns the response body with "\n" after each line. An exception before the reader exists
	 * gives "", and a failure partway through reading returns the lines already read; the caller's
	 * JSON parse then decides what to do with it.
	 */
	private String getRequest(String destUrl, QCL_Session session, int timeout) {
		StringBuilder builder = null;
		BufferedReader reader = null;
		HttpURLConnection activeConnection = null;

		try {

			if(session.getSSL().equals(SSLON))
			{
				URL url = new URL(destUrl);
				HttpsURLConnection connection =  (HttpsURLConnection) url
						.openConnection();

				// With a server, per-server connection info (including its certificate-pass flag)
				// is applied; without one, CommonResource.setConnectionPass is used.
				if( session.getServer() != null )
					CommonResource.setConnectionInfo(connection, session.getServer().getUniqueID(), session.getServer().isSslCertificatePass(), null);
				else
					CommonResource.setConnectionPass(connection, null);

				connection.setUseCaches(false);
				connection.setDoOutput(false);
				connection.setDoInput(true);
				connection.setRequestMethod("GET");
				connection.setRequestProperty("User-Agent", "QNAP Qsync for Android "
						+ QsyncApplication.getVersion());
				connection.setConnectTimeout(timeout);
				connection.setReadTimeout(timeout * 2);
				activeConnection = connection;
				connection.connect();
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				builder = new StringBuilder();
			}
			else
			{
				URL url = new URL(destUrl);
				HttpURLConnection connection =  (HttpURLConnection) url
						.openConnection();
				connection.setUseCaches(false);
				connection.setDoOutput(false);
				connection.setDoInput(true);
				connection.setRequestMethod("GET");
				connection.setRequestProperty("User-Agent", "QNAP Qsync for Android "
						+ QsyncApplication.getVersion());
				connection.setConnectTimeout(timeout);
				connection.setReadTimeout(timeout * 2);
				activeConnection = connection;
				connection.connect();
				// The response code is fetched only for logging on the plain HTTP path.
				DebugLog.log("Connection_response_code"+connection.getResponseCode());
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				builder = new StringBuilder();
			}

			while (true) {
				String line = reader.readLine();
				if (line == null)
					break;
				builder.append(line + "\n");
			}
			// The finally block closes the reader again; closing an already closed BufferedReader
			// does nothing.
			reader.close();
		} catch (Exception e) {
			DebugLog.log(e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					DebugLog.log(e);
				}
			}
			if (activeConnection != null)
				activeConnection.disconnect();
		}
		return builder != null ? builder.toString() : "";
	}

	/**
	 * Applies one menu position to the given items on a new thread, so session checks and
	 * transfers stay off the main thread. Each item whose session fails verification gets a fresh
	 * session for its server; items still without a session id are skipped. These items have
	 * already been dequeued, so a skipped item is not retried here.
	 */
	private void onHandlePositiveButtonOnClickListener(final int position, final List<TaskActionItem> taskActionItemList) {
		if (taskActionItemList == null || taskActionItemList.size() == 0) {
			DebugLog.log("HandlePositiveButtonOnClick error, taskActionItem:" + taskActionItemList);
			return;
		}

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				AuthController authController = new AuthController(mContext);

				for (TaskActionItem item : taskActionItemList) {
					if (item == null || item.mFileItem == null) {
						continue;
					}

					if ( !authController.verify(item.mSession, null) ) {
						QBW_ServerController serverController = new QBW_ServerController(mContext);
						// The monitor server is looked up by the item's server id and the ordinal
						// of its sync type.
						QCL_Server server = serverController.getMonitorServer(item.mFileItem.getServerUniqueId(), item.mSyncType.ordinal());
						item.mSession = QBW_SessionManager.getSingletonObject().acquireSession(server, false, new QBW_CommandResultController() );
					}

					if (item.mSession == null || item.mSession.getSid().length() <= 0) {
						continue;
					}

					int	selectedPolicy = getMenuOptionMappingPolicy(item.syncMethod, position);
					DebugLog.log("selectedPolicy:" + selectedPolicy);

					// Only positive codes are replayed; handleConflict then runs the chosen action
					// directly, with no further policy lookup.
					if (selectedPolicy > 0) {
						handleConflict(item.transferExTask, selectedPolicy, item.mSession, item.mFileItem, item.mTypeCode, item.mSyncType, item.syncMethod, item.mTeskResult, item.mIFileOperation);
					} else {
						DebugLog.log("HandlePositiveButtonOnClick policy error, Policy:" + selectedPolicy);
					}

				}
			}
		});

		thread.start();
		return;
	}

	/**
	 * The position is an index into the option array for the sync method. It must follow the row
	 * order built by setConflictOptionBySyncMethod: two rows for each one-way method and four
	 * otherwise. A position outside the array throws ArrayIndexOutOfBoundsException.
	 */
	private int getMenuOptionMappingPolicy(EnumUtil.SyncMethod syncMethod ,int position) {
		int selectedPolicy;
		switch (syncMethod) {
			case DownloadOnly:
				selectedPolicy = PreferenceDefineValue.mOptionOrderUserSelectDownloadOnly[position];
				break;
			case UploadOnly:
				selectedPolicy = PreferenceDefineValue.mOptionOrderUserSelectUploadOnly[position];
				break;

			default:
				selectedPolicy = PreferenceDefineValue.mOptionOrderUserSelect[position];
				break;
		}

		return selectedPolicy;
	}


	/**
	 * Supplied by the caller of handleConflict, which always passes true as the flag argument.
	 */
	public interface IFileOperation {
		void doActionDownload(FileItem fileItem, TaskResult taskResult, boolean flag);

		void doActionResult(FileItem fileItem, TaskResult taskResult, boolean flag);

		void doActionUpload(FileItem fileItem, TaskResult taskResult, boolean flag);
	}

	/**
	 * Fills the dialog rows and their icons as parallel lists, where index i of each belongs to
	 * row i. It adds nothing when any argument is null.
	 */
	private void setConflictOptionBySyncMethod(EnumUtil.SyncMethod syncMethod,
											   ArrayList<HashMap<String, Object>> optionList,
											   ArrayList<Integer> iconList) {
		String option1;
		String option2;

		if (syncMethod == null || optionList == null || iconList == null) {
			return;
		}

		switch (syncMethod) {
			case DownloadOnly:
				option1 = mContext.getString(R.string.rename_local_file);
				option2 = mContext.getString(R.string.replace_local_file_with_file_on_the_nas);
				optionList.add(createAlertDialogChoiceItem(option1));
				optionList.add(createAlertDialogChoiceItem(option2));
				iconList.addAll(Arrays.asList(R.drawable.ab_ic_action_copy, R.drawable.icon_download_status));
				break;
			case UploadOnly:
				option1 = mContext.getString(R.string.rename_file_on_the_nas);
				option2 = mContext.getString(R.string.replace_file_on_the_nas_with_local_file);
				optionList.add(createAlertDialogChoiceItem(option1));
				optionList.add(createAlertDialogChoiceItem(option2));
				iconList.addAll(Arrays.asList(R.drawable.ab_ic_action_copy, R.drawable.icon_upload_status));
				break;
			default:
				option1 = mContext.getString(R.string.rename_file_on_the_nas);
				option2 = mContext.getString(R.string.rename_local_file);
				String option3 = mContext.getString(R.string.replace_file_on_the_nas_with_local_file);
				String option4 = mContext.getString(R.string.replace_local_file_with_file_on_the_nas);
				optionList.add(createAlertDialogChoiceItem(option1));
				optionList.add(createAlertDialogChoiceItem(option2));
				optionList.add(createAlertDialogChoiceItem(option3));
				optionList.add(createAlertDialogChoiceItem(option4));
				iconList.addAll(Arrays.asList(R.drawable.ab_ic_action_copy, R.drawable.ab_ic_action_copy, R.drawable.icon_upload_status, R.drawable.icon_download_status));
				break;
		}
	}

	/**
	 * Each row is a map that holds its text under the key "item_master_info".
	 */
	private HashMap<String, Object> createAlertDialogChoiceItem(String text) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("item_master_info", text);
		return map;
	}

	/**
	 * Bound to the main looper, so the dialog is built on the UI thread whichever thread enqueued
	 * the conflict.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
			if ((message.what == MESSAGE_SHOW_OPTION_DIALOG) && (showConflictDialog())) {

			} else {
				super.handleMessage(message);
			}
		}

		// Peeks instead of polling, so the shown item stays queued, and duplicates of it are
		// rejected, until a button handler dequeues it.
		private boolean showConflictDialog() {

			final boolean isRememberSelect[] = new boolean[1];
			ArrayList<HashMap<String, Object>> optionInfo4Dialog	= new ArrayList<HashMap<String, Object>>();
			ArrayList<Integer> optionIconInfo4Dialog	= new ArrayList<Integer>();

			final TaskActionItem item = mTaskQueue.peek();
			if (item != null) {
				setConflictOptionBySyncMethod(item.syncMethod, optionInfo4Dialog, optionIconInfo4Dialog);
				String strLocalPath = item.mFileItem.getDownloadDestPath();
				String strFileName = item.mFileItem.getName();
				String strFileModifyTime = "0";
				// The time is a millisecond string; when it is empty the dialog shows "0".
				if (!item.mFileItem.getTime().isEmpty()) {
					long milliseconds = Long.parseLong(item.mFileItem.getTime());
					strFileModifyTime = QCL_HelperUtil.transferTimeFormat(milliseconds);
				}

				String strFileSize = item.mFileItem.getSize();

				if(strFileSize == null)
					return true;

				// An empty size is shown as 0 instead of failing in Long.parseLong.
				if(strFileSize.isEmpty())
					strFileSize = "0";

				long tmpSize = Long.parseLong(strFileSize);
				String strFileConvertSize = FileSizeConvert.convertToStringRepresentation(tmpSize);

				QBU_DialogManagerV2.showMultiItemDialogByHandler(mContext, "[" + mContext.getString(R.string.appName) + "] " + mContext.getString(R.string.file_content_conflict),
						mContext.getString(R.string.find_different_content_file_how_to_handle),
						mContext.getString(R.string.str_folder_path) + " : " + strLocalPath + "\n" +
								mContext.getString(R.string.str_file_name) + " : " + strFileName + "\n" +
								mContext.getString(R.string.str_date_modified) + " : " + strFileModifyTime + "\n" +
								mContext.getString(R.string.str_file_size) + " : " + strFileConvertSize + "\n",
						optionInfo4Dialog, optionIconInfo4Dialog,
						true,
						false, null,
						new CompoundButton.OnCheckedChangeListener()
						{
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								// The choice is kept in a one-element array so that the item click
								// listener, created in the same call, can read it later.
								if( isChecked )
								{
									isRememberSelect[0] = true;
									QBU_DialogMgr.getInstance().showHideMultiItemDialogListItemFootView(true, null, mContext.getString(R.string.reset_conflict_setting_for_saved));
								}
								else
								{
									isRememberSelect[0] = false;
									QBU_DialogMgr.getInstance().showHideMultiItemDialogListItemFootView(false, null, null);
								}
							}
						},
						new View.OnClickListener() {
							// The dismiss path drops the head item without handling it, then shows
							// the dialog again at once if more conflicts remain.
							@Override
							public void onClick(View view) {
								QBU_DialogMgr.getInstance().closeDialog();
								dequeueConflict();
								isShowConflictDialog.set(false);
								if(!mTaskQueue.isEmpty()) {
									isShowConflictDialog.set(true);
									mHandler.removeMessages(MESSAGE_SHOW_OPTION_DIALOG);
									mHandler.sendEmptyMessage(MESSAGE_SHOW_OPTION_DIALOG);
								}
							}
						},
						false,
						null,
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								QBU_DialogMgr.getInstance().closeDialog();
								// Any top activity other than FolderSyncActivity is finished when
								// an option is picked.
								Activity activity = QBU_DialogMgr.getInstance().getTopActivity();
								if(activity != null && !(activity instanceof FolderSyncActivity))
									activity.finish();

								int position = -1;
								// The view holder's position identifies the row that was tapped;
								// -1 means no holder was attached.
								QBU_UtilViewHolder holder = (QBU_UtilViewHolder) view.getTag();
								if(holder != null)
									position = holder.position;

								isShowConflictDialog.set(false);

								if( position < 0 )
								{
									DebugLog.log("holder Position error, Position:" + position);
									return;
								}

								// Remember: the policy is stored for the head item's server only,
								// and the same position is then applied to every queued item, the
								// head included. Each item maps the position through its own sync
								// method. Example: three queued conflicts are all handled by one
								// worker thread, and no further dialog is scheduled.
								if( isRememberSelect[0])
								{
									ContentValues values = new ContentValues();
									int policy = getMenuOptionMappingPolicy(item.syncMethod, position);
									values.put("conflict_policy", Integer.valueOf(policy));
									QCL_ServerProfileListDatabaseManager databaseManager = new QCL_ServerProfileListDatabaseManager(mContext);
									databaseManager.update(values, item.mFileItem.getServerUniqueId());

									// The queue is copied before dequeueAllConflict clears it, so
									// the worker thread gets its own list.
									List<TaskActionItem> taskList = Collections.synchronizedList(new ArrayList<TaskActionItem>()); //Transfer List
									taskList.addAll(mTaskQueue);

									dequeueAllConflict();

									onHandlePositiveButtonOnClickListener(position, taskList);
								}
								else
								{
									// Without remember, only the head conflict is handled, and the
									// next queued item gets its own dialog.
									TaskActionItem task = dequeueConflict();

									if( task != null ) {
										onHandlePositiveButtonOnClickListener(position, Arrays.asList(task));

										if(!mTaskQueue.isEmpty() && isShowConflictDialog.get() == false) {
											isShowConflictDialog.set(true);
											mHandler.removeMessages(MESSAGE_SHOW_OPTION_DIALOG);
											mHandler.sendEmptyMessage(MESSAGE_SHOW_OPTION_DIALOG);
										}
									}
								}

							}
						}, 3);

				return false;
			} else if (!mTaskQueue.isEmpty() && isShowConflictDialog.get() == false) {
				isShowConflictDialog.set(true);
				mHandler.removeMessages(MESSAGE_SHOW_OPTION_DIALOG);
				mHandler.sendEmptyMessage(MESSAGE_SHOW_OPTION_DIALOG);
			}
			return true;
		}
	};
}
