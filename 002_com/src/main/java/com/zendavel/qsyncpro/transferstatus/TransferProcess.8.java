package com.zendavel.qsyncpro.transferstatus;

import android.content.Context;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.database.QsyncTransferDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.nasfilelist.FilterDirManager;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncManager;
import com.zendavel.qsyncpro.transferstatus.TransferManager.ITransferCenterUICallback;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue.TypeCode;
import com.zendavel.qsyncpro.transferstatus.TransferTaskParam.SyncType;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.definevalue.QCL_FileTransferPolicy;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;

public class TransferProcess
{
    private StartAllIncompleteTasksThread mStartAllIncompleteTasksThread = null;
    private StopAllTasksThread mStopAllTasksThread = null;
    private PauseAllTasksThread mPauseAllTasksThread = null;
    /**
     * True while a bulk start or stop thread is preparing. It is set at the top of run and cleared
     * in its finally block, so it resets even when an exception is thrown.
     */
    private boolean mIsOnTasksPreparing = false;
    /**
     * Records which bulk action ran last; each bulk thread sets it when its run begins, before
     * interrupting the other bulk threads.
     */
    private AllTaskStatus mAllTaskStatus = AllTaskStatus.ALL_START;
    private Context mContext = null;
    private TypeCode mType = TypeCode.TYPE_UNKNOW;
    private OnTransferStatusListener mOnStatusListenerList = null;

    /**
     * Orders by complete-time text, ignoring case, not by parsed time. A null time counts as empty
     * and sorts first. If either item is null, the two compare as equal.
     */
    private class CompleteTimeComparator implements Comparator<Object>
    {
        @Override
        public int compare(Object object1, Object object2)
        {
            String completeTime1 = "";
            String completeTime2 = "";
            FileItem item1 = (FileItem) object1;
            FileItem item2 = (FileItem) object2;
            if (null != item1 && null != item2) {
                completeTime1 = item1.getCompleteTime();
                if (null == completeTime1) {
                    completeTime1 = "";
                }
                completeTime2 = item2.getCompleteTime();
                if (null == completeTime2) {
                    completeTime2 = "";
                }
            }
            return completeTime1.toLowerCase().compareTo(completeTime2.toLowerCase());
        }
    }

    /**
     * Same rules as CompleteTimeComparator, applied to insert time.
     */
    private class InsertTimeComparator implements Comparator<Object>
    {

        @Override
        public int compare(Object object1, Object object2)
        {
            String insertTime1 = "",insertTime2 = "";
            FileItem item1 = (FileItem) object1;
            FileItem item2 = (FileItem) object2;
            if(null!=item1 && null!=item2)
            {
                insertTime1 = item1.getInsertTime();
                if(null==insertTime1)
                	insertTime1 = "";
                insertTime2 = item2.getInsertTime();
                if(null==insertTime2)
                	insertTime2 = "";
            }
            
            return insertTime1.toLowerCase().compareTo(insertTime2.toLowerCase());
        }
    }
    
    public static interface TransferProcessCallback {
		public void onResetCurrentTask(TransferTask task, FileItem item);
		public void notifyTaskManager();
	}
    private enum AllTaskStatus
	{
		ALL_START, ALL_STOP, ALL_PAUSE
	}

	/**
	 * Requeues every incomplete task of one type. Call setParam before start.
	 */
	private class StartAllIncompleteTasksThread extends Thread
	{
		private Context mContext = null;
		private boolean isForce3G = false;
		private TypeCode mType;
		private OnTransferStatusListener mOnStatusListenerList;
		private boolean mCancel = false;
		
		public void setParam(Context context, boolean b, TypeCode type, OnTransferStatusListener listener)
		{
			this.mContext = context;
			this.isForce3G = b;
			this.mType = type;
			this.mOnStatusListenerList = listener;
		}
		@Override
		public void run()
		{
			super.run();
			TransferManager transferManager = TransferManager.getInstance();
			ITransferCenterUICallback callback = transferManager.getTransferCenterUICallback();
			mIsOnTasksPreparing = true;
			if(null!=callback)
				callback.onPrepare(mType);
			mAllTaskStatus = AllTaskStatus.ALL_START;
			try
			{
				// Cancels the other bulk threads, so the most recent bulk action wins. Their
				// interrupt also sets mCancel, which their loops check between items.
				if (null != mStopAllTasksThread)
				{
				    mStopAllTasksThread.interrupt();
				}
				if (null != mPauseAllTasksThread)
				{
				    mPauseAllTasksThread.interrupt();
				}
				
				//finish current fail/success status log
				if(TypeCode.TYPE_SYNC_DOWNLOAD == mType||TypeCode.TYPE_SYNC_UPLOAD == mType)
				{
					FolderSyncManager.getInstance(mContext).processQsyncLog(null);
				}
				
				QBW_ServerController serverController = new QBW_ServerController(mContext);
				SyncFileManager syncFileManager = SyncFileManager.getInstance(mContext);
				QCL_Server loginServer = syncFileManager.getLoginServer();
        		QCL_Server monitorServer = serverController.getMonitorServer(syncFileManager.getFolderSyncServerUniqueId(), SyncType.FOLDER_SYNC.ordinal());
        		
				// When the folder-sync monitor server differs from the login server, its
				// incomplete tasks are appended. When they match, the list is fetched only once.
				ArrayList<FileItem> getTaskList = transferManager.getDBTransferAllIncompleteList(loginServer, mType);
        		if(null!=loginServer && null!=monitorServer)
        		{
        			if(!loginServer.getUniqueID().equals(monitorServer.getUniqueID()))
        			{
        				ArrayList<FileItem> getTaskList2 = transferManager.getDBTransferAllIncompleteList(monitorServer, mType);
        				if(null==getTaskList)
        					getTaskList = new ArrayList<FileItem>();
        				if(null!=getTaskList2)
        					getTaskList.addAll(getTaskList2);
        			}
        		}
        		
        		if(null!=getTaskList)
        		{
        			// Status given to every kept item in the batch update: 1 for uploads, 4 for
        			// sync downloads, 0 for any other type.
        			int taskStatus = 0;
        			switch(mType)
                    {
        				case TYPE_UPLOAD:
        				case TYPE_SYNC_UPLOAD:
        					taskStatus = 1;
        					break;
                    	case TYPE_SYNC_DOWNLOAD:
                    		taskStatus = 4;
                    		break;
                    	default:
                    		break;
                    }
        			FilterDirManager filterDirMgr = FilterDirManager.getInstance(mContext);
        			ArrayList<Integer> ItemList = new ArrayList<Integer>();
        			for(int i=0;i<getTaskList.size();i++)
        			{
        				FileItem item = getTaskList.get(i);
        				if(null==item)
        				{
        					DebugLog.log("item is null, path:" + item.getRemotePath());
        					continue;
        				}
        				// Items already queued are nulled rather than removed, so index i stays
        				// valid during this loop. The second loop skips the null slots.
        				if(true==hasTask(item))
        				{
        					getTaskList.set(i, null);
        					continue;
        				}
        				boolean isExcludePath = false;
        				EnumUtil.FilterReason filterRes = filterDirMgr.isPathInAllFilterList(item.getServerUniqueId(), item.getRemotePath());
        				EnumUtil.FilterReason renameFilterRes = EnumUtil.FilterReason.FILTER_NONE;
        				// For rename and move, the destination path decides exclusion, not the
        				// current path. Only folder-sync items are excluded, matched by comparing
        				// getDid with the FOLDER_SYNC ordinal as a string.
        				if(TransferStatusDefineValue.ActionTodo.RENAME == TransferStatusDefineValue.ActionTodo.valueOf(item.getActionTodo()) ||
        					TransferStatusDefineValue.ActionTodo.MOVE == TransferStatusDefineValue.ActionTodo.valueOf(item.getActionTodo()))
        				{
        					String newPath = item.getNewRemotePath();
        					renameFilterRes = filterDirMgr.isPathInAllFilterList(item.getServerUniqueId(), newPath);
        					//only check folder sync
        					if(String.valueOf(SyncType.FOLDER_SYNC.ordinal()).equals(item.getDid()) && EnumUtil.FilterReason.FILTER_NONE != renameFilterRes)
        					{
        						isExcludePath = true;
        					}
        				}
        				else
        				{
	        				//only check folder sync
	        				if(String.valueOf(SyncType.FOLDER_SYNC.ordinal()).equals(item.getDid()) && EnumUtil.FilterReason.FILTER_NONE != filterRes)
	        				{
	        					isExcludePath = true;
	        				}
        				}
        				if(isExcludePath)
        				{
        					DebugLog.log("[SYNC] : filter reason:" + filterRes + ", path:" + item.getRemotePath());
        					getTaskList.set(i, null);
    						SyncType type = SyncType.values()[Integer.valueOf(item.getDid())];
    						// The item itself is dropped. When the reason is that it lies outside
    						// a sync folder, its parent folder's task rows are also updated to
    						// status 3.
    						if(EnumUtil.FilterReason.FILTER_NOT_SYNC_FOLDER == filterRes && SyncType.FOLDER_SYNC == type)
    						{
    							String parentDir = SyncUtils.getParentFolderDir(item.getRemotePath());
        						String[] parentDirs = {parentDir};
        						ArrayList<String> parentDirList = new ArrayList<String>(Arrays.asList(parentDirs));
        						QsyncTransferDatabaseManager.getInstance().updateTaskStatus(item.getServerUniqueId(), parentDirList, 3, OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC);
    						}
    						continue;
        				}
        				ItemList.add(item.getItemId());
        			}
        			// The status is written to the database in one batch, for only the ids that
        			// survived the filters, before any item is enqueued.
        			transferManager.updateNotProcessingTransferStatusToDbByIdList(taskStatus, ItemList, false);
        			ItemList.clear();
        			int i = 0;
        			for (FileItem item : getTaskList)
        			{
        				// Cancellation is checked only between items. Items already passed to
        				// addProcessItem stay queued.
        				if(mCancel)
        				{
        					DebugLog.log("170509 - stop start task Thread, at i:" + i);
        					break;
        				}
        				if(null != item && item.getListType() == 0)
        				{
        					TransferStatusDefineValue.ActionTodo actionTodo = TransferStatusDefineValue.ActionTodo.valueOf(item.getActionTodo());
            				long qsyncLogId = item.getQsyncLogId();
            				int itemStatus = item.getTransferStatus();
            				SyncType syncType = SyncType.values()[Integer.valueOf(item.getDid())];

            				QCL_FileTransferPolicy.OverWriteRule overWriteRule;
            				// Status 6 forces overwriting the remote or local copy. Every other
            				// status follows the user preference.
            				if (itemStatus == 6)
            					overWriteRule = QCL_FileTransferPolicy.OverWriteRule.OVERWRITE_RULE_OVERWRITE;
            				else
            					overWriteRule = QCL_FileTransferPolicy.OverWriteRule.OVERWRITE_RULE_USE_PREFERENCE;

            				// Status 122 marks a smart-delete restore item. Such items keep their
            				// status here and pass the flag on in the task param.
            				boolean smartDeleteRestoreItem = item.getTransferStatus() == 122 ? true : false;
            					
            				if(false==smartDeleteRestoreItem)
            				{
	            				// Items already in a processing state keep their status. Only idle
	            				// items are reset to the queued status for this type.
	            				if(false==FileListDefineValue.isProcessing(itemStatus))
	            				{
	                	            switch(mType)
	                	            {
	                	            	case TYPE_UPLOAD:
	                	            	case TYPE_SYNC_UPLOAD:
	                	            		item.setTransferStatus(1);//add or re-add upload item so re-set status
	                	            		break;
	                	            	case TYPE_SYNC_DOWNLOAD:
	                	            		item.setTransferStatus(4);//add or re-add download item so re-set status
	                	            		break;
	                	            	default:
	                	            		item.setTransferStatus(0);
	                	            		break;
	                	            }
	                	            
	            				}
            				}
            				
            				TransferTaskParam.TransferTaskListener listener = FolderSyncManager.getInstance(mContext).getTransferTaskListener();
            				// For sync types, the server depends on the item's SyncType: offline
            				// browse uses the login server and folder sync uses the monitor
            				// server. Other SyncType values are not enqueued at all. A null server
            				// falls back to a lookup by the item's server id.
            				if(TypeCode.TYPE_SYNC_DOWNLOAD == mType || TypeCode.TYPE_SYNC_UPLOAD == mType)
            				{
	            				if(SyncType.OFFLINE_BROWSE==syncType)
	            				{
	            					QCL_Server server = loginServer;
	            					if(null == server)
	            						server = serverController.getServer(item.getServerUniqueId());
	            					TransferTaskParam param = new TransferTaskParam("actionStartAllIncompleteTasks1", actionTodo, server, item, item.getTargetPath(), syncType, qsyncLogId, listener);
	            					param.setSmartDeleteRestoreItem(smartDeleteRestoreItem);
	            					param.setForce3G(isForce3G);
	            					addProcessItem(param, true, overWriteRule);
	            				}
	            				else if(SyncType.FOLDER_SYNC==syncType)
	            				{
	            					QCL_Server server = monitorServer;
	            					if(null == server)
	            						server = serverController.getMonitorServer(item.getServerUniqueId(), SyncType.FOLDER_SYNC.ordinal());
	            					TransferTaskParam param = new TransferTaskParam("actionStartAllIncompleteTasks2", actionTodo, server, item, item.getTargetPath(), syncType, qsyncLogId, listener);
	            					param.setSmartDeleteRestoreItem(smartDeleteRestoreItem);
	            					param.setForce3G(isForce3G);
	            					addProcessItem(param, true, overWriteRule);
	            				}
            				}
            				else
            				{
            					QCL_Server server = loginServer;
            					if(null == server)
            						server = serverController.getServer(item.getServerUniqueId());
            					TransferTaskParam param = new TransferTaskParam("actionStartAllIncompleteTasks3", actionTodo, server, item, item.getTargetPath(), SyncType.NOT_SYNC, qsyncLogId, listener);
            					param.setForce3G(isForce3G);
            					addProcessItem(param, false, overWriteRule);
            				}
            				DebugLog.log(String.format("170509 - startItem, index:%d, status:%s", i, item.getTransferStatus()));
            				if(null != mOnStatusListenerList)
            				{
            					mOnStatusListenerList.onItemStatusChanged(mType, item, item.getTransferStatus());
            				}
        					// i counts only items actually handled, and is used only in the log
        					// line.
        					i++;
        				}
        			}
        		}
        		// The notification is refreshed only when the run was not cancelled.
        		if(!mCancel)
        		{
        			notificationInfo();
        			showNotification();
        		}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				mIsOnTasksPreparing = false;
				if(null!=callback)
					callback.onComplete(mType, 0);
				notifyTaskManagerThread();
			}
		}
		/**
		 * The loops poll mCancel, not the thread's interrupted state, so interrupt must set both.
		 */
		@Override
		public void interrupt()
		{
			super.interrupt();
			mCancel = true;
		}
		
		/**
		 * A Thread object can be started only once. A second start throws
		 * IllegalThreadStateException, so each run needs a fresh instance.
		 */
		@Override
		public synchronized void start()
		{
			super.start();
			mCancel = false;
		}
	}

	/**
	 * Stops every manual-retry task of the given type. The UI callback is passed in through
	 * setParam, not fetched from TransferManager.
	 */
	private class StopAllTasksThread extends Thread
	{
		private Context mContext = null;
		private TypeCode mType;
		private OnTransferStatusListener mOnStatusListenerList = null;
		private ITransferCenterUICallback callback = null;
		private boolean mCancel = false;
		public void setParam(Context context, TypeCode type, OnTransferStatusListener listener, ITransferCenterUICallback _callback)
		{
			this.mContext = context;
			this.mType = type;
			this.mOnStatusListenerList = listener;
			this.callback = _callback;
		}
		@Override
		public void run()
		{
			super.run();
			TransferManager transferManager = TransferManager.getInstance();
			mIsOnTasksPreparing = true;
			if(null!=callback)
				callback.onPrepare(mType);
			mAllTaskStatus = AllTaskStatus.ALL_STOP;
			try
			{
				if (null != mStartAllIncompleteTasksThread)
				{
				    mStartAllIncompleteTasksThread.interrupt();
				}
				if (null != mPauseAllTasksThread)
				{
				    mPauseAllTasksThread.interrupt();
				}
				
				//finish current fail/success status log
				if(TypeCode.TYPE_SYNC_DOWNLOAD == mType||TypeCode.TYPE_SYNC_UPLOAD == mType)
				{
					FolderSyncManager.getInstance(mContext).stopAllProcessQsyncLog();
				}
				
				SyncFileManager syncFileManager = SyncFileManager.getInstance(mContext);
        		QBW_ServerController serverController = new QBW_ServerController(mContext);
				QCL_Server loginServer = syncFileManager.getLoginServer();
        		QCL_Server monitorServer = serverController.getMonitorServer(syncFileManager.getFolderSyncServerUniqueId(), SyncType.FOLDER_SYNC.ordinal());
				ArrayList<FileItem> getTaskList = transferManager.getDBTransferManualRetryList(loginServer, mType);
				if(null!=loginServer && null!=monitorServer)
        		{
        			if(!loginServer.getUniqueID().equals(monitorServer.getUniqueID()))
        			{
        				ArrayList<FileItem> getTaskList2 = transferManager.getDBTransferManualRetryList(monitorServer, mType);
        				if(null!=getTaskList2)
        					getTaskList.addAll(getTaskList2);
        			}
        		}
				
        		if(null==getTaskList)
        			getTaskList = new ArrayList<FileItem> ();
        		// The stop loop walks this copy, so changes to getTaskList or the copy during the
        		// loop do not affect it.
        		CopyOnWriteArrayList<FileItem> arrayList = new CopyOnWriteArrayList<FileItem>();
        		if(null!=getTaskList)
        		{
	        		arrayList.addAll(getTaskList);
	        		getTaskList.clear();
        		}
        		if(arrayList.size()>0)
        		{
        			ArrayList<Integer> ItemList = new ArrayList<Integer>();
        			for (FileItem item : arrayList)
        			{
        				// Only list type 0 rows are collected for the batch status update.
        				if(item.getListType() != 0)
        				{
        					continue;
        				}
        				ItemList.add(item.getItemId());
        			}
        			// All collected ids are marked status 5 in the database before each item is
        			// stopped one by one.
        			transferManager.updateNotProcessingTransferStatusToDbByIdList(5, ItemList, true);
        			ItemList.clear();
        			int i = 0;
        			for (FileItem item : arrayList)
        			{
        				if(mCancel)
        				{
        					break;
        				}
        				if(null != item && item.getListType() == 0)
        				{
        					SyncType syncType = SyncType.values()[Integer.valueOf(item.getDid())];
        					// The in-memory item is set to 5 as well, so listeners receive the
        					// same status that was written to the database.
        					item.setTransferStatus(5);
        					stopItemInternal(item, false);
        					DebugLog.log(String.format("170509 - StopItem, index:%d", i));
        					if(null != mOnStatusListenerList)
        					{
        						mOnStatusListenerList.onItemStatusChanged(mType, item, item.getTransferStatus());
        					}
        					i++;
        				}
        			}
        			arrayList.clear();
        		}
        		
        		if(!mCancel)
        		{
        			notificationInfo();
            		showNotification();
        		}
            }
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				mIsOnTasksPreparing = false;
				if(null!=callback)
					callback.onComplete(mType, 0);
			}
		}
		
		@Override
		public void interrupt()
		{
			super.interrupt();
			mCancel = true;
		}
		
		@Override
		public synchronized void start()
		{
			super.start();
			mCancel = false;
		}
	}

}
