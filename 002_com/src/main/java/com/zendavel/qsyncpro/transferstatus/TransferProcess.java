package com.zendavel.qsyncpro.transferstatus;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.google.common.collect.ComparisonChain;
import com.zendavel.qsyncpro.common.NotificationMgr;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.util.ItemProcessListenerInterface;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.nasfilelist.IOnListItemListener;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue.TypeCode;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Observer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

public class TransferProcess
{
	private static final String TAG = "[TransferProcess]";

	public static final String TASK_ACTION_DOWNLOAD = "Download";
	public static final String TASK_ACTION_UPLOAD = "Upload";

	private static final int DEFAULT_THREAD_POOL_SIZE = 1;
	private static final int DEFAULT_THREAD_POOL_QUEUED_TASK_COUNT = 1;

	private static final int INIT = 0;
	private static final int DEINIT = 1;

	private final Object mManageThreadLock = new Object();
    private final Object mProgressDataLock = new Object();
    private final Object mMultiPartDataLock = new Object();
	private final Object mActiveTaskMapLock = new Object();
    /**
     * uptimeMillis does not advance during deep sleep, so retry periods measured from here exclude
     * that time.
     */
    private long mAutoRetryStartPeriod = SystemClock.uptimeMillis();
	/**
	 * One slot per TypeCode ordinal below TYPE_CODE_MAX.
	 */
	private UpdateDetectFileChangeRunnable[] mUpdateDetectFileChangeRunnable = new UpdateDetectFileChangeRunnable[TypeCode.TYPE_CODE_MAX.ordinal()];
    private TransferMultiPart mMultiPartItem = new TransferMultiPart(TypeCode.TYPE_SYNC_UPLOAD);
    private BlockingQueue<TransferMultiPart> mMultiPartItemQueue = new LinkedBlockingQueue<TransferMultiPart>();
	/**
	 * Volatile because it is set under mManageThreadLock but also read from other threads.
	 */
	private volatile boolean mIsProcessUnlock = true;
	private ThreadPoolExecutor mThreadPool1 = null;
	private ThreadPoolExecutor mThreadPool2 = null;
	/**
	 * A copy-on-write list gives each iterator a snapshot, so readers can walk it while the manage
	 * thread changes it without a ConcurrentModificationException.
	 */
	private CopyOnWriteArrayList mTransferProcessList = new CopyOnWriteArrayList(new ArrayList());
	private ConcurrentHashMap<Long, FileItem> mTransferProcessLogIdMap = new ConcurrentHashMap<Long, FileItem>();
	private ConcurrentHashMap<Integer, TransferExTask> mFileItemToTaskMap = new ConcurrentHashMap<Integer, TransferExTask>();
	private ConcurrentHashMap<Integer, Boolean> mTransferredItemMap = new ConcurrentHashMap<Integer, Boolean>();
	private ConcurrentHashMap<Integer, TransferExTask> mActiveTaskMap1 = new ConcurrentHashMap<Integer, TransferExTask>();
	private ConcurrentHashMap<TransferExTask, Future<TaskResult>> mActiveFutureTaskMap1 = new ConcurrentHashMap<TransferExTask, Future<TaskResult>>();
	private ConcurrentHashMap<Integer, TransferExTask> mActiveTaskMap2 = new ConcurrentHashMap<Integer, TransferExTask>();
	private ConcurrentHashMap<TransferExTask, Future<TaskResult>> mActiveFutureTaskMap2 = new ConcurrentHashMap<TransferExTask, Future<TaskResult>>();
	private Thread mProcessDownloadListThread = null;
	private StartAllIncompleteTasksThread mStartAllIncompleteTasksThread = null;
	private StopAllTasksThread mStopAllTasksThread = null;
	private RemoveIncompleteTasksThread mRemoveIncompleteTasksThread = null;
	private PauseAllTasksThread mPauseAllTasksThread = null;
	private PauseTasksThread mPauseTasksThread = null;
	private boolean mIsOnTasksPreparing = false;

	private static final int STATUS_START_ALL_INCOMPLETED_TASKS = 0;
	private static final int STATUS_START_ALL_OVERWRITE_SKIPPED_TASKS = 1;
	private static final int STATUS_START_ALL_INCOMPLETED_WIFI_PAUSED_TASKS = 2;
	private static final int STATUS_STOP_ALL_TASKS = 3;
	private static final int STATUS_PAUSE_ALL_TASKS = 4;
	private static final int STATUS_REMOVE_ALL_COMPLETED_TASKS = 5;
	private static final int STATUS_PROCESS_ALL_INCOMPLETED_TASKS_OVERWRITE_POLICY = 6;
	private static final int STATUS_REMOVE_ALL_TASKS = 7;
	private static final int STATUS_START_ALL_INCOMPLETE_AND_SKIPPED_TASKS = 8;
	private static final int STATUS_REMOVE_ALL_SERVER_TASKS = 9;
	private static final int STATUS_CANCEL_ALL_RUNNING_TASKS = 10;
	private static final int STATUS_START_ALL_INCOMPLETED_TASKS_FORCE_3G = 11;
	private static final int STATUS_REMOVE_CURRENT_NAS_USER_ALL_TASKS = 12;
	private enum AllTaskStatus
	{
		ALL_START, ALL_STOP, ALL_PAUSE
	};
	private AllTaskStatus mAllTaskStatus = AllTaskStatus.ALL_START;
	private Context mContext = null;
	private int mTotal = 0;
	private int mTransferringTotal = 0;
	private int mCompleted = 0;
	private int mFailed = 0;
	private int mWaiting = 0;
	private int mIncomplete = 0;
	private float mTransferRate = 0.0f;
	private int mRetryThresholdIndex = 0;
	private TypeCode mType = TypeCode.TYPE_UNKNOW;
    private boolean mIsInitialized = false;
	private boolean mShowNotification = false;
	private boolean mIsAppPauseThread = false;
	private boolean mPreviousActionCompleted = true;
    private HandlerThread mHandlerThread = null;
	private Handler mHandler = null;
    private HandlerThread mStatusHandlerThread = null;
    private Handler mStatusHandler = null;
	private ItemProcessListenerInterface mItemProcessListener = null;
	private OnTransferStatusListener mOnStatusListenerList = null;
	private Observer mObserver = null;
	private int mDatabaseType = 0;
    private ProgressData mProgressData = null;

	/**
	 * The callback function to be executed by the TransferTask.
	 */
	public interface TransferProcessCallback
	{
        /**
         * notify task manager to process new task or de-queue finished task.
         */
		public void notifyTaskManager();

        /**
         * Reset current task to support retry mechanism.
         * @param fileItem The file item for the finished or paused task.
         */
        public void onResetCurrentTask(TransferTask task, FileItem fileItem);
	}

	/**
	 * On reset, remove the task from the active task and future task maps.
	 * On notify, wake up the task manager thread.
	 */
	private TransferProcessCallback mTransferProcessCallback = new TransferProcessCallback()
    {
        @Override
        public void onResetCurrentTask(TransferTask task, FileItem fileItem) {
            // The passed task and the one mapped to this file item's hash code may differ, so the
            // futures of both are removed.
            removeActiveFutureTask((TransferExTask) task);
            int fileItemHashCode = SystemConfig.getNasFileHashCode(fileItem);
            TransferExTask mTask = removeActiveTask(fileItemHashCode);
            removeActiveFutureTask(mTask);
        }
        @Override
        public void notifyTaskManager() {
            notifyTaskManagerThread();
        }
    };

	// Manage the queue, then wait until notified (or 30 seconds while tasks remain)
	private final Runnable ManageThreadPoolRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// The loop never exits. It skips queue work while uninitialized or app-paused, but
			// still waits, so a notify is needed to resume.
			while (true)
			{
				DebugLog.log("IsInit: " + mIsInitialized + ", !mIsAppPauseThread:"
						+ !mIsAppPauseThread + ", mType:" + String.valueOf(mType));
				if (mIsInitialized && !mIsAppPauseThread)
				{
					// Exceptions are caught so one failed pass never ends the loop; the thread
					// would otherwise stop managing the queue for good.
					try
					{
						manageTransferProcessQueue();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				synchronized (mManageThreadLock)
				{
					try
					{
						// The flag is consumed once, so a notify that could not be delivered costs
						// at most one skipped wait. Because it starts true, the first pass never
						// waits either.
						if (mIsProcessUnlock)
						{
							mIsProcessUnlock = false;
						}
						else if (mTransferProcessList.size() > 0)
						{
							// While items remain, the thread wakes at least every 30 seconds even
							// without a notify. With an empty list it sleeps until
							// notifyTaskManagerThread.
							mManageThreadLock.wait(30000L);
						}
						else
						{
							mManageThreadLock.wait();
						}
					}
					catch (Exception e)
					{
					}
				}
			}
		}
	};

	/**
	 * Exceptions are logged rather than thrown to whatever runs this.
	 */
	private final Runnable NotifyManageThreadRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				notifyTaskManagerThread();
			}
			catch (Exception e)
			{
				DebugLog.log(e);
			}
		}
	};

	// Sort by did descending, then by insert time ascending
	private Comparator<FileItem> mTransferTaskComparator = new Comparator<FileItem>()
	{
		@Override
		public int compare(FileItem leftFileItem, FileItem rightFileItem)
		{
			// did is compared right-to-left, giving descending order. Example: did 5 comes before
			// did 3, and two items with did 4 keep their earlier insert time first.
			return ComparisonChain.start().compare(rightFileItem.getDid(), leftFileItem.getDid())
					.compare(leftFileItem.getInsertTime(), rightFileItem.getInsertTime()).result();
		}
	};

	// Queue the pending multipart upload items as one task when nothing else is queued
	private Runnable mExecuteMultiPartUpload = new Runnable()
	{
		@Override
		public void run()
		{
			// The same mMultiPartItem instance is reused, so it is offered only when the queue is
			// empty. It must also not be closed for inserts, not executing, and hold at least one
			// upload item.
			if (mMultiPartItemQueue.size() == 0
					&& !mMultiPartItem.isEndInsertItem()
					&& !mMultiPartItem.getExecutingItem()
					&& mMultiPartItem.getUploadItemCount() > 0)
			{
				MultiPartFileItem fileItem = new MultiPartFileItem();
				fileItem.setActionTodo(String.valueOf(TransferStatusDefineValue.ActionTodo.UPLOAD));
				// The placeholder item has an empty name and is marked as an upload so the queue
				// can treat it like a file item.
				fileItem.setName("");
				mMultiPartItem.setFakeFileItem(fileItem);
				synchronized (mMultiPartDataLock)
				{
					mMultiPartItemQueue.offer(mMultiPartItem);
				}
				DebugLog.log("[MULTIPART], mMultiPartItemQueue.offer1, qsize:"
						+ mMultiPartItemQueue.size() + ", mType:" + String.valueOf(mType));
				notifyTaskManagerThread();
			}
		}
	};

	private Runnable mExecuteIncompleteTask = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				// Runs when either pool has no active task, not only when both are idle, unless
				// all tasks are paused or stopped.
				if ((mActiveTaskMap1.size() == 0 || mActiveTaskMap2.size() == 0)
						&& mAllTaskStatus != AllTaskStatus.ALL_PAUSE
						&& mAllTaskStatus != AllTaskStatus.ALL_STOP)
				{
					boolean networkAvailable = QCL_NetworkCheck.isNetworkAvailable(mContext);
					TransferManager.getInstance().transferRuleBySettings(networkAvailable, false, true, false);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	private Runnable mShowCompleteNotification = new Runnable()
	{
		@Override
		public void run()
		{
			DebugLog.log("181008 - mShowCompleteNotification, map1, size:" + mActiveTaskMap1.size()
					+ ", map2:" + mActiveTaskMap2.size());
			// Only when both pools are idle; a task still active in either map suppresses the
			// completion notification and cleanup.
			if (mActiveTaskMap1.size() == 0 && mActiveTaskMap2.size() == 0)
			{
				NotificationMgr.getInstance().closeTransferNotification(mContext, 5664784);
				NotificationMgr.getInstance().showSyncCompleteNotification(mContext, true);
				SyncFileManager.getInstance(mContext).clearAllPreDownloadItem();
				SyncFileManager.getInstance(mContext).clearTempData();
				if (SyncFileManager.getInstance(mContext).isNeedCheckFileChangeByManual())
				{
					DebugLog.log("SyncFileManager, checkFileChangeByManual");
					SyncFileManager.getInstance(mContext).checkFileChangeByManual();
				}
				SyncFileManager.getInstance(mContext).setTUTKConnectionCheckThread(true);
			}
		}
	};

	private Runnable mListRefresh = new Runnable()
	{
		@Override
		public void run()
		{
			IOnListItemListener listItemListener = SyncFileManager.getInstance(mContext).getOnNasFileListItemListener();
			if (listItemListener != null)
			{
				listItemListener.onListRefresh(true);
			}
		}
	};

	private TransferExTask.OnTaskListener mTaskListener = new TransferExTask.OnTaskListener()
	{
		@Override
		public void onTaskTransferRate(float transferRate)
		{
			if (mOnStatusListenerList != null)
			{
				mOnStatusListenerList.onTransferStatus(mType, mTotal, mCompleted, mFailed, mIncomplete, transferRate);
			}
		}

		@Override
		public void onProgressChanged(TypeCode type, FileItem fileItem, String serverName, int progress,
				float transferRate, long transferredSize, long totalSize)
		{
			if (mOnStatusListenerList != null)
			{
				// Progress is recorded only while a status listener is set, and a status change
				// clears it. The stored data therefore reflects only the current item's latest
				// progress.
				setProgressData(type, fileItem, serverName, progress, transferRate, transferredSize, totalSize);
				mOnStatusListenerList.onItemProgressChanged(type, fileItem, serverName, progress, transferRate,
						transferredSize, totalSize);
			}
		}

		@Override
		public void onTaskStatusChanged(TypeCode type, FileItem fileItem)
		{
			if (mOnStatusListenerList != null)
			{
				clearProgressData();
				mOnStatusListenerList.onItemStatusChanged(type, fileItem, fileItem.getTransferStatus());
			}
		}
	};

    /**
     * Holds the arguments of the last progress callback.
     */
    private final class ProgressData {
        public void setData(TypeCode type,
                            FileItem fileItem,
                            String serverName,
                            int progress,
                            float transferRate,
                            long transferredSize,
                            long totalSize) {
            this.type = type;
            this.fileItem = fileItem;
            this.serverName = serverName;
            this.progress = progress;
            this.transferRate = transferRate;
            this.transferredSize = transferredSize;
            this.totalSize = totalSize;
        }
        TypeCode type;
        FileItem fileItem;
        String serverName;
        int progress;
        float transferRate;
        long transferredSize;
        long totalSize;
    }

	/**
	 * Only stores its arguments; no thread or pool is created here.
	 */
	public TransferProcess(Context context, Observer observer, TypeCode type)
	{
		mContext = context;
		mObserver = observer;
		mType = type;
	}

	public TypeCode getType()
	{
		return mType;
	}

	/**
	 * True while either pool has an active task.
	 */
	public boolean isTaskExecuting()
	{
		return mActiveTaskMap1.size() > 0 || mActiveTaskMap2.size() > 0;
	}

	public void setShowNotification(boolean show)
	{
		mShowNotification = show;
	}

	public void notifyTaskManagerThread()
	{
		// notifyAll requires holding the monitor it is called on; it wakes the manage thread from
		// either kind of wait.
		synchronized (mManageThreadLock)
		{
			try
			{
				mManageThreadLock.notifyAll();
			}
			catch (Exception e)
			{
				// let the manage thread run once more without waiting
				mIsProcessUnlock = true;

			}
			DebugLog.log("190412-mManageThreadLock.notifyAll(), mIsProcessUnlock: " + mIsProcessUnlock);
		}
	}

	// get only running transfer tasks
	public ArrayList<FileItem> getTransferringProcessList()
	{
		ArrayList<FileItem> TodoList = new ArrayList<FileItem>();
		if (mTransferProcessList != null && mTransferProcessList.size() > 0)
		{
			Iterator<FileItem> iterator = mTransferProcessList.iterator();
			while (iterator.hasNext())
			{
				FileItem fileItem = (FileItem) iterator.next();
				// Stays -1 when no task is mapped, so such items are never returned. Only
				// transferring items with progress above 0 are included.
				int progress = -1;
				if (fileItem != null)
				{
					int taskHashCode = SystemConfig.getNasFileHashCode(fileItem);
					TransferExTask task = mFileItemToTaskMap.get(taskHashCode);
					if (task != null)
					{
						progress = task.getProgress();
					}
				}

				if (FileListDefineValue.isTransferring(fileItem.getTransferStatus()) && progress > 0)
				{
					TodoList.add(fileItem);
				}
			}
		}

		return TodoList;
	}

	// get incomplete tasks and completed tasks, each group after its header item
	public ArrayList<FileItem> getTransferProcessList()
	{
		ArrayList<FileItem> TodoList = new ArrayList<FileItem>();
		if (mTransferProcessList != null && mTransferProcessList.size() > 0)
		{
			ArrayList<FileItem> completedList = new ArrayList<FileItem>();
			ArrayList<FileItem> incompleteList = new ArrayList<FileItem>();
			Iterator iterator = mTransferProcessList.listIterator();
			while (iterator.hasNext())
			{
				FileItem fileItem = (FileItem) iterator.next();
				int taskHashCode = SystemConfig.getNasFileHashCode(fileItem);
				TransferExTask task = mFileItemToTaskMap.get(taskHashCode);
				if (task != null)
				{
					// Statuses 2 and 6 both go to the completed group. Status 2 forces the shown
					// length to the full size and status 6 resets it to 0. Items with no task in
					// mFileItemToTaskMap are left out entirely.
					if (fileItem.getTransferStatus() == 2)
					{
						task.setTransferedFileLengthInBytes(task.getTotalFileLengthBytes());
						completedList.add(fileItem);
					}
					else if (fileItem.getTransferStatus() == 6)
					{
						task.setTransferedFileLengthInBytes(0L);
						completedList.add(fileItem);
					}
					else
					{
						incompleteList.add(fileItem);
					}
				}
			}
			Collections.sort(incompleteList, new InsertTimeComparator());
			Collections.sort(completedList, new CompleteTimeComparator());
			// A header item (list type 1, then 2) goes before each non-empty group. Example: 3
			// incomplete and 2 completed give 7 entries: header, 3 items, header, 2 items.
			if (incompleteList.size() > 0)
			{
				FileItem fileItem = new FileItem();
				fileItem.setListType(1);
				TodoList.add(fileItem);
			}
			TodoList.addAll(incompleteList);
			if (completedList.size() > 0)
			{
				FileItem fileItem = new FileItem();
				fileItem.setListType(2);
				TodoList.add(fileItem);
			}
			TodoList.addAll(completedList);
		}
		return TodoList;
	}

    /**
	 * Get the number of items in the transfer process list.
	 *
	 * */
	public synchronized long runningTransferTaskCount()
	{
		if (mTransferProcessList != null)
		{
			return mTransferProcessList.size();
		}
		return 0;
	}

	/**
	 * Get the file item executing on queue by its process log id.
	 * 
	 * @param logId
	 *            The process log id of the nas file.
     * @return The file item for the log id, null when there is none.
	 */
	public FileItem runningTransferTask(long logId)
	{
        return mTransferProcessLogIdMap.get(logId);
	}

	/**
	 * Check if transfer process list contains a task of a specific server.
	 * 
	 * @param server
	 *            The server to be checked.
	 * @return true TransferProcess contains a task of the server.
	 */
	public synchronized boolean hasTasks(QCL_Server server)
	{
		// A null server always gives false. Tasks with no server are skipped, and matching uses
		// the unique ID only.
		if (server != null)
		{
			if (mTransferProcessList.size() > 0)
			{
				Iterator<FileItem> iterator = mTransferProcessList.listIterator();
				while (iterator.hasNext())
				{
					FileItem fileItem = iterator.next();
					int taskHashCode = SystemConfig.getNasFileHashCode(fileItem);
					TransferExTask task = mFileItemToTaskMap.get(taskHashCode);
					if (task != null)
					{
						QCL_Server isServer = task.getServer();
						if(isServer != null && isServer.getUniqueID().equals(server.getUniqueID()))
						{
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Check if FileItem list contains a target item.
	 * 
	 * @param referenceItem
	 *            item to be checked
	 * @return <strong>true</strong> existed <br>
	 *         <strong>false</strong> not existed
	 */
	protected synchronized boolean hasTask(FileItem referenceItem)
	{
		// An empty list returns false without calling getTask.
		return (mTransferProcessList.size() > 0 ? getTask(referenceItem) : null) != null;
	}

	/**
	 * Check if FileItem list contains a target item.
	 *
	 * @param referenceItem
	 *            item to be checked
	 * @return <strong>true</strong> existed <br>
	 *         <strong>false</strong> not existed
	 */
	@Deprecated
    public synchronized boolean isInTransferProcessList(FileItem referenceItem)
	{
		// All four fields must be equal; a match on name alone is not enough.
		if (mTransferProcessList.size() > 0)
		{
			Iterator iterator = mTransferProcessList.listIterator();
			while (iterator.hasNext())
			{
				FileItem tempFileItem = (FileItem) iterator.next();
				if (tempFileItem.getTime().equals(referenceItem.getTime()) &&
						tempFileItem.getName().equals(referenceItem.getName()) &&
						tempFileItem.getDownloadDestPath().equals(referenceItem.getDownloadDestPath()) &&
				        tempFileItem.getTargetPath().equals(referenceItem.getTargetPath()))
				{
					return true;
				}
			}
		}
		return false;
	}

	// Sort incomplete list by insert time
	private class InsertTimeComparator implements Comparator
	{
		public int compare(Object leftItemObject, Object rightItemObject)
		{
			String leftInsertTime = "";
			String rightInsertTime = "";
			FileItem leftFileItem = (FileItem) leftItemObject;
			FileItem rightFileItem = (FileItem) rightItemObject;

			// If either item is null, both times stay empty and the pair compares equal. A null
			// time becomes empty and sorts before any other value.
			if (leftFileItem != null && rightFileItem != null)
			{
				leftInsertTime = leftFileItem.getInsertTime();
				if (null == leftInsertTime)
					leftInsertTime = "";
				rightInsertTime = rightFileItem.getInsertTime();
				if (null == rightInsertTime)
					rightInsertTime = "";
			}
			// Times are compared as lowercased strings, not as parsed dates.
			return leftInsertTime.toLowerCase().compareTo(rightInsertTime.toLowerCase());
		}
	}

	// Sort completed list by complete time
	private class CompleteTimeComparator implements Comparator
	{
		public int compare(Object leftItemObject, Object rightItemObject)
		{
			String leftCompleteTime = "";
			String rightCompleteTime = "";
			FileItem leftFileItem = (FileItem) leftItemObject;
			FileItem rightFileItem = (FileItem) rightItemObject;

			if (leftFileItem != null && rightFileItem != null)
			{
				leftCompleteTime = leftFileItem.getCompleteTime();
				if (null == leftCompleteTime)
					leftCompleteTime = "";
				rightCompleteTime = rightFileItem.getCompleteTime();
				if (null == rightCompleteTime)
					rightCompleteTime = "";
			}
			// Same rules as InsertTimeComparator: null times become empty and sort first, and a
			// null item makes the pair equal.
			return leftCompleteTime.toLowerCase().compareTo(rightCompleteTime.toLowerCase());
		}
	}
    /**
     * A separate type for the placeholder item built for multipart uploads.
     */
    private static class MultiPartFileItem extends FileItem{}
}
