/*
 * Keeps one transfer type's queue of file items and runs them on two single-thread pools, so up to
 * two items can transfer side by side. addProcessItem and addItem build a TransferExTask for each
 * new item, register it in mFileItemToTaskMap under SystemConfig.getNasFileHashCode, and insert
 * the item into the sorted mTransferProcessList. A manage thread then picks waiting items through
 * getFirstWaitingItem and submits them in manageTransferProcessQueue, and the active task and
 * Future maps record which pool is busy. When a task finishes, update releases its item and slot
 * and wakes the manage thread through notifyTaskManagerThread. Bulk start, stop, pause and remove
 * requests run on dedicated threads or on a status handler thread and record state in the per-type
 * database that onInit chooses from the TypeCode, so onInit must run before any item is added or
 * picked.
 */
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
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.component.SummaryInfo;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncManager;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue.ActionTodo;
import com.lanmetro.common.library.definevalue.QCL_FileTransferPolicy;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import com.zendavel.qsyncpro.database.QsyncLogDatabaseManager;
import com.zendavel.qsyncpro.database.QsyncTransferDatabaseManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import org.apache.commons.io.FileUtils;
import android.content.SharedPreferences;
import android.os.Message;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import android.content.ContentValues;
import com.lanmetro.common.library.database.QCL_AutoUploadDatabaseManager;
import com.lanmetro.common.library.database.QCL_DownloadDatabaseManager;
import com.lanmetro.common.library.database.QCL_UploadDatabaseManager;
import java.util.concurrent.Executors;
import com.zendavel.qsyncpro.database.SyncedViewDatabaseManager;
import com.zendavel.qsyncpro.nasfilelist.TeamFolderManager;
import java.util.Observable;
import com.lanmetro.common.library.util.QCL_MessageEvent;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.nasfilelist.FilterDirManager;
import com.zendavel.qsyncpro.transferstatus.TransferManager.ITransferCenterUICallback;
import com.zendavel.qsyncpro.transferstatus.TransferTaskParam.SyncType;

public class TransferProcess
{
	private static final String TAG = "[TransferProcess]";

	/**
	 * Written to the task_action column of the sync database rows in writeFileInfoIntoDB; which
	 * one is used depends on whether mType is TYPE_SYNC_DOWNLOAD.
	 */
	public static final String TASK_ACTION_DOWNLOAD = "Download";
	public static final String TASK_ACTION_UPLOAD = "Upload";

	private static final int DEFAULT_THREAD_POOL_SIZE = 1;
	private static final int DEFAULT_THREAD_POOL_QUEUED_TASK_COUNT = 1;

	/**
	 * Message codes for mHandler: INIT builds the pools and the manage thread, DEINIT stops them
	 * and empties every list and map.
	 */
	private static final int INIT = 0;
	private static final int DEINIT = 1;

	/**
	 * Monitor the manage thread waits on. notifyTaskManagerThread sets mIsProcessUnlock and calls
	 * notifyAll under it, so a wake-up sent while the manage thread is busy is remembered and not
	 * lost.
	 */
	private final Object mManageThreadLock = new Object();
    /**
     * Guards mProgressData, which the task listener writes on every progress report, clears on a
     * status change, and notifyProgressData reads.
     */
    private final Object mProgressDataLock = new Object();
    // guards the lookup from a FileItem to its TransferExTask
    private final Object mMultiPartDataLock = new Object();
	/**
	 * Held while the active task maps are read and changed together, so the manage thread's choice
	 * of pool and the two-map removal in removeActiveTask cannot interleave.
	 */
	private final Object mActiveTaskMapLock = new Object();
    private long mAutoRetryStartPeriod = SystemClock.uptimeMillis();
	/**
	 * One slot per TypeCode ordinal below TYPE_CODE_MAX.
	 * One slot per TypeCode, indexed by ordinal; TYPE_CODE_MAX sizes the array so every type
	 * before it has a slot.
	 */
	private UpdateDetectFileChangeRunnable[] mUpdateDetectFileChangeRunnable = new UpdateDetectFileChangeRunnable[TypeCode.TYPE_CODE_MAX.ordinal()];
    /**
     * The one multipart upload batch of this process, built for TYPE_SYNC_UPLOAD.
     * mExecuteMultiPartUpload offers it into mMultiPartItemQueue once it holds uploads, and the
     * pause threads cancel it.
     */
    private TransferMultiPart mMultiPartItem = new TransferMultiPart(TypeCode.TYPE_SYNC_UPLOAD);
    /**
     * A non-empty queue alone is enough to make manageTransferProcessQueue run its selection, even
     * while mTransferProcessList is empty.
     */
    private BlockingQueue<TransferMultiPart> mMultiPartItemQueue = new LinkedBlockingQueue<TransferMultiPart>();
	/**
	 * Starts true, so the manage thread's first pass consumes it and loops again without waiting;
	 * later it is set by notifyTaskManagerThread from handler, worker and UI threads, which is why
	 * it is volatile.
	 */
	private volatile boolean mIsProcessUnlock = true;
	/**
	 * Both are created in the INIT message as fixed pools of one thread. Pool 1 runs the tasks
	 * recorded in mActiveTaskMap1 and mActiveFutureTaskMap1, pool 2 those in the second pair of
	 * maps.
	 */
	private ThreadPoolExecutor mThreadPool1 = null;
	private ThreadPoolExecutor mThreadPool2 = null;
	/**
	 * A copy-on-write list gives each iterator a snapshot, so readers can walk it while the manage
	 * thread changes it without a ConcurrentModificationException.
	 * Copy-on-write list, so iterators see a snapshot and items may be removed while a loop over
	 * it is running.
	 * Items are matched to tasks through SystemConfig.getNasFileHashCode, so two items with the
	 * same hash share one entry in mFileItemToTaskMap. Loops over this copy-on-write list see a
	 * snapshot taken when the loop starts, so items added or removed meanwhile are not visited.
	 * Copy-on-write list, so the getters below can iterate and index it while other threads add or
	 * remove items.
	 * Copy-on-write so the list can be read while update() removes finished items. Entries are
	 * FileItem, cast on removal.
	 */
	private CopyOnWriteArrayList<FileItem> mTransferProcessList = new CopyOnWriteArrayList<>(new ArrayList<FileItem>());
	/**
	 * Index from qsync log id to the queued item, kept beside mTransferProcessList; the removal
	 * paths drop the item's entry here as well, so runningTransferTask answers only for queued
	 * items.
	 */
	private ConcurrentHashMap<Long, FileItem> mTransferProcessLogIdMap = new ConcurrentHashMap<Long, FileItem>();
	/**
	 * Keyed by SystemConfig.getNasFileHashCode of the item. hasTask and getTask look here, so
	 * addItem treats any new item whose hash is already present as a duplicate, even if other
	 * fields differ.
	 */
	private ConcurrentHashMap<Integer, TransferExTask> mFileItemToTaskMap = new ConcurrentHashMap<Integer, TransferExTask>();
	/**
	 * Hashes already counted into mTransferringTotal, so re-adding an item with the same hash does
	 * not count it twice. The manage thread clears it when it finds nothing queued.
	 */
	private ConcurrentHashMap<Integer, Boolean> mTransferredItemMap = new ConcurrentHashMap<Integer, Boolean>();
	/**
	 * Running tasks of pool 1 keyed by item hash; the next map holds their Futures keyed by task,
	 * which removeActiveFutureTask cancels with interruption. The two maps after them do the same
	 * for pool 2.
	 */
	private ConcurrentHashMap<Integer, TransferExTask> mActiveTaskMap1 = new ConcurrentHashMap<Integer, TransferExTask>();
	private ConcurrentHashMap<TransferExTask, Future<TaskResult>> mActiveFutureTaskMap1 = new ConcurrentHashMap<TransferExTask, Future<TaskResult>>();
	private ConcurrentHashMap<Integer, TransferExTask> mActiveTaskMap2 = new ConcurrentHashMap<Integer, TransferExTask>();
	private ConcurrentHashMap<TransferExTask, Future<TaskResult>> mActiveFutureTaskMap2 = new ConcurrentHashMap<TransferExTask, Future<TaskResult>>();
	/**
	 * Runs ManageThreadPoolRunnable; DEINIT interrupts it, which ends its loop at the next wait.
	 */
	private Thread mProcessDownloadListThread = null;
	/**
	 * Each bulk thread below is reused while it is alive: its starter method makes a new one only
	 * when none exists or the old one has finished, replaces its parameters, and starts it only
	 * when its state is NEW or TERMINATED.
	 */
	private StartAllIncompleteTasksThread mStartAllIncompleteTasksThread = null;
	private StopAllTasksThread mStopAllTasksThread = null;
	private RemoveIncompleteTasksThread mRemoveIncompleteTasksThread = null;
	private PauseAllTasksThread mPauseAllTasksThread = null;
	private PauseTasksThread mPauseTasksThread = null;
	/**
	 * Set by the start-all, stop-all and remove-incomplete threads for their whole run and reset
	 * in their finally blocks; read through isOnTasksPreparing.
	 */
	private boolean mIsOnTasksPreparing = false;

	/**
	 * Message codes for mStatusHandler; the switch in its handleMessage decides which codes lead
	 * to any work.
	 */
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
	/**
	 * Last bulk command given. The start-all thread sets ALL_START, the stop-all and
	 * remove-incomplete threads ALL_STOP, and both pause threads ALL_PAUSE. update resumes qsync
	 * log processing after the queue empties only under ALL_START, and mExecuteIncompleteTask does
	 * nothing under pause or stop.
	 */
	private enum AllTaskStatus
	{
		ALL_START, ALL_STOP, ALL_PAUSE
	};
	private AllTaskStatus mAllTaskStatus = AllTaskStatus.ALL_START;
	private Context mContext = null;
	/**
	 * Counters reported to the status listener. mTotal is reloaded from the transfer database in
	 * update; the others are derived in notificationInfo, except mTransferringTotal, which addItem
	 * raises once per new hash and removeProcessItem lowers.
	 */
	private int mTotal = 0;
	private int mTransferringTotal = 0;
	private int mCompleted = 0;
	private int mFailed = 0;
	private int mWaiting = 0;
	private int mIncomplete = 0;
	/**
	 * RUNTIME VARIABLES
	 */
	private float mTransferRate = 0.0f;
	private int mRetryThresholdIndex = 0;
	/**
	 * Decides mDatabaseType in onInit, the type given to each new TransferExTask, and the slot of
	 * mUpdateDetectFileChangeRunnable this process uses.
	 */
	private TypeCode mType = TypeCode.TYPE_UNKNOW;
    private boolean mIsInitialized = false;
	private boolean mShowNotification = false;
	/**
	 * While true, the manage thread skips queue selection but keeps waiting; PauseTasksThread sets
	 * it for its run and clears it in its finally block.
	 */
	private boolean mIsAppPauseThread = false;
	/**
	 * Re-entry guard for the action methods run on the status handler: a request that arrives
	 * while another is still running is dropped, not queued.
	 */
	private boolean mPreviousActionCompleted = true;
    /**
     * mHandler runs INIT, DEINIT and the delayed runnables; mStatusHandler runs bulk status
     * requests off the caller's thread. onInit creates each pair only once.
     */
    private HandlerThread mHandlerThread = null;
	private Handler mHandler = null;
    private HandlerThread mStatusHandlerThread = null;
    private Handler mStatusHandler = null;
	private ItemProcessListenerInterface mItemProcessListener = null;
	/**
	 * A single listener despite the field's name; setOnStatusListener replaces it, and every
	 * callback here checks it for null first.
	 */
	private OnTransferStatusListener mOnStatusListenerList = null;
	private Observer mObserver = null;
	// 1: download, 2: upload, 3: auto upload, 4: Qsync databases
	private int mDatabaseType = 0;
    /**
     * Last progress report seen from any task, kept so notifyProgressData can replay it; set to
     * null after any status change.
     */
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
            // The finishing task's Future is cancelled first; then whatever task is active under
            // the item's hash is taken out of its pool map and its Future cancelled too, so a
            // retry starts with no pool slot held for this item.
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
			// The loop exits only when the thread is interrupted. It skips queue work while
			// uninitialized or app-paused, but still waits, so a notify is needed to resume.
			while (true)
			{
				DebugLog.log("IsInit: " + mIsInitialized + ", !mIsAppPauseThread:"
						+ !mIsAppPauseThread + ", mType:" + String.valueOf(mType));
				if (mIsInitialized && !mIsAppPauseThread)
				{
					try
					{
						// Exceptions from one pass are printed and swallowed, so a failing pass
						// does not end the manage thread.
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
						// A notify that arrived while the pass above ran left the flag true;
						// consuming it here runs another pass at once instead of sleeping through
						// that request.
						if (mIsProcessUnlock)
						{
							mIsProcessUnlock = false;
						}
						else if (mTransferProcessList.size() > 0)
						{
							// With items still queued, the thread wakes at least every 30 seconds
							// to re-run selection even if no notify arrives.
							mManageThreadLock.wait(30000L);
						}
						else
						{
							// Empty queue: sleeps with no timeout until notifyTaskManagerThread is
							// called.
							mManageThreadLock.wait();
						}
					}
					catch (InterruptedException e)
					{
						// Interruption, sent by DEINIT, ends the thread; other exceptions are
						// ignored and the loop goes on.
						return;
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
	 * Wrapped in a catch so a failure while notifying cannot propagate out of whichever handler
	 * thread runs it.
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
			// did holds the sync type ordinal as a string, so the comparison is textual: "2" sorts
			// before "10" but after "1".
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
			// All four conditions must hold: nothing is already waiting in the queue, so the batch
			// is not offered twice; isEndInsertItem and getExecutingItem are both false; and the
			// batch holds at least one upload.
			if (mMultiPartItemQueue.size() == 0
					&& !mMultiPartItem.isEndInsertItem()
					&& !mMultiPartItem.getExecutingItem()
					&& mMultiPartItem.getUploadItemCount() > 0)
			{
				// A placeholder item with action UPLOAD and an empty name is attached to the batch
				// before the batch is offered.
				MultiPartFileItem fileItem = new MultiPartFileItem();
				fileItem.setActionTodo(String.valueOf(TransferStatusDefineValue.ActionTodo.UPLOAD));
				fileItem.setName("");
				mMultiPartItem.setFakeFileItem(fileItem);
				synchronized (mMultiPartDataLock)
				{
					mMultiPartItemQueue.offer(mMultiPartItem);
				}
				DebugLog.log("[MULTIPART], mMultiPartItemQueue.offer1, qsize:"
						+ mMultiPartItemQueue.size() + ", mType:" + String.valueOf(mType));
				// Waking the manage thread makes it run selection, because the multipart queue is
				// now non-empty.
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
				// Runs only when at least one of the two pools is idle and neither a pause nor a
				// stop-all is in force; the decision is then handed to
				// TransferManager.transferRuleBySettings with the current network state.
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
			// Acts only when both pools are idle: closes the ongoing sync notification, shows the
			// completion one, clears pre-download and temporary data, runs a pending manual
			// file-change check, and re-enables the connection check thread. Callers remove
			// earlier posts first, so only the last scheduled run fires.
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
			// Posted three seconds after the queue empties following an action other than
			// UPLOAD_CONFIG, UPLOAD or DOWNLOAD; refreshes the NAS file list only if a list
			// listener is registered.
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
			// The counters sent with the rate are the ones last set by notificationInfo or update;
			// nothing is recounted here.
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
				// Progress is cached before it is forwarded, so notifyProgressData can resend the
				// latest report later.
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
				// A status change drops the cached progress, so a later replay never shows
				// progress from before that change.
				clearProgressData();
				mOnStatusListenerList.onItemStatusChanged(type, fileItem, fileItem.getTransferStatus());
			}
		}
	};

    /**
     * Plain holder for the arguments of one progress report; written and read only under
     * mProgressDataLock.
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
	 * Only stores its arguments; nothing runs until onInit has created the handlers, the pools and
	 * the manage thread.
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
	 * True while either active task map holds an entry; entries leave those maps only through the
	 * removal paths in this class.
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
		synchronized (mManageThreadLock)
		{
			try
			{
				// Setting the flag before notifyAll lets the manage thread see the request even
				// when it is in the middle of a pass and not yet waiting, so it runs one more pass
				// instead of blocking.
				mIsProcessUnlock = true;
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
		// An item is listed only when its status counts as transferring and its task already
		// reports progress above 0, so a task still at 0 percent is left out.
		if (mTransferProcessList != null && mTransferProcessList.size() > 0)
		{
			Iterator<FileItem> iterator = mTransferProcessList.iterator();
			while (iterator.hasNext())
			{
				FileItem fileItem = iterator.next();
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
		// Builds the display list. Items with a task are split into a completed group (status 2 or
		// 6) and an incomplete group, each sorted, and each non-empty group is preceded by an
		// empty FileItem header with list type 1 or 2. Example: two incomplete items and one
		// completed item give header 1, the two items, header 2, then the completed item.
		ArrayList<FileItem> TodoList = new ArrayList<FileItem>();
		if (mTransferProcessList != null && mTransferProcessList.size() > 0)
		{
			ArrayList<FileItem> completedList = new ArrayList<FileItem>();
			ArrayList<FileItem> incompleteList = new ArrayList<FileItem>();
			Iterator iterator = mTransferProcessList.listIterator();
			while (iterator.hasNext())
			{
				FileItem fileItem = (FileItem) iterator.next();
				// Items whose hash has no task are left out of both groups.
				int taskHashCode = SystemConfig.getNasFileHashCode(fileItem);
				TransferExTask task = mFileItemToTaskMap.get(taskHashCode);
				if (task != null)
				{
					if (fileItem.getTransferStatus() == 2)
					{
						// Status 2 items are shown with their full length transferred and status 6
						// items with zero, whatever their task last reported.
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
						// Matched by the unique ID of the task's server, not of the item; the
						// first match returns at once.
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
		// Looks up by item hash, so any queued item with the same hash counts as present.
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
		if (mTransferProcessList.size() > 0)
		{
			Iterator iterator = mTransferProcessList.listIterator();
			while (iterator.hasNext())
			{
				FileItem tempFileItem = (FileItem) iterator.next();
				// Unlike hasTask, matches field by field on time, name, download destination and
				// target path rather than on the hash.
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

	/**
	 * Same rules as CompleteTimeComparator, applied to insert time.
	 */
	// Sort incomplete list by insert time
	private class InsertTimeComparator implements Comparator
	{
		public int compare(Object leftItemObject, Object rightItemObject)
		{
			String leftInsertTime = "";
			String rightInsertTime = "";
			FileItem leftFileItem = (FileItem) leftItemObject;
			FileItem rightFileItem = (FileItem) rightItemObject;

			if (leftFileItem != null && rightFileItem != null)
			{
				leftInsertTime = leftFileItem.getInsertTime();
				if (null == leftInsertTime)
					leftInsertTime = "";
				rightInsertTime = rightFileItem.getInsertTime();
				if (null == rightInsertTime)
					rightInsertTime = "";
			}
			return leftInsertTime.toLowerCase().compareTo(rightInsertTime.toLowerCase());
		}
	}

	/**
	 * Orders by complete-time text, ignoring case, not by parsed time. A null time counts as empty
	 * and sorts first. If either item is null, the two compare as equal.
	 */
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
			return leftCompleteTime.toLowerCase().compareTo(rightCompleteTime.toLowerCase());
		}
	}
    /**
     * A separate type for the placeholder item built for multipart uploads.
     * CLASS OBJECT DEFINE
     */
    private static class MultiPartFileItem extends FileItem{}

    public synchronized void manageTransferProcessQueue() {
        List<FileItem> itemList;
        // Selection runs when either the process list or the multipart queue holds something;
        // otherwise only the counted-hash map is cleared, so the next batch of items is counted
        // afresh.
        if (mTransferProcessList.size() > 0 || mMultiPartItemQueue.size() > 0) {
            // The map sizes are read before mActiveTaskMapLock is taken and can change before the
            // chosen case runs, which is why cases 1 and 2 re-check their map under the lock.
            int selectCase = 0;
            if ( mActiveTaskMap1.size()<1 && mActiveTaskMap2.size()<1  ) { //No task now, create two tasks
                selectCase = 0 ;
            } else if ( mActiveTaskMap1.size() >= 1 && mActiveTaskMap2.size()<1 ) {//One task only. Find out if the second task should be created.
                selectCase = 1 ;
            } else if (  mActiveTaskMap1.size()<1 && mActiveTaskMap2.size() >= 1 ) {//One task only. Find out if the second task should be created.
                selectCase = 2 ;
            } else if (  mActiveTaskMap1.size() >= 1  && mActiveTaskMap2.size() >= 1 ) {//Two tasks. Do nothing.
                selectCase = 3;
            }
            DebugLog.log("181008 - selectCase:" + selectCase );
            if ( selectCase != 3 ) {
                DebugLog.log("181008 - mTransferProcessList.size(): " + mTransferProcessList.size() + ", case:" + selectCase);
                DebugLog.log("181008 - ATMap1:" + mActiveTaskMap1.size());
                DebugLog.log("181008 - ATMap2:" + mActiveTaskMap2.size());
            }

            FileItem item;
            switch (selectCase) {
                case 0:
                    // Always a two-element list, either slot possibly null: the first two items in
                    // sorted order that have a task and are not already running.
                    itemList = getFirstWaitingItem();
                    synchronized (mActiveTaskMapLock) {
                        item = itemList.get(0);
                        if ( item != null ) {
                            // The first waiting item always goes to pool 1.
                            assignTask(item, mThreadPool1, mActiveFutureTaskMap1, mActiveTaskMap1);
                        }

                        item = itemList.get(1);
                        // A second item runs beside the first only when its action is a transfer
                        // or mkdir, it is not under a folder the first item creates, and it does
                        // not share action and remote path with the first. Example: two UPLOADs to
                        // /Download stay one after another, while UPLOADs to /Download and /Music
                        // run together. An unknown action text makes valueOf throw, which ends
                        // this pass in the manage loop's catch.
                        if (item != null &&
                                (isTransferAction((item.getActionTodo() == null)? ActionTodo.NONE : ActionTodo.valueOf(item.getActionTodo())))) {
                            if ( isMkSubFolder( itemList.get(0), item ) ) {
                                //mkdir user/folderA must be done first before PUT
                            } else if (isTheSameActionAndRemotePath( itemList.get(0), item )==true) {
                                //  action: PUT, remotePath: /Download；PUT,remotePath: /Download
                                //  action: GET, localPath: /Download；GET,localPath: /Download
                                //  PUT and GET choose specific remote folder at the same time
                            } else {
                                assignTask(item, mThreadPool2, mActiveFutureTaskMap2, mActiveTaskMap2);
                            }
                        }
                        break;
                    }
                case 1:
                    itemList = getFirstWaitingItem();
                    synchronized (mActiveTaskMapLock) {
                        //It is possible that first task is just removed from the TaskMap. In this case, both pools are free again.
                        if ( mActiveTaskMap1.size() == 0 ) {
                            item = itemList.get(0);
                            if ( item != null ) {
                                assignTask(item, mThreadPool1, mActiveFutureTaskMap1, mActiveTaskMap1);
                            }
                            item = itemList.get(1);
                            if (item != null &&
                                    (isTransferAction((item.getActionTodo() == null)? ActionTodo.NONE : ActionTodo.valueOf(item.getActionTodo())))) {
                                if ( isMkSubFolder( itemList.get(0), item ) ) {
                                    //mkdir user/folderA must be done first before PUT
                                } else if (isTheSameActionAndRemotePath( itemList.get(0), item )==true) {
                                    //  action: PUT, remotePath: /Download；PUT,remotePath: /Download
                                    //  action: GET, localPath: /Download；GET,localPath: /Download
                                    //  PUT and GET choose specific remote folder at the same time
                                } else {
                                    assignTask(item, mThreadPool2, mActiveFutureTaskMap2, mActiveTaskMap2);
                                }
                            }
                            break;
                        }
                        //End of if mActiveTaskMap1.size() == 0

                        for (Integer curHash : mActiveTaskMap1.keySet()) {
                            // Pool 1 is busy, so only pool 2 can be filled, and only while the
                            // running task's action is a transfer or mkdir; the candidate is
                            // checked against the running task's item instead of against the other
                            // waiting item.
                            TransferExTask curPQTask = mActiveTaskMap1.get(curHash);
                            ActionTodo curTask = (curPQTask.getActionTodo() == null)?  ActionTodo.NONE : curPQTask.getActionTodo();
                            if (isTransferAction(curTask) ) {
                                item = itemList.get(1); //the second waiting item is tried first.
                                // If there is no second task, use the first file task directly.
                                if ( item == null ) {
                                    item = itemList.get(0);
                                }
                                if (item != null &&
                                        (isTransferAction((item.getActionTodo() == null)? ActionTodo.NONE : ActionTodo.valueOf(item.getActionTodo())))) {
                                    if ( isMkSubFolder(curPQTask.getFileItem(), item) ) {
                                        //mkdir user/folderA must be done first before PUT
                                    } else if (isTheSameActionAndRemotePath( curPQTask.getFileItem(), item )==true) {
                                        //  action: PUT, remotePath: /Download；PUT,remotePath: /Download
                                        //  action: GET, localPath: /Download；GET,localPath: /Download
                                        //  PUT and GET choose specific remote folder at the same time
                                    } else {
                                        assignTask(item, mThreadPool2, mActiveFutureTaskMap2, mActiveTaskMap2);
                                    }

                                }

                            }
                        }
                        break;
                    }
                case 2:
                    itemList = getFirstWaitingItem();
                    synchronized (mActiveTaskMapLock) {
                        //It is possible that second task is just removed from the TaskMap. In this case, both pools are free again.
                        if ( mActiveTaskMap2.size() == 0 ) {
                            item = itemList.get(0);
                            if ( item != null ) {
                                assignTask(item, mThreadPool1, mActiveFutureTaskMap1, mActiveTaskMap1);
                            }
                            item = itemList.get(1);
                            if (item != null &&
                                    (isTransferAction((item.getActionTodo() == null)? ActionTodo.NONE : ActionTodo.valueOf(item.getActionTodo())))) {
                                if ( isMkSubFolder( itemList.get(0), item ) ) {
                                    //mkdir user/folderA must be done first before PUT
                                } else if (isTheSameActionAndRemotePath( itemList.get(0), item )==true) {
                                    //  action: PUT, remotePath: /Download；PUT,remotePath: /Download
                                    //  action: GET, localPath: /Download；GET,localPath: /Download
                                    //  PUT and GET choose specific remote folder at the same time
                                } else {
                                    assignTask(item, mThreadPool2, mActiveFutureTaskMap2, mActiveTaskMap2);
                                }
                            }
                            break;
                        }
                        //End of if mActiveTaskMap2.size() == 0

                        for (Integer curHash : mActiveTaskMap2.keySet()) {
                            // Mirror of the case above with the pools swapped: pool 2 is busy,
                            // pool 1 is filled, and the first waiting item is tried before the
                            // second.
                            TransferExTask curPQTask = mActiveTaskMap2.get(curHash);
                            ActionTodo curTask = (curPQTask.getActionTodo() == null)?  ActionTodo.NONE : curPQTask.getActionTodo();
                            if (isTransferAction(curTask) ) {
                                item = itemList.get(0); //the first waiting item is tried first.
                                // If there is no first task, use the second file task directly.
                                if ( item == null ) {
                                    item = itemList.get(1);
                                }
                                if ( item != null &&
                                        (isTransferAction((item.getActionTodo() == null)? ActionTodo.NONE : ActionTodo.valueOf(item.getActionTodo())))) {
                                    if (isMkSubFolder( curPQTask.getFileItem(), item ) ) {
                                        //mkdir user/folderA must be done first before PUT
                                    } else if (isTheSameActionAndRemotePath( curPQTask.getFileItem(), item )==true) {
                                        //  action: PUT, remotePath: /Download；PUT,remotePath: /Download
                                        //  action: GET, localPath: /Download；GET,localPath: /Download
                                        //  PUT and GET choose specific remote folder at the same time
                                    } else {
                                        assignTask(item, mThreadPool1, mActiveFutureTaskMap1, mActiveTaskMap1);
                                    }

                                }
                            }
                        }
                        break;
                    }
                case 3:
                    //Do nothing. No assign now.
                    break;
            } //End of switch selectCase

        } else {//End of have item on the list
            if (mTransferredItemMap != null) {
                mTransferredItemMap.clear();
            }
        }
    } //End of manageTransferProcessQueue()

    /**
     * True when either action is MKDIR or MKDIR_AT_LOCAL and the longer target path starts with
     * SyncUtils.getParentFolderDir of the shorter one, which keeps a folder creation and the items
     * inside it from running at the same time. Null items, actions or paths count as NONE or empty
     * strings, and any exception gives false.
     */
    private boolean isMkSubFolder( @Nullable FileItem ftA , @Nullable FileItem ftB )  {
        boolean result = false;
        try {
            ActionTodo act1 = ActionTodo.NONE;
            ActionTodo act2 = ActionTodo.NONE;

            if ( ftA != null && ftA.getActionTodo() != null ) {
                act1 = ActionTodo.valueOf( ftA.getActionTodo() );
            }
            if ( ftB != null && ftB.getActionTodo() != null ) {
                act2 = ActionTodo.valueOf( ftB.getActionTodo() );
            }
            if ( isMkDirAction( act1 ) || isMkDirAction( act2 ) ) {
                String targetPath1 = "";
                String targetPath2 = "";

                if ( ftA != null && ftA.getTargetPath() != null ) {
                    targetPath1 = ftA.getTargetPath();
                }
                if ( ftB != null && ftB.getTargetPath() != null ) {
                    targetPath2 = ftB.getTargetPath();
                }
                // With equal lengths the else branch runs and the parent of the second path is
                // taken.
                if ( targetPath1.length() < targetPath2.length() ) {
                    String parentPath2 = SyncUtils.getParentFolderDir( targetPath1 );
                    result = targetPath2.startsWith( parentPath2 );
                } else {
                    String parentPath1 = SyncUtils.getParentFolderDir( targetPath2 );
                    result = targetPath1.startsWith( parentPath1 );
                }

                DebugLog.log("210222 - result:" + result + ",targetPath1:" + targetPath1 + ", targetPath2:" + targetPath2 + ", act1:" + act1 + ", acr2:" + act2);
            }

        } catch( Exception e ) {
            e.printStackTrace();
            return false;
        }


        return result;
    }

    /**
     * Mkdir actions count as transfers, so a mkdir can run in one pool while a file transfers in
     * the other; any other action, including NONE for a missing action text, is never paired with
     * a second task.
     */
    private static boolean isTransferAction( ActionTodo action ) {
        return (action == ActionTodo.UPLOAD || action == ActionTodo.DOWNLOAD ||
                action == ActionTodo.MKDIR || action == ActionTodo.MKDIR_AT_LOCAL
        );
    }

    private static boolean isMkDirAction( ActionTodo action ) {
        return (action == ActionTodo.MKDIR || action == ActionTodo.MKDIR_AT_LOCAL
        );
    }

    /**
     * Compares action text and remote path exactly. A missing item or action gives false, and an
     * exception while comparing is logged and also gives false.
     */
    private static boolean isTheSameActionAndRemotePath( FileItem ftA , FileItem ftB ) {
        boolean result = false;
        if ( ftA == null || ftB == null  || ftA.getActionTodo() == null || ftB.getActionTodo() == null ) {
            return result;
        }
        try {
            if ( ftA.getActionTodo().equals(ftB.getActionTodo()) && ftA.getRemotePath().equals( ftB.getRemotePath()) ) {
                result = true;
            }
        }catch (Exception e) {
            DebugLog.log(e);
        }
        return  result;
    }

    /**
     * Submits the item's existing TransferExTask; nothing is created here, so an item whose hash
     * has no task is skipped without notice. The task and its Future go into the map pair given
     * with the pool, which is how the selection cases and isTaskExecuting learn that the pool is
     * busy.
     */
    private void assignTask( @NonNull FileItem fItem, @NonNull ThreadPoolExecutor threadPool1,
                             @NonNull ConcurrentHashMap<TransferExTask, Future<TaskResult>> taskFutureList,
                             @NonNull ConcurrentHashMap<Integer, TransferExTask> taskMapList) {
        // Network state is read first; the syncing notification is shown only when the network is
        // up and the task is folder sync or offline browse.
        boolean networkState = QCL_NetworkCheck.isAvailable();
        if ( fItem == null || threadPool1 == null  || taskFutureList == null   || taskMapList == null   ) {
            return;
        }

        int code = 0;
        TransferExTask exTask = null;
        synchronized (mMultiPartDataLock) {
            code = SystemConfig.getNasFileHashCode(fItem);
            exTask = mFileItemToTaskMap.get(code);
        }
        if (exTask != null) {
            if (mOnStatusListenerList != null) {
                mOnStatusListenerList.onItemStart(mType, fItem);
            }
            NotificationMgr.getInstance().closeTransferNotification(mContext, 5664785);
            if (networkState == true && (exTask.getSyncType() == TransferTaskParam.SyncType.OFFLINE_BROWSE || exTask.getSyncType() == TransferTaskParam.SyncType.FOLDER_SYNC)) {
                NotificationMgr.getInstance().showTransferNotification(mContext, 5664784, null, mContext.getString(R.string.str_syncing), android.R.drawable.ic_popup_sync, false);
            }
            // The Future is stored before the task entry; removeActiveTask and
            // removeActiveFutureTask need both to stop this run later.
            taskFutureList.put(exTask, threadPool1.submit(exTask));
            taskMapList.put(code, exTask);
            // Re-attached here because update and the removal paths set the listener to null when
            // a task leaves a pool.
            exTask.setOnTaskListener(mTaskListener);
        }
    }

    private void setDelayNotifyTaskChange(long delay) {
        if (mHandler != null) {
            // Replaces any pending delayed wake-up and schedules a new one only while the network
            // is available.
            mHandler.removeCallbacks(NotifyManageThreadRunnable);
            if (QCL_NetworkCheck.isAvailable()) {
                mHandler.postDelayed(NotifyManageThreadRunnable, delay);
            }
        }
    }

    public SummaryInfo getTransferProcessStatusInfo() {
        // The rate reported is the average speed of the first task in pool 1 with a positive
        // speed; pool 2 is not consulted here, unlike getTransferRate, and the value overwrites
        // mTransferRate.
        mTransferRate = 0;
        if (mActiveTaskMap1.size() > 0) {
            for (Map.Entry<Integer, TransferExTask> entry : mActiveTaskMap1.entrySet()) {
                TransferExTask tmpItem = entry.getValue();
                if (tmpItem != null &&
                        tmpItem.getAverageSpeed() > 0) {
                    mTransferRate = tmpItem.getAverageSpeed();
                    break;
                }
            }
        }
        // Counters come from their last update in notificationInfo or update; nothing is recounted
        // here.
        return new SummaryInfo(mContext, Integer.toString(mTotal), Integer.toString(mCompleted), Integer.toString(mFailed), Integer.toString(mIncomplete), Float.toString(mTransferRate));
    }

    /**
     * Walks the list in sorted order and returns exactly two slots, padded with null, holding the
     * first two items that have a task, a non-empty insert time and no entry in either active map.
     */
    private List<FileItem> getFirstWaitingItem() {

        if (mTransferProcessList != null && mTransferProcessList.size() > 0) {
            ArrayList<FileItem> waitingItemList = new ArrayList();
            int id = 0;
            FileItem curitem = null;
            Iterator iterator = mTransferProcessList.listIterator();
            while(iterator.hasNext()){
                curitem = (FileItem) iterator.next();
                id = SystemConfig.getNasFileHashCode(curitem);
                TransferExTask pqTask = mFileItemToTaskMap.get(id);
                if (pqTask != null) {
                    int status = curitem.getTransferStatus();
                    pqTask.setTransferedFileLengthInBytes(pqTask.getTransferedFileLengthInBytes());
                    // Items without an insert time are logged and skipped, so they are never run.
                    if (curitem.getInsertTime() == null || curitem.getInsertTime().isEmpty()) {
                        DebugLog.log("@getFirstWaitingItem, insert time is empty!!, targetPath:" + curitem.getTargetPath());
                        continue;
                    }
                    synchronized (mActiveTaskMapLock) {
                            if (mActiveTaskMap1.get(id) != null || mActiveTaskMap2.get(id) != null) {
                                //This item is in running.
                                continue;
                            }

                    }
                    //This item is waiting.
                    waitingItemList.add(curitem);
                    // A status 2 item still takes a slot in the returned list this time, but it is
                    // removed from the list and maps at once, so later passes do not pick it
                    // again.
                    if (status == 2) {
                    	//remove curitem immediately because it wont run
                        removeTransferProcessItem(curitem);
                    }
                } else { // No such task. Remove the related entry on mFileItemToTaskMap.
                    mFileItemToTaskMap.remove(id);
                }
                // Stops after two items, one per pool.
                if ( waitingItemList.size() > 1 ) {
                    break;
                }
            }
            if (waitingItemList.size()  == 2 ) {
                return Arrays.asList(waitingItemList.get(0), waitingItemList.get(1));
            } else if ( waitingItemList.size()  == 1 ) {
                return Arrays.asList(waitingItemList.get(0), null);
            }
        }
        // An empty list or no eligible item gives two nulls rather than an empty list, so callers
        // can read index 0 and 1 without a size check.
        return  Arrays.asList(null, null);
    }

    /**
     * Entry point for queuing one transfer. Folder-sync items are rejected while folder sync is
     * off and offline-browse items while offline files are being cancelled; the overwrite rule is
     * resolved and addItem does the queuing. With updateDatabase set, folder-sync and
     * offline-browse items are also recorded with their local timestamp.
     */
    public synchronized FolderSyncManager.SubmitTaskResult addProcessItem(TransferTaskParam param, boolean updateDatabase,
                                                                          QCL_FileTransferPolicy.OverWriteRule rule) {
        FolderSyncManager.SubmitTaskResult result = FolderSyncManager.SubmitTaskResult.SUBMIT_NONE;
        FileItem fileItem = param.item;
        QCL_Server server = param.server;
        ActionTodo action = param.actionTodo;
        SyncFileManager syncFileManager = SyncFileManager.getInstance(mContext);
        if (param.syncType == TransferTaskParam.SyncType.FOLDER_SYNC && !syncFileManager.isEnableFolderSync()) {
            return FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_DROP_LOG;
        }
        if (param.syncType == TransferTaskParam.SyncType.OFFLINE_BROWSE && syncFileManager.isDoingCancelOfflineFiles()) {
            return FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_DROP_LOG;
        }
        // Network policy for the task: 1 when the wifi_only preference is true, 0 otherwise.
        int wifiOnly = mContext.getSharedPreferences("qsync_preferences", 0).getBoolean("wifi_only", false) ? 1 : 0;
        if (rule == QCL_FileTransferPolicy.OverWriteRule.OVERWRITE_RULE_USE_PREFERENCE) {
            int ruleIndex = mContext.getSharedPreferences("qsync_preferences", 0).getInt("upload_rule", 0);
            // upload_rule stores an OverWriteRule ordinal; a stored index outside values() throws
            // ArrayIndexOutOfBoundsException.
            rule = QCL_FileTransferPolicy.OverWriteRule.values()[ruleIndex];
        }
        fileItem.setActionTodo(String.valueOf(action));
        result = addItem(param, wifiOnly, rule);
        if (updateDatabase && (param.syncType == TransferTaskParam.SyncType.FOLDER_SYNC
                || param.syncType == TransferTaskParam.SyncType.OFFLINE_BROWSE)) {
            // Destination folder and name are joined with no separator added.
            File localFile = new File(fileItem.getDownloadDestPath() + fileItem.getName());
            // offline browse folders are not recorded
            if (param.syncType != TransferTaskParam.SyncType.FOLDER_SYNC
                    && (param.syncType != TransferTaskParam.SyncType.OFFLINE_BROWSE || localFile.isDirectory())) {
                return result;
            }
            // Database rows are written whatever result addItem returned.
            writeFileInfoIntoDB(server, fileItem, false, wifiOnly, rule.ordinal(), param.syncType);
            // lastModified stays null when the local file does not exist.
            String lastModified = localFile.exists() ? String.valueOf(localFile.lastModified()) : null;
            SyncProcessHelper.getInstance(mContext)
                    .updateTableTimeAndSize(mContext, false, mDatabaseType, server, fileItem, lastModified, param.syncType, mType);
            if (param.syncType == TransferTaskParam.SyncType.OFFLINE_BROWSE) {
                int hashCode = SystemConfig.getNasFileHashCode(fileItem);
                // The queued offline-browse item leaves the pre-download set under the same hash
                // that keys the task map.
                SyncFileManager.getInstance(mContext).removePreDownloadItem(hashCode);
            }
        }
        return result;
    }

    /**
     * Builds and queues a TransferExTask unless a task with the same hash exists. Returns
     * SUBMIT_OK when queued, SUBMIT_ERR_KEEP_LOG for a duplicate, and SUBMIT_ERR_DROP_LOG for a
     * missing server, item or server unique ID; all paths except the empty-unique-ID return wake
     * the manage thread before returning.
     */
    private synchronized FolderSyncManager.SubmitTaskResult addItem(TransferTaskParam taskParam, int networkPolicy, QCL_FileTransferPolicy.OverWriteRule overWriteRule) {
        FolderSyncManager.SubmitTaskResult result = FolderSyncManager.SubmitTaskResult.SUBMIT_NONE;
        boolean itemAdded = false;
        QCL_Server server = taskParam.server;
        FileItem fileItem = taskParam.item;
        String flagAddAt = taskParam.flagAddAt;
        String targetPath = taskParam.targetPath;
        TransferStatusDefineValue.ActionTodo actionTodo = taskParam.actionTodo;
        boolean showInTransferState = taskParam.showInTransferState;
        boolean force3G = taskParam.isForce3G;
        if ((server != null) && (fileItem != null)) {
            DebugLog.log("++++++++");
            if (server == null || server.getUniqueID().equals("")) {
                DebugLog.log("addItem, serverUniqueId is empty, item add from:" + flagAddAt + ", server:" + server);
                return FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_DROP_LOG;
            }
            fileItem.setServerUniqueId(server.getUniqueID());
            fileItem.setTargetPath(targetPath);
            // did holds the sync type ordinal as text; the comparator sorts on it and later code
            // turns it back with SyncType.values()[...].
            fileItem.setDid(String.valueOf(taskParam.syncType.ordinal()));
            fileItem.setQsyncLogId(taskParam.qsyncLogId);

            // fill in whichever of original path and path is missing from the other
            if (fileItem.getOriginalPath() == null || fileItem.getOriginalPath().equals("")) {
                fileItem.setOriginalPath(fileItem.getPath());
            } else {
                if (fileItem.getPath() == null || fileItem.getPath().equals("")) {
                    fileItem.setPath(fileItem.getOriginalPath());
                }
            }

            if (!hasTask(fileItem)) {
                // Insert time is set only for new items and is the comparator's second key, so
                // items with the same did run in arrival order.
                fileItem.setInsertTime(QCL_HelperUtil.getUTCDateTimeNow());
                TransferExTask task = new TransferExTask(mType);
                task.setTransferProcess(this);
                task.setServer(server);
                task.setFileItem(fileItem);
                task.setContext(mContext);
                task.setNetworkPolicy(networkPolicy);
                task.setOverwritePolicy(overWriteRule.ordinal());
                task.addObserver(mObserver);
                task.setActionTodo(actionTodo);
                task.setFlagAddAt(flagAddAt);
                task.setOnTaskListener(mTaskListener);
                task.setTransferTaskListener(taskParam.transferTaskListener);
                task.setQsyncLogId(taskParam.qsyncLogId);
                task.setSyncType(taskParam.syncType);
                task.setCopyMoveToFolderSyncFolder(taskParam.copyMoveToFolderSyncFolder);
                task.setForce3GTransfer(force3G);
                task.setTransferProcessCallback(mTransferProcessCallback);
                task.setSmartDeleteItem(taskParam.isSmartDeleteItem);
                task.setSmartDeleteRestoreItem(taskParam.isSmartDeleteRestoreItem);

                // The task entry is written before the item joins the list, because readers of the
                // list skip items whose hash has no task.
                int hashCode = SystemConfig.getNasFileHashCode(fileItem);
                mFileItemToTaskMap.put(hashCode, task);
                // addInOrder keeps the list sorted by mTransferTaskComparator, and
                // getFirstWaitingItem depends on that order to pick items.
                CollectionsUtil.addInOrder(mTransferProcessList, fileItem, mTransferTaskComparator);
                mTransferProcessLogIdMap.put(taskParam.qsyncLogId, fileItem);

                // Cancels the pending mShowCompleteNotification, which update schedules when the
                // queue empties, so it cannot fire after new work has arrived; the multipart and
                // incomplete-task runnables are dropped the same way.
                onAddNewProcessTask();

                // mTransferringTotal grows once per hash until mTransferredItemMap is cleared.
                if (!mTransferredItemMap.containsKey(hashCode)) {
                    mTransferredItemMap.put(hashCode, true);
                    mTransferringTotal++;
                }

                itemAdded = true;
                DebugLog.log("[SYNC] - addItem, add from:" + flagAddAt + ", path:" + fileItem.getTargetPath() + fileItem.getName());

                
                mRetryThresholdIndex = 0;
                DebugLog.log("--------");
                // an offline browse transfer resets the running non offline browse tasks
                if (taskParam.actionTodo == TransferStatusDefineValue.ActionTodo.UPLOAD || taskParam.actionTodo == TransferStatusDefineValue.ActionTodo.DOWNLOAD) {
                    // Only the first value of each active map is examined.
                    Object[] runningTasks1 = mActiveTaskMap1.values().toArray();
                    Object[] runningTasks2 = mActiveTaskMap2.values().toArray();
                    TransferExTask runningTask1 = null;
                    TransferExTask runningTask2 = null;
                    if (runningTasks1.length > 0) {
                        runningTask1 = (TransferExTask) runningTasks1[0];
                    }

                    if (runningTask1 != null && runningTask1.getSyncType() != TransferTaskParam.SyncType.OFFLINE_BROWSE && taskParam.syncType == TransferTaskParam.SyncType.OFFLINE_BROWSE) {
                        runningTask1.reset();
                    }

                    if (runningTasks2.length > 0) {
                        runningTask2 = (TransferExTask) runningTasks2[0];
                    }

                    if (runningTask2 != null && runningTask2.getSyncType() != TransferTaskParam.SyncType.OFFLINE_BROWSE && taskParam.syncType == TransferTaskParam.SyncType.OFFLINE_BROWSE) {
                        runningTask2.reset();
                    }
                }
                
                // With showInTransferState set, the previous status is stored and the new status
                // written to the transfer database under the item's log id.
                if (showInTransferState) {
                    QsyncTransferDatabaseManager.getInstance().storePreviousTransferStatusInfo(server.getUniqueID(), server.getNASUid(), server.getNasUserId(), fileItem.getTargetPath(), fileItem.getName());
                    TransferManager.getInstance().updateTransferStatusToDb(fileItem, taskParam.qsyncLogId, server, mType, taskParam.syncType);
                }
                result = FolderSyncManager.SubmitTaskResult.SUBMIT_OK;
            } else {
                // duplicate task, the log is kept
                result = FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_KEEP_LOG;
                DebugLog.log("[SYNC] - addItem(already exist), add from:" + flagAddAt + ", path:" + fileItem.getTargetPath() + fileItem.getName());

                // A duplicate submission also stops all qsync log processing through
                // FolderSyncManager.
                FolderSyncManager.getInstance(mContext).stopAllProcessQsyncLog();
            }
        } else {
            result = FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_DROP_LOG;
        }

        if (itemAdded) {
            showNotification();
        }

        // Woken even for a rejected or duplicate item.
        notifyTaskManagerThread();
        return result;
    }

    /**
     * mHandler must already exist, so items can only be added after onInit.
     */
    private void onAddNewProcessTask() {
        mHandler.removeCallbacks(mExecuteMultiPartUpload);
        mHandler.removeCallbacks(mExecuteIncompleteTask);
        mHandler.removeCallbacks(mShowCompleteNotification);
    }

    /**
     * Removes one queued item with everything attached: list and log-id entries, its task, its
     * active slot and Future, and with bDeleteTempdownloadFile its database record. Listeners then
     * see the item at status 0, and the transferring count drops by one but never below 0.
     */
    protected synchronized void removeProcessItem(FileItem fileItem, boolean bDeleteTempdownloadFile) {
        if (mDatabaseType == 4 && TransferTaskParam.SyncType.OFFLINE_BROWSE.ordinal() == 0) {
            String pDownloadTempPath = SyncUtils.getDownloadTempPath(fileItem.getDownloadDestPath(), fileItem.getName());
            QCL_File downloadTempFile = new QCL_File(mContext, pDownloadTempPath);
            if (downloadTempFile.exists()) {
                try {
                    FileUtils.forceDelete(downloadTempFile);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        int index = SystemConfig.findFileItemInList(mTransferProcessList, fileItem);
        // Returns without change when the item is not in the list.
        if ((index < 0) || (index >= mTransferProcessList.size()) || fileItem == null) return;
        FileItem item = mTransferProcessList.remove(index);
        // The log id comes from the caller's item, while the hash below comes from the list
        // element that was removed.
        mTransferProcessLogIdMap.remove(Long.valueOf(fileItem.getQsyncLogId()));

        TransferExTask task;
        DebugLog.log("mFileItemToTaskMap.remove(fileItem): " + item.getName());

        int code = SystemConfig.getNasFileHashCode(item);
        task = mFileItemToTaskMap.remove(code);
        if (task != null && bDeleteTempdownloadFile) {
            deleteFileInfoFromDB(task.getServer(), item);
        }
        DebugLog.log("fileItem: " + item.getName());

        task = removeActiveTask(code);
        if (task != null) {
            TransferTaskParam.SyncType syncType = task.getSyncType();
            long logId = task.getQsyncLogId();
            // An offline-browse task also has its qsync log row deleted.
            if (syncType == TransferTaskParam.SyncType.OFFLINE_BROWSE) {
                QsyncLogDatabaseManager.getInstance().deleteQsyncLog(logId);
            }
            // The task is cancelled before its Future is cancelled with interruption.
            task.cancel();
            removeActiveFutureTask(task);
        } else {
            DebugLog.log("shall not happen, no task found in mActiveTaskMap1!");
        }

        IOnListItemListener callback = SyncFileManager.getInstance(mContext).getOnNasFileListItemListener();
        if (callback != null) {
            fileItem.setTransferStatus(0);
            callback.onListSubThumbnailChanged(fileItem);
        }

        mTransferringTotal--;
        if (mTransferringTotal < 0) {
            mTransferringTotal = 0;
        }
        showNotification();
    }

    /**
     * Tries pool 1's map first and pool 2's only if the hash was absent there, all under the map
     * lock; returns the removed task or null.
     */
    private TransferExTask removeActiveTask(int hashcode) {
        TransferExTask task;
        synchronized (mActiveTaskMapLock) {
            task = mActiveTaskMap1.remove(hashcode);
            if (task != null) {
                return task;
            }
            task = mActiveTaskMap2.remove(hashcode);
        }

        return task;
    }

    /**
     * Cancels with interruption the Future recorded for the task, checking pool 1's map before
     * pool 2's, and returns it, or null when neither map has one.
     */
    private Future<TaskResult> removeActiveFutureTask(TransferExTask task) {
        Future<TaskResult> futureTask = mActiveFutureTaskMap1.remove(task);
        if (futureTask != null) {
            if (futureTask != null) {
                futureTask.cancel(true);
            }

            return futureTask;
        }

        futureTask = mActiveFutureTaskMap2.remove(task);
        if (futureTask != null) {
            futureTask.cancel(true);
        }

        return futureTask;
    }

    /**
     * Matches items by the unique ID of each task's server, collects them first, removes each
     * through removeProcessItem, then refreshes the counters and tells the process listener.
     */
    private synchronized void removeAllServerItems(QCL_Server server, boolean bDeleteTempdownloadFile) {
        sendMessageEvent(2, server);
        ArrayList<FileItem> itemToRemoveList = new ArrayList<FileItem>();
        Iterator<FileItem> iterator = mTransferProcessList.listIterator();
        while (iterator.hasNext()) {
            FileItem item = iterator.next();
            int code = SystemConfig.getNasFileHashCode(item);
            TransferExTask task = mFileItemToTaskMap.get(code);

            if (task != null) {
                DebugLog.log("task.getServer().getUniqueID(): " + task.getServer().getUniqueID());
                DebugLog.log("server.getUniqueID(): " + server.getUniqueID());
                if (task.getServer().getUniqueID().equals(server.getUniqueID())) {
                    itemToRemoveList.add(item);
                }
            }
        }

        for (FileItem item : itemToRemoveList) {
            removeProcessItem(item, bDeleteTempdownloadFile);
        }
        notificationInfo();

        if (mItemProcessListener != null) {
            mItemProcessListener.onProcessingComplete();
        }
    }

    /**
     * Same flow as removeAllServerItems but matches on NAS uid and NAS user id, so tasks of that
     * user reached through different server entries are removed as well.
     */
    private synchronized void removeCurrentNasUserAllItems(QCL_Server server, boolean bDeleteTempdownloadFile) {
        sendMessageEvent(2, server);
        ArrayList<FileItem> itemToRemoveList = new ArrayList<FileItem>();
        Iterator<FileItem> iterator = mTransferProcessList.listIterator();
        while (iterator.hasNext()) {
            FileItem item = iterator.next();
            int code = SystemConfig.getNasFileHashCode(item);
            TransferExTask task = mFileItemToTaskMap.get(code);

            if (task != null) {
                DebugLog.log("removeCurrentNasUserAllItemstask Nas Uid: " + task.getServer().getNASUid());
                DebugLog.log("removeCurrentNasUserAllItemsserver Nas Uid: " + server.getNASUid());
                if (task.getServer().getNASUid().equals(server.getNASUid())) {

                    DebugLog.log("removeCurrentNasUserAllItemstask Nas User id: " + task.getServer().getNasUserId());
                    DebugLog.log("removeCurrentNasUserAllItemsserver Nas User id: " + server.getNasUserId());
                    if (task.getServer().getNasUserId().equals(server.getNasUserId())) {
                        itemToRemoveList.add(item);
                    }
                }
            }
        }

        for (FileItem item : itemToRemoveList) {
            removeProcessItem(item, bDeleteTempdownloadFile);
        }
        notificationInfo();

        if (mItemProcessListener != null) {
            mItemProcessListener.onProcessingComplete();
        }
    }

    /**
     * Cancels every active task in both pools, deletes its temporary download file and cancels its
     * Future, then clears all lists and maps. If any cancelled task was offline browse, all
     * offline-browse log rows are deleted.
     */
    private synchronized void removeAllItems() {
        sendMessageEvent(2, null);
        boolean offlineBrowseExist = false;
        Iterator<TransferExTask> currentActiveTaskList1 = mActiveTaskMap1.values().iterator();
        while (currentActiveTaskList1.hasNext()) {
            TransferExTask task = currentActiveTaskList1.next();
            if (task != null) {
                if (task.getSyncType() == TransferTaskParam.SyncType.OFFLINE_BROWSE) {
                    offlineBrowseExist = true;
                }
                task.cancel();
                task.removeTempDownloadFile();
            }
            removeActiveFutureTask(task);
        }

        Iterator<TransferExTask> currentActiveTaskList2 = mActiveTaskMap2.values().iterator();
        while (currentActiveTaskList2.hasNext()) {
            TransferExTask task = currentActiveTaskList2.next();

            if (task != null) {
                if (task.getSyncType() == TransferTaskParam.SyncType.OFFLINE_BROWSE) {
                    offlineBrowseExist = true;
                }
                task.cancel();
                task.removeTempDownloadFile();
            }
            removeActiveFutureTask(task);
        }

        if (offlineBrowseExist) {
            QsyncLogDatabaseManager.getInstance().deleteAllOfflineBrowse();
        }
        // Listeners are detached before the active maps are cleared, because resetTaskListener
        // walks those maps.
        resetTaskListener();
        mActiveTaskMap1.clear();
        mActiveTaskMap2.clear();
        mActiveFutureTaskMap1.clear();
        mActiveFutureTaskMap2.clear();
        mTransferProcessList.clear();
        mTransferProcessLogIdMap.clear();
        mFileItemToTaskMap.clear();
        notificationInfo();

        if (mItemProcessListener != null) {
            mItemProcessListener.onProcessingComplete();
        }
    }

    public synchronized void removeAllFolderSyncItems(String pServerUniqueId) {
        // removeAll true makes the empty target path irrelevant, so every item of the server
        // matches.
        removeFolderSyncItems(pServerUniqueId, true, "");
    }

    /**
     * Removes the server's items whose target path starts with pTargetPath, or all of them when
     * removeAll is true, and cancels their running tasks. Each item has its own try, so a failing
     * item is logged and the loop continues.
     */
    public synchronized void removeFolderSyncItems(String pServerUniqueId, boolean removeAll, String pTargetPath) {
        Iterator<FileItem> iterator = mTransferProcessList.listIterator();
        FileItem item;
        while (iterator.hasNext()) {
            try {
                item = iterator.next();

                int code = SystemConfig.getNasFileHashCode(item);
                TransferExTask task = mFileItemToTaskMap.get(code);

                // A plain text prefix test: /a/b also matches /a/bc.
                boolean transferInTargetFolder = removeAll ? true : item.getTargetPath().startsWith(pTargetPath);
                if (task != null && transferInTargetFolder && item.getServerUniqueId().equals(pServerUniqueId)) {
                    // Unlike removeProcessItem, no database record is touched and
                    // mTransferringTotal stays as it is.
                    removeTransferProcessItem(item);
                    task = removeActiveTask(code);
                    if (task != null) {
                        task.cancel();
                        removeActiveFutureTask(task);
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    /**
     * Drops the item from the list, the log-id map, the task map and the counted-hash map, without
     * cancelling anything that is running.
     */
    private void removeTransferProcessItem(FileItem pItem) {
        if (pItem == null) {
            return;
        }
        mTransferProcessList.remove(pItem);
        mTransferProcessLogIdMap.remove(Long.valueOf(pItem.getQsyncLogId()));
        int code = SystemConfig.getNasFileHashCode(pItem);
        mFileItemToTaskMap.remove(code);
        mTransferredItemMap.remove(code);
    }

    public TransferExTask getTask(FileItem fileItem) {
        if (mFileItemToTaskMap != null) {
            int code = SystemConfig.getNasFileHashCode(fileItem);
            return mFileItemToTaskMap.get(code);
        }

        return null;
    }

    /**
     * Restarts one item. If it is still queued, its task is retried with network policy 0 and
     * setForce3GTransfer(true). Otherwise the item is reloaded from the transfer database, by its
     * id when it has one or from the manual retry list, and queued again through addProcessItem.
     */
    public synchronized void startItem(FileItem fileItem, boolean forceTran3GTask) {
        int index = SystemConfig.findFileItemInList(mTransferProcessList, fileItem);
        TransferStatusDefineValue.ActionTodo actionTodo = TransferStatusDefineValue.ActionTodo.UPLOAD;
        FileItem item;
        QCL_FileTransferPolicy.OverWriteRule overwriteRule = QCL_FileTransferPolicy.OverWriteRule.OVERWRITE_RULE_USE_PREFERENCE;
        TransferTaskParam.SyncType syncType = TransferTaskParam.SyncType.NOT_SYNC;
        boolean bDuplicate3G = forceTran3GTask;
        if ((index >= 0) && (index < mTransferProcessList.size())) {
            item = mTransferProcessList.get(index);
            if (item != null) {
                int code = SystemConfig.getNasFileHashCode(item);
                TransferExTask task = mFileItemToTaskMap.get(code);
                if (task != null) {
                    task.setNetworkPolicy(0);
                    task.setForce3GTransfer(true);
                    task.retry();
                    notifyTaskManagerThread();
                }
            }
        } else {
            QCL_Server server = new QBW_ServerController(mContext).getServer(fileItem.getServerUniqueId());
            if (fileItem != null && fileItem.getItemId() != -1) {
                item = TransferManager.getInstance().getTransferStatusItemByDbId(fileItem.getItemId());
            } else {
                ArrayList<FileItem> fileItemList = TransferManager.getInstance().getDBTransferManualRetryList(server, mType);

                if (fileItemList == null || fileItemList.size() == 0)
                    return;

                // keep only the items of list type 0
                int i = 0;
                // Items of other list types are nulled in place and stripped afterwards, because
                // removing from the list inside the for-each loop would throw
                // ConcurrentModificationException.
                for (FileItem temp_item : fileItemList) {
                    if (temp_item.getListType() != 0) {
                        fileItemList.set(i, null);
                    }
                    i++;
                }
                SyncUtils.removeNullFromList(fileItemList);

                index = SystemConfig.findFileItemInList(fileItemList, fileItem);
                if ((index >= 0) && (index < fileItemList.size())) {
                    item = fileItemList.get(index);
                } else {
                    item = null;
                }
            }

            if (item != null) {
                actionTodo = TransferStatusDefineValue.ActionTodo.valueOf(item.getActionTodo());

                // A status 6 item restarts with OVERWRITE; otherwise the rule stays USE_PREFERENCE
                // unless a registered task supplies one below.
                if (item.getTransferStatus() == 6) {
                    overwriteRule = QCL_FileTransferPolicy.OverWriteRule.OVERWRITE_RULE_OVERWRITE;
                }
                item.setTransferStatus(0);

                int code = SystemConfig.getNasFileHashCode(item);

                // With a task for this hash, its force flag is kept and its stored overwrite
                // ordinal becomes the rule. Example: a task holding the OVERWRITE ordinal keeps
                // OVERWRITE; any other ordinal is mapped back through OverWriteRule.values().
                TransferExTask task = mFileItemToTaskMap.get(code);
                if (task != null) {
                    bDuplicate3G = (forceTran3GTask || task.isForce3GTransfer()) ? true : false;
                    int iOverWriteRule = task.getOverwritePolicy();
                    if (bDuplicate3G && iOverWriteRule == QCL_FileTransferPolicy.OverWriteRule.OVERWRITE_RULE_OVERWRITE.ordinal()) {
                        overwriteRule = QCL_FileTransferPolicy.OverWriteRule.OVERWRITE_RULE_OVERWRITE;
                    } else {
                        QCL_FileTransferPolicy.OverWriteRule eOLRule[] = QCL_FileTransferPolicy.OverWriteRule.values();
                        overwriteRule = eOLRule[iOverWriteRule];
                    }
                }
                TransferTaskParam.SyncType eST[] = TransferTaskParam.SyncType.values();
                syncType = eST[Integer.valueOf(item.getDid())];

                long qsyncLogId = item.getQsyncLogId();
                FolderSyncManager pFolderSyncManager = FolderSyncManager.getInstance(mContext);
                TransferTaskParam.TransferTaskListener transferTaskListener = pFolderSyncManager.getTransferTaskListener();
                TransferTaskParam param = null;
                // Sync types keep the item's sync type and write to the database; any other type
                // queues as NOT_SYNC without database writes.
                if (mType == TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD || mType == TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD) {
                    param = new TransferTaskParam("startItem", actionTodo, server, item, item.getTargetPath(), syncType, qsyncLogId, transferTaskListener);
                    param.setForce3G(bDuplicate3G);
                    addProcessItem(param, true, overwriteRule);
                } else {
                    param = new TransferTaskParam("startItem", actionTodo, server, item, item.getTargetPath(), TransferTaskParam.SyncType.NOT_SYNC, qsyncLogId, transferTaskListener);
                    param.setForce3G(bDuplicate3G);
                    addProcessItem(param, false, overwriteRule);
                }
            }
        }
        notificationInfo();
        notifyTaskManagerThread();
    }

    /**
     * The size is read once, so if the list shrinks meanwhile get throws, the catch ends the loop,
     * and the remaining items are not asked.
     */
    public synchronized void updateTransferringStatusNow() {
        try {
            int processCount = mTransferProcessList.size();
            for (int processCountIndex = 0; processCountIndex < processCount; processCountIndex++) {
                FileItem fileItem = mTransferProcessList.get(processCountIndex);
                int hashCode = SystemConfig.getNasFileHashCode(fileItem);
                TransferExTask currentTask = mFileItemToTaskMap.get(hashCode);
                if (currentTask != null) {
                    currentTask.updateTransferringStatusNow();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Posted to the status handler once onInit has created it; before that it runs inline on the
     * caller's thread. The other bulk requests below follow the same rule.
     */
    public synchronized void updateAllIncompleteTaskOverwritePolicy(){
        if(mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(STATUS_PROCESS_ALL_INCOMPLETED_TASKS_OVERWRITE_POLICY);
        }else {
            changeAllIncompleteTaskPolicy();
        }
    }

    /**
     * Applies the download_rule preference to the task of every unfinished item (not status 2 or
     * 6): value 1 selects skip-existing, any other value overwrite, and each change is written to
     * the database.
     */
    private void changeAllIncompleteTaskPolicy() {
        if (mPreviousActionCompleted) {
            DebugLog.log("changeAllIncompleteTaskPolicy()");
            mPreviousActionCompleted = false;

            SharedPreferences prefs = mContext.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
            int downloadRule = prefs.getInt("download_rule", 0);
            int newPolicy = QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE;
            if(downloadRule == 1){
                newPolicy = QCL_FileTransferPolicy.OVERWRITE_RULE_SKIP_EXISTING;
            }
            if (mTransferProcessList != null && mTransferProcessList.size() > 0) {
                for (Iterator li = mTransferProcessList.listIterator(); li.hasNext();) {
                    FileItem fileItem = (FileItem) li.next();
                    int hashCode = SystemConfig.getNasFileHashCode(fileItem);
                    int transferStatus = fileItem.getTransferStatus();
                    if(transferStatus != 2 &&
                            transferStatus != 6
                            ){
                        // item not finished yet
                        TransferExTask transferTask = mFileItemToTaskMap.get(hashCode);
                        if (transferTask != null) {
                            transferTask.setOverwritePolicy(newPolicy);
                            writeFileInfoIntoDB(transferTask.getServer(), fileItem, false, transferTask.getNetworkPolicy(), transferTask.getOverwritePolicy(), transferTask.getSyncType());
                        }
                    }
                }
            }
            notificationInfo();
            mPreviousActionCompleted = true;
        }
    }

    /**
     * Points every unfinished item at a new download folder: its running task is cancelled, the
     * task's progress and speed are zeroed and the record rewritten. With isResume, statuses
     * return to 0 and the first item that was at status 4 restarts through startItem, using the
     * force flag of the last task seen; with none at 4 the manage thread is simply woken.
     */
    public synchronized void changeAllIncompleteTaskDownloadPath(String downloadPath, boolean isResume) {
        DebugLog.log("changeAllIncompleteTaskDownloadPath()");

        List<FileItem> startItem = new ArrayList<>();
        boolean is3GMode = false;
        if (mTransferProcessList != null && mTransferProcessList.size() > 0) {
            for (Iterator li = mTransferProcessList.listIterator(); li.hasNext();) {
                FileItem fileItem = (FileItem) li.next();
                int transferStatus = fileItem.getTransferStatus();
                if(transferStatus != 2 &&
                        transferStatus != 6){// item not finished yet
                    String sourceFileNameList[] = fileItem.getDownloadDestPath().split("/");
                    String fileName = "";
                    if (sourceFileNameList != null && sourceFileNameList.length > 0) {
                        fileName = sourceFileNameList[sourceFileNameList.length - 1];
                    }
                    if(transferStatus == 4)
                        startItem.add(fileItem);

                    if (isResume) {
                        fileItem.setTransferStatus(0);
                    }
                    int hashCode = SystemConfig.getNasFileHashCode(fileItem);
                    TransferExTask task = removeActiveTask(hashCode);
                    if (task != null) {
                        task.cancel();
                        removeActiveFutureTask(task);
                    }else {
                        DebugLog.log("shall not happen, no task found in mActiveTaskMap1!");
                    }
                    TransferExTask transferTask = mFileItemToTaskMap.get(hashCode);
                    // The new path is set only after any running task for the item has been
                    // cancelled.
                    fileItem.setDownloadDestPath(downloadPath);
                    if (transferTask != null) {
                        //keep the force 3G mode to create a new task with the same mode later
                        is3GMode = transferTask.isForce3GTransfer();

                        transferTask.setTransferedFileLengthInBytes(0L);
                        transferTask.setAverageSpeed(0.0f);
                        writeFileInfoIntoDB(transferTask.getServer(), fileItem, false, transferTask.getNetworkPolicy(),
                            transferTask.getOverwritePolicy(), transferTask.getSyncType());
                    }
                }
            }
        }
        if (isResume) {
            if(startItem.size() > 0) {
                startItem(startItem.get(0), is3GMode);
            }else {
                notificationInfo();
                notifyTaskManagerThread();
            }
        }
    }

    /**
     * notifyServer becomes the thread's isForce3G flag. A thread that is still running only has
     * its parameters replaced and is not started again.
     */
    public synchronized void startAllIncompleteTasks(boolean notifyServer) {

        if(mStartAllIncompleteTasksThread == null || mStartAllIncompleteTasksThread.isAlive() == false){
            mStartAllIncompleteTasksThread = new StartAllIncompleteTasksThread();
            mStartAllIncompleteTasksThread.setName("StartAllIncompleteTasks");
        }
        mStartAllIncompleteTasksThread.setParam(mContext, notifyServer, mType, mOnStatusListenerList);
        if(mStartAllIncompleteTasksThread.getState() == Thread.State.NEW || mStartAllIncompleteTasksThread.getState() == Thread.State.TERMINATED){
            mStartAllIncompleteTasksThread.start();
        }
    }

    public synchronized void startAllOverwriteSkippedTasks() {
        if(mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(STATUS_START_ALL_OVERWRITE_SKIPPED_TASKS);
        }else {
            actionStartAllOverwriteSkippedTasks();
        }
    }

    /**
     * Resets each status 6 item to 0, zeroes its task's progress and speed, switches the task and
     * its record to overwrite, then wakes the manage thread to run them.
     */
    private void actionStartAllOverwriteSkippedTasks() {
        if (mPreviousActionCompleted) {
            DebugLog.log("actionStartAllOverwriteSkippedTasks()");
            mPreviousActionCompleted = false;
            if (mTransferProcessList != null && mTransferProcessList.size() > 0) {
                for (Iterator li = mTransferProcessList.listIterator(); li.hasNext();) {
                    FileItem fileItem = (FileItem) li.next();
                    int hashCode = SystemConfig.getNasFileHashCode(fileItem);
                    int transferStatus = fileItem.getTransferStatus();
                    if(transferStatus == 6){
                        fileItem.setTransferStatus(0);
                        TransferExTask transferTask = mFileItemToTaskMap.get(hashCode);
                        if (transferTask != null) {
                            transferTask.setTransferedFileLengthInBytes(0L);
                            transferTask.setAverageSpeed(0.0f);
                            transferTask.setOverwritePolicy(QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE);
                            writeFileInfoIntoDB(transferTask.getServer(), fileItem, false, transferTask.getNetworkPolicy(),
                                    QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE, transferTask.getSyncType());
                        }
                    }
                }
            }
            notificationInfo();
            notifyTaskManagerThread();
            mPreviousActionCompleted = true;
        }
    }


    public synchronized void stopAllTasks() {
        stopAllTasks(TransferManager.getInstance().getTransferCenterUICallback());
    }

    /**
     * Uses the given UI callback; the no-argument form passes the one TransferManager holds.
     */
    public synchronized void stopAllTasks(TransferManager.ITransferCenterUICallback callback) {
        if(mStopAllTasksThread == null || mStopAllTasksThread.isAlive() == false){
            mStopAllTasksThread = new StopAllTasksThread();
            mStopAllTasksThread.setName("StopAllTasksThread");
        }
        mStopAllTasksThread.setParam(mContext, mType, mOnStatusListenerList, callback);
        if(mStopAllTasksThread.getState() == Thread.State.NEW || mStopAllTasksThread.getState() == Thread.State.TERMINATED){
            mStopAllTasksThread.start();
        }
    }

    public synchronized boolean isOnTasksPreparing() {
        return mIsOnTasksPreparing;
    }

    /**
     * reason becomes the status written to items and passed to the listener; PauseAllTasksThread
     * writes -1 to the database as 5.
     */
    public synchronized void pauseAllTasks(int reason) {
        if (mPauseAllTasksThread == null || mPauseAllTasksThread.isAlive() == false) {
            mPauseAllTasksThread = new PauseAllTasksThread();
            mPauseAllTasksThread.setName("PauseAllTasksThread");
        }
        mPauseAllTasksThread.setParam(mContext, reason, mType, mOnStatusListenerList);
        if (mPauseAllTasksThread.getState() == Thread.State.NEW || mPauseAllTasksThread.getState() == Thread.State.TERMINATED) {
            mPauseAllTasksThread.start();
        }
    }

    public synchronized void pauseTasks(int reason, List<String> ids) {
        if (mPauseTasksThread == null || mPauseTasksThread.isAlive() == false) {
            mPauseTasksThread = new PauseTasksThread();
            mPauseTasksThread.setName("PauseTasksThread");
        }
        mPauseTasksThread.setParam(mContext, reason, mType, ids, mOnStatusListenerList);
        if (mPauseTasksThread.getState() == Thread.State.NEW || mPauseTasksThread.getState() == Thread.State.TERMINATED) {
            mPauseTasksThread.start();
        }
    }

    /**
     * deleteKeepStatus travels as arg1, 1 or 0, when the request is posted to the status handler.
     */
    public synchronized void removeAllCompletedTasks(boolean deleteKeepStatus) {
        if(mStatusHandler != null && mStatusHandlerThread != null){
            Message msg = Message.obtain();
            msg.what = STATUS_REMOVE_ALL_COMPLETED_TASKS;
            msg.arg1 = deleteKeepStatus?1:0;
            mStatusHandler.sendMessage(msg);
        }else {
            actionRemoveAllCompletedTasks(deleteKeepStatus);
        }
    }

    /**
     * Walks the list from the end, so removing by index does not shift items not yet visited.
     * Status 2 and 6 items lose their active slot, task entry and list entry; with
     * deleteKeepStatus their record is deleted, and their temporary download file is removed.
     */
    private void actionRemoveAllCompletedTasks(boolean deleteKeepStatus) {
        if (mPreviousActionCompleted) {
            DebugLog.log("actionRemoveAllCompletedTasks()");
            mPreviousActionCompleted = false;

            for (int index = mTransferProcessList.size() - 1; index >= 0; index--) {
                FileItem fileItem = mTransferProcessList.get(index);
                if (fileItem != null) {
                    if (fileItem.getTransferStatus() == 2 || fileItem.getTransferStatus() == 6) {

                        int hashCode = SystemConfig.getNasFileHashCode(fileItem);
                        TransferExTask task = removeActiveTask(hashCode);
                        if (task != null) {
                            task.cancel();
                            if (removeActiveFutureTask(task) != null) {
                                DebugLog.log("mFileItemToTaskMap.remove(fileItem): " + fileItem.getName());
                            }
                        }
                        // Only items that still had a task are removed from the list.
                        TransferExTask removeTask = mFileItemToTaskMap.remove(hashCode);
                        if (removeTask != null) {
                            FileItem tmpFileItem = mTransferProcessList.remove(index);
                            removeTransferProcessItem(tmpFileItem);
                            if (deleteKeepStatus) {
                                deleteFileInfoFromDB(removeTask.getServer(), fileItem);
                            }
                            removeTask.removeTempDownloadFile();
                        }
                    }
                }
            }
            notificationInfo();
            mPreviousActionCompleted = true;

            if (mItemProcessListener != null) {
                mItemProcessListener.onProcessingComplete();
            }

        }
    }

    /**
     * The server travels in msg.obj; the handler ignores the message when it is null. The same
     * applies to removeCurrentNasUserAllTasks.
     */
    public synchronized void removeAllServerTasks(QCL_Server server, boolean deleteKeepStatus) {
        if(mStatusHandler != null && mStatusHandlerThread != null ){
            Message msg = Message.obtain();
            msg.what = STATUS_REMOVE_ALL_SERVER_TASKS;
            msg.arg1 = deleteKeepStatus?1:0;
            msg.obj = server;
            mStatusHandler.sendMessage(msg);
        }else {
            actionRemoveAllServerTasks(server, deleteKeepStatus);
        }

    }

    public synchronized void removeCurrentNasUserAllTasks(QCL_Server server, boolean deleteKeepStatus) {
        if(mStatusHandler != null && mStatusHandlerThread != null ){
            Message msg = Message.obtain();
            msg.what = STATUS_REMOVE_CURRENT_NAS_USER_ALL_TASKS;
            msg.arg1 = deleteKeepStatus?1:0;
            msg.obj = server;
            mStatusHandler.sendMessage(msg);
        }else {
            actionRemoveCurrentNasUserAllTasks(server, deleteKeepStatus);
        }

    }

    /**
     * Removes the queued items first, then deletes the server's rows from the per-type database
     * and from the transfer database.
     */
    private void actionRemoveAllServerTasks(QCL_Server server, boolean deleteKeepStatus) {
        if (mPreviousActionCompleted) {
            DebugLog.log("actionRemoveAllServerTasks()");
            mPreviousActionCompleted = false;
            removeAllServerItems(server, deleteKeepStatus);
            deleteByServerIdFromDB(server);
            mPreviousActionCompleted = true;
        }
    }

    /**
     * For database types other than 4 no rows are deleted here; only the queue is cleared.
     */
    private void actionRemoveCurrentNasUserAllTasks(QCL_Server server, boolean deleteKeepStatus) {
        if (mPreviousActionCompleted) {
            DebugLog.log("actionRemoveAllServerTasks()");
            mPreviousActionCompleted = false;
            removeCurrentNasUserAllItems(server, deleteKeepStatus);
            deleteByUserIdFromDB(server);
            mPreviousActionCompleted = true;
        }
    }

    /**
     * deleteKeepStatus also empties the per-type table once all items are removed.
     */
    public synchronized void removeAllTasks(boolean deleteKeepStatus) {
        if(mStatusHandler != null && mStatusHandlerThread != null){
            Message msg = Message.obtain();
            msg.what = STATUS_REMOVE_ALL_TASKS;
            msg.arg1 = deleteKeepStatus?1:0;
            mStatusHandler.sendMessage(msg);
        }else {
            actionRemoveAllTasks(deleteKeepStatus);
        }
    }

    /**
     * The callback is told when removal starts and when it ends, with the number of removed rows.
     */
    public synchronized void removeIncompleteTasks(boolean deleteKeepStatus, TransferManager.ITransferCenterUICallback callback) {
        if(mRemoveIncompleteTasksThread == null || mRemoveIncompleteTasksThread.isAlive()==false){
            mRemoveIncompleteTasksThread = new RemoveIncompleteTasksThread();
            mRemoveIncompleteTasksThread.setName("mRemoveIncompleteTasksThread");
        }
        mRemoveIncompleteTasksThread.setParam(mContext, mType, deleteKeepStatus, callback);
        if(mRemoveIncompleteTasksThread.getState() == Thread.State.NEW || mRemoveIncompleteTasksThread.getState() == Thread.State.TERMINATED){
            mRemoveIncompleteTasksThread.start();
        }
    }

    private void actionRemoveAllTasks(boolean deleteKeepStatus) {
        if (mPreviousActionCompleted) {
            DebugLog.log("actionRemoveAllTasks()");
            mPreviousActionCompleted = false;
            removeAllItems();
            if (deleteKeepStatus) {
                deleteAllFileInfoFromDB();
            }

            mPreviousActionCompleted = true;
        }
    }

    /**
     * For sync types, all qsync log processing stops before the item does.
     */
    public void stopItem(FileItem fileItem, boolean deleteKeepStatus){
        if(mType == TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD || mType == TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD) {
            FolderSyncManager.getInstance(mContext).stopAllProcessQsyncLog();
        }
        stopItemInternal(fileItem, deleteKeepStatus);
    }

    /**
     * Marks the item status 5, takes its task out of the task map, cancels it, removes its
     * temporary file, records the new state and frees its pool slot; the item then leaves the list
     * and log-id map. Without a task, only the list removal happens.
     */
    private synchronized void stopItemInternal(FileItem fileItem, boolean deleteKeepStatus){

        fileItem.setTransferStatus(5);
        int hashCode = SystemConfig.getNasFileHashCode(fileItem);
        TransferExTask task = mFileItemToTaskMap.remove(hashCode);
        if (task != null) {
            task.forceRemoveQsyncLogItem();
            task.cancel();
            task.removeTempDownloadFile();
            writeFileInfoIntoDB(task.getServer(), fileItem, false, task.getNetworkPolicy(), task.getOverwritePolicy(), task.getSyncType());
            if(deleteKeepStatus){

                // An item with a database id of 0 or more updates that row directly; otherwise the
                // row is located by item and server, with Long.MIN_VALUE as the log id.
                if (fileItem.getItemId() >= 0) {
                    TransferManager.getInstance().updateTransferStatusToDbById(fileItem.getItemId(), fileItem.getTransferStatus());
                } else {
                    TransferManager.getInstance().updateTransferStatusToDb(fileItem, Long.MIN_VALUE, task.getServer(), task.getActionType(), task.getSyncType());
                }
            }


            TransferExTask removedActiveTask = removeActiveTask(hashCode);
            if(removedActiveTask != null) {

                removeActiveFutureTask(removedActiveTask);
            }
        }

        CopyOnWriteArrayList<FileItem> processingList = mTransferProcessList;
        int position = SystemConfig.findFileItemInList(processingList, fileItem);

        if (position >= 0 && position < processingList.size()) {
            FileItem removedFileItem = processingList.remove(position);
            if (removedFileItem != null) {
                DebugLog.log("remove from processList, fileItem: " + removedFileItem.getName());
                mTransferProcessLogIdMap.remove(removedFileItem.getQsyncLogId());
             }
        }
    }

    /**
     * Like stopItemInternal but sets status 0, always deletes the item's transfer status row by
     * database id and, with deleteKeepStatus, its offline file record. Returns the value
     * removeDBTransferStatusList reports, which RemoveIncompleteTasksThread adds to its removed
     * count.
     */
    private synchronized int removeItemInternal(FileItem fileItem, boolean deleteKeepStatus){
        fileItem.setTransferStatus(0);
        int hashCode = SystemConfig.getNasFileHashCode(fileItem);
        TransferExTask task = mFileItemToTaskMap.remove(hashCode);
        if (task != null) {
            task.forceRemoveQsyncLogItem();
            task.cancel();
            task.removeTempDownloadFile();
            TransferExTask removedActiveTask = removeActiveTask(hashCode);
            if(removedActiveTask != null) {
                removeActiveFutureTask(removedActiveTask);
            }
        }

        int dbid = fileItem.getItemId();

        int completedType = TransferManager.getInstance().removeDBTransferStatusList(dbid);

        if(deleteKeepStatus) {
            OfflineFileInfoDatabaseManager.getInstance().deleteByDBId(dbid);
        }
        CopyOnWriteArrayList<FileItem> processingList = mTransferProcessList;

        int position = SystemConfig.findFileItemInList(processingList, fileItem);

        if (position >= 0 && position < processingList.size()) {
            FileItem removedFileItem = processingList.remove(position);
            if (removedFileItem != null) {
                DebugLog.log("remove from processList@removeItemInternal, fileItem: " + removedFileItem.getName());
                mTransferProcessLogIdMap.remove(removedFileItem.getQsyncLogId());
            }
        }

        return completedType;
    }

    /**
     * Sets DONE_PAIR_FOLDER_PAUSE, refreshes the task's network policy from wifi_only and writes
     * the record, then cancels the active task of the matching list entry unless that entry is at
     * status 5.
     */
    private synchronized void pauseItem(FileItem fileItem, int reason, CopyOnWriteArrayList<FileItem> processingList, boolean isNeedUpdateDB) {
        fileItem.setTransferStatus(FileListDefineValue.DONE_PAIR_FOLDER_PAUSE);
        int hashCode = SystemConfig.getNasFileHashCode(fileItem);
        TransferExTask task = mFileItemToTaskMap.get(hashCode);
        if (task != null) {
            boolean wifiOnly = mContext.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE).getBoolean("wifi_only", false);
            int networkPolicy = wifiOnly? 1 : 0;
            task.setNetworkPolicy(networkPolicy);
            writeFileInfoIntoDB(task.getServer(), fileItem, false, task.getNetworkPolicy(), task.getOverwritePolicy(), task.getSyncType());

            if(isNeedUpdateDB){
                if (fileItem.getItemId() >= 0) {
                    TransferManager.getInstance().updateTransferStatusToDbById(fileItem.getItemId(), fileItem.getTransferStatus());
                } else {
                    TransferManager.getInstance().updateTransferStatusToDb(fileItem, Long.MIN_VALUE, task.getServer(), task.getActionType(), task.getSyncType());
                }
            }
        }

        // A null processingList falls back to the queue; PauseAllTasksThread passes its own
        // database list, so the position lookup runs there.
        if (processingList == null) {
            processingList = mTransferProcessList;
        }
        int position = SystemConfig.findFileItemInList(processingList, fileItem);

        if (position >= 0 && position < processingList.size()) {
            FileItem removedFileItem = processingList.get(position);
            if (removedFileItem != null && removedFileItem.getTransferStatus() != 5) {
                DebugLog.log("fileItem: " + removedFileItem.getName());

                fileItem.setTransferStatus(FileListDefineValue.DONE_PAIR_FOLDER_PAUSE);
                int hashCode1 = SystemConfig.getNasFileHashCode(removedFileItem);
                TransferExTask task1 = removeActiveTask(hashCode1);
                if (task1 != null) {
                    task1.cancel();
                    removeActiveFutureTask(task1);
                }
                else {
                    DebugLog.log("shall not happen, no task found in mActiveTaskMap1!");
                }
            }
        }

    }

    /**
     * Null when the item is not queued or has no task.
     */
    public String getServerName(FileItem fileItem) {
        String serverName = null;
        if (mTransferProcessList != null) {
            int position = SystemConfig.findFileItemInList(mTransferProcessList, fileItem);
            if (position >= 0 && position < mTransferProcessList.size()) {
                FileItem tmpFileItem = mTransferProcessList.get(position);
                int hashCode = SystemConfig.getNasFileHashCode(tmpFileItem);
                if (tmpFileItem != null) {// an item is downloading
                    TransferExTask task = mFileItemToTaskMap.get(hashCode);
                    if (task != null) {
                        serverName = task.getServerName();
                    }
                }
            }
        }
        return serverName;
    }
    /**
     * -1 when the item is not queued, 0 when it is queued without a task, otherwise the task's
     * progress.
     */
    public int getProgress(FileItem fileItem) {
        int percent = -1;
        if (mTransferProcessList != null) {
            int position = SystemConfig.findFileItemInList(mTransferProcessList, fileItem);

            if (position >= 0 && position < mTransferProcessList.size()) {
                FileItem tmpFileItem = mTransferProcessList.get(position);
                int hashCode = SystemConfig.getNasFileHashCode(tmpFileItem);
                if (tmpFileItem != null) {// an item is downloading
                    TransferExTask task = mFileItemToTaskMap.get(hashCode);
                    if (task != null) {
                        percent = task.getProgress();
                    } else {
                        percent = 0;
                    }
                }
            }
        }
        return percent;
    }

    /**
     * -1.0 when the item is not queued, 0 when it has no task, otherwise the task's average speed.
     */
    public float getAverageSpeed(FileItem aItem) {
        float averageSpeed = -1.0F;
        if(this.mTransferProcessList != null) {
            FileItem fileItem = null;
            int index = SystemConfig.findFileItemInList(this.mTransferProcessList, aItem);
            if(index >= 0 && index < this.mTransferProcessList.size()) {
                fileItem = this.mTransferProcessList.get(index);
                int nasFileUniqueID = SystemConfig.getNasFileHashCode(fileItem);
                if(fileItem != null) {
                    TransferExTask task = this.mFileItemToTaskMap.get(nasFileUniqueID);
                    if(task != null) {
                        averageSpeed = task.getAverageSpeed();
                    } else {
                        averageSpeed = 0.0F;
                    }
                }
            }
        }

        return averageSpeed;
    }

    /**
     * 0 both when the item is not queued and when it has no task.
     */
    public long getTransferredFileLengthInBytes(FileItem aItem) {
        long transSize = 0L;
        if(this.mTransferProcessList != null) {
            FileItem fileItem = null;
            int index = SystemConfig.findFileItemInList(this.mTransferProcessList, aItem);
            if(index >= 0 && index < this.mTransferProcessList.size()) {
                fileItem = this.mTransferProcessList.get(index);
                int nasFileUniqueID = SystemConfig.getNasFileHashCode(fileItem);
                if(fileItem != null) {
                    TransferExTask task = this.mFileItemToTaskMap.get(nasFileUniqueID);
                    if(task != null) {
                        transSize = task.getTransferedFileLengthInBytes();
                    }
                }
            }
        }

        return transSize;
    }

    public long getTotalFileLengthInBytes(FileItem aItem) {
        long totalSize = 0L;
        if(this.mTransferProcessList != null) {
            FileItem fileItem = null;
            int index = SystemConfig.findFileItemInList(this.mTransferProcessList, aItem);
            if(index >= 0 && index < this.mTransferProcessList.size()) {
                fileItem = this.mTransferProcessList.get(index);
                int nasFileUniqueID = SystemConfig.getNasFileHashCode(fileItem);
                if(fileItem != null) {
                    TransferExTask task = this.mFileItemToTaskMap.get(nasFileUniqueID);
                    if(task != null) {
                        totalSize = task.getTotalFileLengthBytes();
                    } else {
                        totalSize = 0L;
                    }
                }
            }
        }

        return totalSize;
    }

    public String getInsertTime(FileItem aItem) {
        return aItem != null?aItem.getInsertTime():"";
    }

    /**
     * Maps the type to a database number: sync download and upload 4, upload 2, download 1, auto
     * upload 3. Any other type throws, and the outer catch logs it so onInit just returns. The
     * transfer handler thread is created once and sent INIT, so a repeated onInit only posts INIT
     * again, which builds new pools and a new manage thread; the status handler thread is created
     * once as well.
     */
    public void onInit() {
        DebugLog.log("onInit() called");

        try {
            this.mDatabaseType = 0;
            switch(this.mType) {
                case TYPE_SYNC_DOWNLOAD:
                case TYPE_SYNC_UPLOAD:
                    this.mDatabaseType = 4;
                    break;
                case TYPE_UPLOAD:
                    this.mDatabaseType = 2;
                    break;
                case TYPE_DOWNLOAD:
                    this.mDatabaseType = 1;
                    break;
                case TYPE_AUTO_UPLOAD:
                    this.mDatabaseType = 3;
                    break;
                default:
                    break;
            }

            if(this.mDatabaseType == 0) {
                throw new IllegalArgumentException("type unknow");
            } else {
                if(this.mHandlerThread == null && this.mHandler == null) {
                    this.mHandlerThread = new HandlerThread("TansferHandlerThread");
                    this.mHandlerThread.start();
                    this.mHandler = new Handler(this.mHandlerThread.getLooper()) {
                        public void handleMessage(Message msg) {
                            switch(msg.what) {
                                case INIT:
                                    // mIsInitialized stays false while the pools and the manage
                                    // thread are built, so the new thread skips selection until
                                    // this message ends.
                                    TransferProcess.this.mIsInitialized = false;

                                    try {
                                        TransferProcess.this.mThreadPool1 = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
                                        TransferProcess.this.mThreadPool2 = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
                                        TransferProcess.this.mProcessDownloadListThread = new Thread(TransferProcess.this.ManageThreadPoolRunnable);
                                        TransferProcess.this.mProcessDownloadListThread.start();
                                        TransferProcess.this.mShowNotification = true;
                                    } catch (Exception e) {
                                        DebugLog.log(e);
                                    }

                                    TransferProcess.this.mIsInitialized = true;
                                    TransferProcess.this.mIsAppPauseThread = false;
                                    TransferProcess.this.notifyTaskManagerThread();
                                    break;
                                case DEINIT:
                                    try {
                                        TransferProcess.this.mIsInitialized = false;
                                        TransferProcess.this.mShowNotification = false;
                                        TransferProcess.this.mIsAppPauseThread = false;
                                        // Interrupting ends the manage thread's wait; shutdownNow
                                        // interrupts the worker threads of both pools.
                                        TransferProcess.this.mProcessDownloadListThread.interrupt();
                                        TransferProcess.this.mProcessDownloadListThread = null;
                                        TransferProcess.this.mThreadPool1.shutdownNow();
                                        TransferProcess.this.mThreadPool2.shutdownNow();
                                        TransferProcess.this.mTransferProcessList.clear();
                                        TransferProcess.this.mTransferProcessLogIdMap.clear();
                                        TransferProcess.this.mFileItemToTaskMap.clear();
                                        TransferProcess.this.resetTaskListener();
                                        TransferProcess.this.mActiveTaskMap1.clear();
                                        TransferProcess.this.mActiveTaskMap2.clear();
                                        TransferProcess.this.mActiveFutureTaskMap1.clear();
                                        TransferProcess.this.mActiveFutureTaskMap2.clear();
                                    } catch (Exception e) {
                                        DebugLog.log(e);
                                    }
                            }

                        }
                    };
                }

                if(this.mHandler != null && this.mHandlerThread != null) {
                    this.mHandler.sendEmptyMessage(INIT);
                }

                if(this.mStatusHandlerThread == null && this.mStatusHandler == null) {
                    this.mStatusHandlerThread = new HandlerThread("TransferProcessStatusHandlerThread");
                    this.mStatusHandlerThread.start();
                    this.mStatusHandler = new Handler(this.mStatusHandlerThread.getLooper()) {
                        public void handleMessage(Message msg) {
                            DebugLog.log("Status Handler: " + msg.what);
                            // arg1 carries the pause reason for STATUS_PAUSE_ALL_TASKS and, as 1
                            // or 0, the deleteKeepStatus flag for the removal codes.
                            int num = msg.arg1;
                            switch(msg.what) {
                                case STATUS_START_ALL_OVERWRITE_SKIPPED_TASKS:
                                    TransferProcess.this.actionStartAllOverwriteSkippedTasks();
                                    break;
                                case STATUS_STOP_ALL_TASKS:
                                    // Stop and pause messages start the matching bulk threads
                                    // instead of working on this handler thread.
                                    TransferProcess.this.stopAllTasks();
                                    break;
                                case STATUS_PAUSE_ALL_TASKS:
                                    TransferProcess.this.pauseAllTasks(num);
                                    break;
                                case STATUS_REMOVE_ALL_COMPLETED_TASKS:
                                    boolean deleteKeepStatusOfCompleted = msg.arg1 == 1;
                                    TransferProcess.this.actionRemoveAllCompletedTasks(deleteKeepStatusOfCompleted);
                                    break;
                                case STATUS_PROCESS_ALL_INCOMPLETED_TASKS_OVERWRITE_POLICY:
                                    TransferProcess.this.changeAllIncompleteTaskPolicy();
                                    break;
                                case STATUS_REMOVE_ALL_TASKS:
                                    boolean deleteKeepStatus = msg.arg1 == 1;
                                    TransferProcess.this.actionRemoveAllTasks(deleteKeepStatus);
                                    break;
                                case STATUS_REMOVE_ALL_SERVER_TASKS:
                                    QCL_Server server2 = (QCL_Server) msg.obj;
                                    if(server2 != null) {
                                        boolean deleteKeepStatusOfServer = msg.arg1 == 1;
                                        TransferProcess.this.actionRemoveAllServerTasks(server2, deleteKeepStatusOfServer);
                                    }
                                    break;
                                case STATUS_REMOVE_CURRENT_NAS_USER_ALL_TASKS:
                                    QCL_Server server1 = (QCL_Server) msg.obj;
                                    if(server1 != null) {
                                        boolean deleteKeepStatusOfNasUser = msg.arg1 == 1;
                                        TransferProcess.this.actionRemoveCurrentNasUserAllTasks(server1, deleteKeepStatusOfNasUser);
                                    }
                            }

                        }
                    };
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

    }

    /**
     * Cancels the pending delayed wake-up and posts DEINIT; the two handler threads themselves
     * keep running.
     */
    public void onDeInit() {
        DebugLog.log("onDestroy() called");
        if(this.mHandler != null) {
            this.mHandler.removeCallbacks(this.NotifyManageThreadRunnable);
        }

        if(this.mHandler != null && this.mHandlerThread != null) {
            this.mHandler.sendEmptyMessage(DEINIT);
        }

    }

    /**
     * With mTransferringTotal at 0, notificationInfo reports 0 completed until new items are
     * counted.
     */
    public void setTransferringCompleted() {
        this.mTransferringTotal = 0;
    }

    public int getFileTotalCount() {
        return this.mTotal;
    }

    public int getTransferringTotal() {
        return this.mTransferringTotal;
    }

    public int getFileCompletedCount() {
        return this.mCompleted;
    }

    public int getFileFailedCount() {
        return this.mFailed;
    }

    public int getFileWaitingCount() {
        return this.mWaiting;
    }

    /**
     * Counts every queued item directly, not the mIncomplete value from notificationInfo.
     */
    public int getFileIncompleteCount() {
        return this.mTransferProcessList != null?this.mTransferProcessList.size():0;
    }

    public synchronized boolean isFileInfoExist(QCL_Server qcl_server, FileItem fileItem) {
        boolean recordExist = false;
        if(qcl_server == null) {
            DebugLog.logE("Server is null");
        } else {
            switch(this.mDatabaseType) {
                case 1:
                    QCL_DownloadDatabaseManager aDownloadDatabaseManager1 = new QCL_DownloadDatabaseManager(this.mContext);
                    if(aDownloadDatabaseManager1.getCount(qcl_server.getUniqueID(), fileItem.getName()) > 0) {
                        recordExist = true;
                    } else {
                        recordExist = false;
                    }
                    break;
                case 2:
                    QCL_UploadDatabaseManager aUploadDatabaseManager1 = new QCL_UploadDatabaseManager(this.mContext);
                    if(aUploadDatabaseManager1.getCount(qcl_server.getUniqueID(), fileItem.getName()) > 0) {
                        recordExist = true;
                    } else {
                        recordExist = false;
                    }
                    break;
                case 3:
                    QCL_AutoUploadDatabaseManager aAutoUploadDatabaseManager = new QCL_AutoUploadDatabaseManager(this.mContext);
                    // Counts every auto-upload row, so any existing row gives true regardless of
                    // the item or server.
                    if(aAutoUploadDatabaseManager.getCount() > 0) {
                        recordExist = true;
                    } else {
                        recordExist = false;
                    }
                    break;
                case 4:
                    recordExist = OfflineFileInfoDatabaseManager.getInstance().queryFileExist(qcl_server.getUniqueID(), qcl_server.getNASUid(), qcl_server.getNasUserId(), fileItem.getTargetPath(), fileItem.getName());
            }
        }

        return recordExist;
    }

    /**
     * Refreshes the counters, then reads counts for sync download, sync upload and upload from
     * TransferManager. With no incomplete item in any of the three it shows the completed
     * notification with element 1 of each count array and marks all three complete; otherwise it
     * shows the transferring notification with elements 0 and 1.
     */
    private void showNotification() {
        try {
            this.notificationInfo();
            NotificationMgr nMgr = NotificationMgr.getInstance();
            TransferManager mgr = TransferManager.getInstance();
            int[] syncDownloadInfo = mgr.getTransferCountForNotification(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD);
            int[] syncUploadInfo = mgr.getTransferCountForNotification(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD);
            int[] uploadInfo = mgr.getTransferCountForNotification(TransferStatusDefineValue.TypeCode.TYPE_UPLOAD);
            Integer srcIncomplete = Integer.valueOf(mgr.getTransferIncompleteCount(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD));
            Integer syncUploadIncomplete = Integer.valueOf(mgr.getTransferIncompleteCount(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD));
            Integer uploadIncomplete = Integer.valueOf(mgr.getTransferIncompleteCount(TransferStatusDefineValue.TypeCode.TYPE_UPLOAD));
            if(srcIncomplete.intValue() <= 0 && syncUploadIncomplete.intValue() <= 0 && uploadIncomplete.intValue() <= 0) {
                nMgr.showNotificationTransferCompleted(this.mContext, null, syncDownloadInfo[1], syncUploadInfo[1], uploadInfo[1]);
                mgr.setFileTransferComplete(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD);
                mgr.setFileTransferComplete(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD);
                mgr.setFileTransferComplete(TransferStatusDefineValue.TypeCode.TYPE_UPLOAD);
            } else {
                nMgr.showNotificationTransferring(this.mContext, null, syncDownloadInfo[0], syncDownloadInfo[1], syncUploadInfo[0], syncUploadInfo[1], uploadInfo[0], uploadInfo[1]);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

    }

    /**
     * Example: mTransferringTotal 5 with 2 items queued gives incomplete 2 and completed 3; with
     * more queued than counted, completed floors at 0. Failed and waiting are always reset to 0.
     */
    private void notificationInfo() {
        try {
            this.mIncomplete = this.mTransferProcessList.size();
            this.mCompleted = this.mTransferringTotal - this.mIncomplete >= 0?this.mTransferringTotal - this.mIncomplete:0;
            this.mFailed = 0;
            this.mWaiting = 0;
            if(this.mOnStatusListenerList != null) {
                this.mOnStatusListenerList.onTransferStatus(this.mType, this.mTotal, this.mCompleted, this.mFailed, this.mIncomplete, this.getTransferRate());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only folder-sync and offline-browse items with a non-empty action are written; the columns
     * and table depend on mDatabaseType, and a null server is only logged.
     */
    private synchronized void writeFileInfoIntoDB(QCL_Server qcl_server, FileItem fileItem, boolean isCompleted, int networkPolicy, int overwritePolicy, TransferTaskParam.SyncType syncType) {
        if(qcl_server == null) {
            DebugLog.logE("Server is null");
        } else if(syncType != TransferTaskParam.SyncType.FOLDER_SYNC && syncType != TransferTaskParam.SyncType.OFFLINE_BROWSE) {
            DebugLog.log("Sync type is not available, value:" + syncType);
        } else {
            String actionTodo = fileItem.getActionTodo();
            if(SyncUtils.isStringNotEmpty(actionTodo) && this.mType != null) {
                // Deleted items are not recorded
                if(!actionTodo.equals(String.valueOf(TransferStatusDefineValue.ActionTodo.DELETE)) && !actionTodo.equals(String.valueOf(TransferStatusDefineValue.ActionTodo.DELETE_AT_LOCAL))) {
                    ContentValues values = new ContentValues();
                    switch(this.mDatabaseType) {
                        case 1:
                            values.put("server_id", qcl_server.getUniqueID());
                            values.put("server_name", qcl_server.getName());
                            values.put("server_host", qcl_server.getHost());
                            values.put("server_local_ip", qcl_server.getLocalIPstring());
                            values.put("server_mycloudnas_name", qcl_server.getMycloudnas());
                            values.put("server_ddns", qcl_server.getDDNS());
                            values.put("server_external_ip", qcl_server.getExternalIP());
                            values.put("server_port", qcl_server.getPort());
                            values.put("ssl_login", qcl_server.getSSL());
                            values.put("user_name", qcl_server.getUsername());
                            values.put("password", qcl_server.getPassword());
                            values.put("file_size", fileItem.getSize());
                            values.put("source_file_name", fileItem.getName());
                            values.put("destination_file_name", fileItem.getName());
                            values.put("from_path", fileItem.getTargetPath());
                            values.put("to_path", fileItem.getDownloadDestPath());
                            values.put("task_status", Integer.toString(fileItem.getTransferStatus()));
                            values.put("task_action", "Download");
                            values.put("content_type", fileItem.getType());
                            values.put("insert_time", fileItem.getInsertTime());
                            values.put("modify_time", fileItem.getTime());
                            values.put("network_policy", Integer.valueOf(networkPolicy).toString());
                            values.put("overwrite_policy", Integer.valueOf(overwritePolicy).toString());
                            values.put("link_id", fileItem.getLinkID());
                            if(isCompleted) {
                                values.put("complete_time", fileItem.getCompleteTime());
                            }

                            QCL_DownloadDatabaseManager aDownloadDatabaseManager1 = new QCL_DownloadDatabaseManager(this.mContext);
                            // Existence is checked by server id and file name only; a match
                            // updates, otherwise a row is inserted.
                            if(aDownloadDatabaseManager1.getCount(qcl_server.getUniqueID(), fileItem.getName()) > 0) {
                                aDownloadDatabaseManager1.update(values, qcl_server.getUniqueID(), fileItem.getName(), isCompleted);
                            } else {
                                aDownloadDatabaseManager1.insert(values);
                            }
                            break;
                        case 2:
                            values.put("server_id", qcl_server.getUniqueID());
                            values.put("server_name", qcl_server.getName());
                            values.put("server_host", qcl_server.getHost());
                            values.put("server_local_ip", qcl_server.getLocalIPstring());
                            values.put("server_mycloudnas_name", qcl_server.getMycloudnas());
                            values.put("server_ddns", qcl_server.getDDNS());
                            values.put("server_external_ip", qcl_server.getExternalIP());
                            values.put("server_port", qcl_server.getPort());
                            values.put("ssl_login", qcl_server.getSSL());
                            values.put("file_size", fileItem.getSize());
                            values.put("source_file_name", fileItem.getName());
                            values.put("destination_file_name", fileItem.getName());
                            values.put("from_path", fileItem.getPath());
                            values.put("to_path", fileItem.getTargetPath());
                            values.put("task_status", Integer.toString(fileItem.getTransferStatus()));
                            values.put("task_action", "Upload");
                            values.put("content_type", fileItem.getType());
                            values.put("insert_time", fileItem.getInsertTime());
                            values.put("modify_time", fileItem.getTime());
                            values.put("network_policy", Integer.valueOf(networkPolicy).toString());
                            values.put("overwrite_policy", Integer.valueOf(overwritePolicy).toString());
                            values.put("link_id", fileItem.getLinkID());
                            if(isCompleted) {
                                values.put("complete_time", fileItem.getCompleteTime());
                            }

                            QCL_UploadDatabaseManager aUploadDatabaseManager1 = new QCL_UploadDatabaseManager(this.mContext);
                            if(aUploadDatabaseManager1.getCount(qcl_server.getUniqueID(), fileItem.getName()) > 0) {
                                aUploadDatabaseManager1.update(values, qcl_server.getUniqueID(), fileItem.getName(), isCompleted);
                            } else {
                                aUploadDatabaseManager1.insert(values);
                            }
                            break;
                        case 3:
                            values.put("server_id", qcl_server.getUniqueID());
                            values.put("server_name", qcl_server.getName());
                            values.put("server_use_ssl", qcl_server.getSSL());
                            values.put("server_host", qcl_server.getHost());
                            values.put("server_local_ip", qcl_server.getLocalIPstring());
                            values.put("server_mycloudnas_name", qcl_server.getMycloudnas());
                            values.put("server_ddns", qcl_server.getDDNS());
                            values.put("server_external_ip", qcl_server.getExternalIP());
                            values.put("server_port", qcl_server.getPort());
                            values.put("user_name", qcl_server.getUsername());
                            values.put("password", qcl_server.getPassword());
                            values.put("local_file_size", fileItem.getSize());
                            values.put("upload_file_name", fileItem.getName());
                            values.put("upload_file_path", fileItem.getPath());
                            values.put("upload_dest_folder", fileItem.getTargetPath());
                            values.put("upload_task_status", Integer.toString(fileItem.getTransferStatus()));
                            values.put("upload_task_network_policy", Integer.valueOf(networkPolicy).toString());
                            values.put("upload_task_overwrite_policy", Integer.valueOf(overwritePolicy).toString());
                            QCL_AutoUploadDatabaseManager aUDbManager = new QCL_AutoUploadDatabaseManager(this.mContext);
                            // Whether the table has any row at all decides between update and
                            // insert.
                            if(aUDbManager.getCount() > 0) {
                                aUDbManager.update(values, isCompleted);
                            } else {
                                aUDbManager.insert(values);
                            }
                            break;
                        case 4:
                            values.put("device_wiped", qcl_server.isDeviceWiped()?"1":"0");
                            // A null name is replaced by an empty one on the item itself before it
                            // is stored.
                            if(fileItem.getName() == null) {
                                fileItem.setName("");
                            }

                            values.put("file_name", fileItem.getName());
                            // Empty paths are left out of the values, so an update keeps the
                            // stored columns.
                            if(!fileItem.getTargetPath().equals("")) {
                                values.put("from_path", fileItem.getTargetPath());
                            }

                            if(!fileItem.getDownloadDestPath().equals("")) {
                                values.put("to_path", fileItem.getDownloadDestPath());
                            }

                            values.put("task_status", Integer.valueOf(fileItem.getTransferStatus()));
                            values.put("task_action", this.mType == TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD?TASK_ACTION_DOWNLOAD:TASK_ACTION_UPLOAD);
                            values.put("task_todo", actionTodo);
                            values.put("content_type", fileItem.getType());
                            values.put("insert_time", fileItem.getInsertTime());
                            values.put("network_policy", Integer.valueOf(networkPolicy));
                            values.put("overwrite_policy", Integer.valueOf(overwritePolicy));
                            values.put("link_id", fileItem.getLinkID());
                            // old_path is written only for RENAME, taken from the original path.
                            if(fileItem.getActionTodo().equals(String.valueOf(TransferStatusDefineValue.ActionTodo.RENAME))) {
                                values.put("old_path", fileItem.getOriginalPath());
                            }

                            if(isCompleted) {
                                values.put("complete_time", fileItem.getCompleteTime());
                            }

                            // Insert the record when no existing row was updated
                            OfflineFileInfoDatabaseManager instance = OfflineFileInfoDatabaseManager.getInstance();
                            int lRet = instance.update(values, qcl_server.getNASUid(), qcl_server.getNasUserId(), fileItem.getTargetPath(), fileItem.getName(), isCompleted);
                            if(lRet <= 0) {
                                SyncProcessHelper.getInstance(this.mContext).insertFileItemIntoDb(this.mContext, qcl_server, fileItem, syncType, this.mType);
                            }
                            break;
                        default:
                            break;
                    }

                }
            }
        }
    }

    /**
     * After the per-type rows, the transfer database rows for the server's NAS uid and user are
     * deleted for every type.
     */
    private synchronized void deleteByServerIdFromDB(QCL_Server server)
    {
        switch (mDatabaseType)
        {
            case 1:
                QCL_DownloadDatabaseManager downloadManager = new QCL_DownloadDatabaseManager (mContext);
                downloadManager.delete(server.getUniqueID());
                break;
            case 2:
                QCL_UploadDatabaseManager uploadManager = new QCL_UploadDatabaseManager (mContext);
                uploadManager.delete(server.getUniqueID());
                break;
            case 3:
                QCL_AutoUploadDatabaseManager autoUploadManager = new QCL_AutoUploadDatabaseManager(mContext);
                autoUploadManager.delete(server.getUniqueID());
                break;
            case 4:
                OfflineFileInfoDatabaseManager.getInstance().delete(server.getNASUid(), server.getNasUserId());
                SyncedViewDatabaseManager.getInstance().delete(server.getNASUid(), server.getNasUserId());
                QsyncLogDatabaseManager.getInstance().delete(server.getNASUid(), server.getNasUserId());
                break;
            default:
                break;
        }
        QsyncTransferDatabaseManager.getInstance().delete(server.getNASUid(), server.getNasUserId());
    }

    /**
     * Only database type 4 deletes anything; the other types leave their tables as they are.
     */
    private synchronized void deleteByUserIdFromDB(QCL_Server server)
    {
        switch (mDatabaseType)
        {
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                OfflineFileInfoDatabaseManager.getInstance().delete(server.getNASUid(), server.getNasUserId());
                SyncedViewDatabaseManager.getInstance().delete(server.getNASUid(), server.getNasUserId());
                QsyncLogDatabaseManager.getInstance().delete(server.getNASUid(), server.getNasUserId());
                QsyncTransferDatabaseManager.getInstance().delete(server.getNASUid(), server.getNasUserId());
                break;
            default:
                break;
        }
    }

    /**
     * The upload case deletes by the item's own server unique ID; the other cases use the server
     * argument.
     */
    protected synchronized void deleteFileInfoFromDB(QCL_Server server, FileItem item)
    {
        switch (mDatabaseType)
        {
            case 1:
                QCL_DownloadDatabaseManager downloadManager = new QCL_DownloadDatabaseManager (mContext);
                downloadManager.delete(server.getUniqueID(), item.getTargetPath(), item.getName());
                break;
            case 2:
                QCL_UploadDatabaseManager uploadManager = new QCL_UploadDatabaseManager (mContext);
                uploadManager.delete(item.getServerUniqueId(), item.getTargetPath(), item.getName());
                break;
            case 3:
                QCL_AutoUploadDatabaseManager autoUploadManager = new QCL_AutoUploadDatabaseManager(mContext);
                autoUploadManager.delete(server.getUniqueID(), item.getName(), item.getPath(), item.getTargetPath());
                break;
            case 4:
                SyncProcessHelper.getInstance(mContext).deleteOfflineFileItemFromDB(server, item);
                break;
            default:
                break;
        }
    }

    /**
     * Only the per-type table is emptied; the transfer status database is left as it is.
     */
    private synchronized void deleteAllFileInfoFromDB()
    {
        switch (mDatabaseType)
        {
            case 1:
                QCL_DownloadDatabaseManager downloadManager = new QCL_DownloadDatabaseManager (mContext);

                downloadManager.deleteAll();
                break;
            case 2:
                QCL_UploadDatabaseManager uploadManager = new QCL_UploadDatabaseManager (mContext);
                uploadManager.deleteAll();
                break;
            case 3:
                QCL_AutoUploadDatabaseManager autoUploadManager = new QCL_AutoUploadDatabaseManager(mContext);
                autoUploadManager.deleteAll();
                break;
            case 4:
                OfflineFileInfoDatabaseManager.getInstance().deleteAll();

                break;
            default:
                break;
        }
    }

    /**
     * Observer-style callback run when a transfer task finishes. observable must be a
     * TransferExTask and resultObject a TaskResult; a failed cast is caught by the outer catch, and with
     * item still null the outer finally only wakes the task manager thread.
     */
    public void update(Observable observable, Object resultObject)
    {
        // true once the finished item's active task has been released
        boolean isFindItemInList = false;
        FileItem item = null;
        try
        {
            TransferTaskParam.SyncType syncType = TransferTaskParam.SyncType.NOT_SYNC;
            SyncFileManager syncFileManager = SyncFileManager.getInstance(mContext);
            TransferExTask task = (TransferExTask)observable;
            TaskResult result = (TaskResult)resultObject;
            item = result.getFileItem();
            String fileTargetPath = null;
            try
            {
                if(task!=null && result!=null)
                {
                    syncType = task.getSyncType();
                    // The finished item is found by position in the queue and removed; its maps,
                    // active slot and Future go with it, and its listener is detached so late
                    // progress reports are dropped.
                    int index = SystemConfig.findFileItemInList(mTransferProcessList, result.getFileItem());
                    if(index >= 0 && index < mTransferProcessList.size())
                    {
                        FileItem deleteItem = mTransferProcessList.remove(index);
                        if(deleteItem != null)
                        {
                            removeTransferProcessItem(deleteItem);

                            DebugLog.log("item.getName(): " + deleteItem.getName());
                            int key = SystemConfig.getNasFileHashCode(deleteItem);
                            TransferExTask mActiveTask = removeActiveTask(key);
                            if(mActiveTask != null)
                            {
                                mActiveTask.setOnTaskListener(null);
                                removeActiveFutureTask(mActiveTask);
                            }
                            isFindItemInList = true;

                            // The manage thread is woken as soon as the slot is free, before the
                            // database count and notifications below.
                            notifyTaskManagerThread ();
                            deleteItem.setInsertTime (QCL_HelperUtil.getUTCDateTimeNow());
                            deleteItem.setCompleteTime (QCL_HelperUtil.getUTCDateTimeNow());

                            // mTotal is reloaded from the transfer database for the item's server,
                            // not counted in memory.
                            mTotal = TransferManager.getInstance().getDBTransferStatusListCount(deleteItem.getServerUniqueId(), getType());
                            DebugLog.log("TransferProcess total:" + mTotal + ", typeCode:" + getType());

                            // When the queue has just emptied after an action other than
                            // UPLOAD_CONFIG, UPLOAD or DOWNLOAD, and auto sync is on, the NAS list
                            // refresh runs three seconds later, replacing any pending one.
                            if (mTransferProcessList.size() == 0 && mActiveTask != null)
                            {
                                TransferStatusDefineValue.ActionTodo actionTodo = mActiveTask.getActionTodo();
                                if (actionTodo != null)
                                {
                                    if (actionTodo != TransferStatusDefineValue.ActionTodo.UPLOAD_CONFIG &&
                                            actionTodo != TransferStatusDefineValue.ActionTodo.UPLOAD &&
                                            actionTodo != TransferStatusDefineValue.ActionTodo.DOWNLOAD)
                                    {
                                        if (syncFileManager.isEnableAutoSync())
                                        {
                                            mHandler.removeCallbacks(mListRefresh);
                                            mHandler.postDelayed(mListRefresh, 3 * 1000);
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            DebugLog.log("mTransferProcessList.get(index) is null! index: " + index + ", typeCode:" + getType());
                        }
                    }
                    else
                    {
                        DebugLog.log("mTransferProcessList.get(index) out of bound! index: " + index + ", typeCode:" + getType());
                    }

                    // The item was not in the queue: its active slot is still released by hash.
                    if(!isFindItemInList && item != null)
                    {
                        int key = SystemConfig.getNasFileHashCode(item);
                        TransferExTask mActiveTask = removeActiveTask(key);
                        if (mActiveTask != null)
                        {
                            mActiveTask.setOnTaskListener(null);
                            removeActiveFutureTask(mActiveTask);
                        }
                        item.setInsertTime (QCL_HelperUtil.getUTCDateTimeNow());
                        item.setCompleteTime (QCL_HelperUtil.getUTCDateTimeNow());
                        isFindItemInList = true;
                    }
                    showNotification();
                    // delayNofity is 6 seconds, or 1 second while a manual check is pending; the
                    // manual-check branch below posts with 8 seconds, so delayNofity only applies
                    // otherwise.
                    int delayNofity = 6 * 1000;
                    if(syncFileManager.isNeedCheckFileChangeByManual())
                        delayNofity = 1*1000;
                    DebugLog.log("DetectFileChange, will update DetectFileChange after " + delayNofity + " ms.");
                    FileItem fileItem = result.getFileItem();
                    if(fileItem != null)
                    {
                        fileTargetPath = fileItem.getTargetPath();
                        if (fileTargetPath.contains("qtf://"))
                        {
                            fileTargetPath = TeamFolderManager.getTeamFolderDir(fileTargetPath);
                        }
                        // One detector slot per type: the pending runnable is cancelled and
                        // replaced, so several completions in a row lead to one detection.
                        mHandler.removeCallbacks(mUpdateDetectFileChangeRunnable[mType.ordinal()]);
                        mUpdateDetectFileChangeRunnable[mType.ordinal()] = new UpdateDetectFileChangeRunnable(mContext, fileItem.getServerUniqueId(), fileTargetPath);
                        if(syncFileManager.isNeedCheckFileChangeByManual())
                        {
                            DebugLog.log("DetectFileChange, update file list again from external sd");
                            mHandler.postDelayed(mUpdateDetectFileChangeRunnable[mType.ordinal()] , 8000);
                        }
                        else
                        {
                            mHandler.postDelayed(mUpdateDetectFileChangeRunnable[mType.ordinal()] , delayNofity);
                        }
                    }
                }
                else
                {
                    DebugLog.log("taskFuture.get() is null!");
                }
            }
            catch (Exception e)
            {
                DebugLog.log(e);
            }
            finally
            {
                // Runs whether or not the block above threw. With the queue empty after a sync
                // item, the qsync log resumes only under ALL_START, and the completion
                // notification is scheduled after 1 second when at most one sync transfer is still
                // incomplete in the database, otherwise after 3 seconds.
                if(mTransferProcessList.size() == 0)
                {
                    if(syncType == TransferTaskParam.SyncType.FOLDER_SYNC || syncType == TransferTaskParam.SyncType.OFFLINE_BROWSE)
                    {
                        if(mAllTaskStatus == AllTaskStatus.ALL_START)
                        {
                            FolderSyncManager.getInstance(mContext).processQsyncLog(null);
                        }
                        else
                        {
                            DebugLog.log("Current AllTaskStatus is:" + mAllTaskStatus.ordinal());
                        }
                        long transferCount = QsyncTransferDatabaseManager.getInstance().getTransferStatusIncompleteCount(null, TransferStatusDefineValue.TypeCode.TYPE_SYNC.ordinal());
                        mHandler.removeCallbacks(mShowCompleteNotification);
                        mHandler.postDelayed(mShowCompleteNotification, (transferCount <= 1 ? 1000 : 3*1000));
                        if(transferCount <= 1)
                        {
                            // On that last item, a DELETE_AT_LOCAL with result code 1 during a
                            // pending manual check also runs file-change detection at once.
                            if(SyncFileManager.getInstance(mContext).isNeedCheckFileChangeByManual() && task.getActionTodo() == TransferStatusDefineValue.ActionTodo.DELETE_AT_LOCAL && result.getResultCode() == 1)
                            {
                                if(fileTargetPath != null)
                                {
                                    mHandler.removeCallbacks(mUpdateDetectFileChangeRunnable[mType.ordinal()]);
                                    mUpdateDetectFileChangeRunnable[mType.ordinal()] = new UpdateDetectFileChangeRunnable(mContext, item.getServerUniqueId(), fileTargetPath);
                                    mHandler.post(mUpdateDetectFileChangeRunnable[mType.ordinal()]);
                                }
                            }
                        }
                        else
                        {
                            mMultiPartItem.getUploadItemCount();
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Releases the slot by hash when an exception skipped both inner releases.
            if(!isFindItemInList && item != null)
            {
                int key = SystemConfig.getNasFileHashCode(item);
                TransferExTask mActiveTask = removeActiveTask(key);
                if (mActiveTask != null)
                {
                    mActiveTask.setOnTaskListener(null);
                    removeActiveFutureTask(mActiveTask);
                }
                item.setInsertTime (QCL_HelperUtil.getUTCDateTimeNow());
                item.setCompleteTime (QCL_HelperUtil.getUTCDateTimeNow());
            }
            // The manage thread is woken at the end on every path.
            notifyTaskManagerThread();
        }
    }

    public TransferMultiPart getMultiPartItem()
    {
        synchronized (mMultiPartDataLock)
        {
            return mMultiPartItem;
        }
    }

    public void setOnStatusListener(OnTransferStatusListener mOnStatusListenerList)
    {
        this.mOnStatusListenerList = mOnStatusListenerList;
    }

    public void setOnProcessListener(ItemProcessListenerInterface mItemProcessListener)
    {
        this.mItemProcessListener = mItemProcessListener;
    }

    /**
     * Averages only positive speeds across both pools. Example: speeds 100 and 0 give 100, speeds
     * 100 and 300 give 200, and no positive speed gives 0.
     */
    public float getTransferRate() {
        mTransferRate = 0.0f;
        float speedsTotal = 0;
        float processingTaskCount = 0;
        if(mActiveTaskMap1.size() > 0) {
            for (TransferExTask task : mActiveTaskMap1.values()) {
                if (task != null && task.getAverageSpeed() > 0) {
                    speedsTotal += task.getAverageSpeed();
                    processingTaskCount++;
                }
            }
        }

        if(mActiveTaskMap2.size() > 0) {
            for (TransferExTask task : mActiveTaskMap2.values()) {
                if (task != null && task.getAverageSpeed() > 0) {
                    speedsTotal += task.getAverageSpeed();
                    processingTaskCount++;
                }
            }
        }

        mTransferRate = processingTaskCount != 0 ?
                speedsTotal / processingTaskCount : 0;
        return mTransferRate;
    }

    /**
     * Detaches the listener from every active task so that cancelled tasks stop reporting.
     */
    private void resetTaskListener() {
        if(mActiveTaskMap1.size() > 0) {
            for (TransferExTask task : mActiveTaskMap1.values()) {
                if (task != null) {
                    task.setOnTaskListener(null);
                }
            }
        }

        if(mActiveTaskMap2.size() > 0) {
            for (TransferExTask task : mActiveTaskMap2.values()) {
                if (task != null) {
                    task.setOnTaskListener(null);
                }
            }
        }
    }

    /**
     * Schedules the completion check 5 seconds out, replacing any pending one, and always returns
     * false.
     */
    public boolean stopProcessingNotification(){
        mHandler.removeCallbacks(mShowCompleteNotification);
        mHandler.postDelayed(mShowCompleteNotification, 5000L);
        return false;
    }

    private void sendMessageEvent(int what, QCL_Server server) {
        QCL_MessageEvent event = new QCL_MessageEvent();
        event.message = new Message();
        event.message.what = what;
        event.message.obj = server;
    }

    /**
     * The holder is reused once created; clearProgressData drops it, and the next report makes a
     * fresh one.
     */
    private void setProgressData(TypeCode type, FileItem fileItem, String serverName, int progress,
                                 float transferRate, long transferredSize, long totalSize) {
        synchronized(mProgressDataLock) {
            if(mProgressData == null) {
                mProgressData = new ProgressData();
            }
            mProgressData.setData(
                    type, fileItem, serverName,
                    progress, transferRate, transferredSize, totalSize);
        }
    }

    private void clearProgressData(){
        synchronized(mProgressDataLock){
            mProgressData = null;
        }
    }
    /**
     * Replays the cached progress and returns the listener's answer, or false when there is no
     * listener or nothing cached.
     */
    public boolean notifyProgressData() {
        synchronized(mProgressDataLock) {
            return mOnStatusListenerList != null && mProgressData != null ? mOnStatusListenerList.onItemProgressChanged(
                    mProgressData.type, mProgressData.fileItem, mProgressData.serverName,
                    mProgressData.progress, mProgressData.transferRate,
                    mProgressData.transferredSize, mProgressData.totalSize) : false;
        }
    }

    /**
     *  Pauses the transfer items whose target path lies under one of the given remote folders.
     */
    private class PauseTasksThread extends Thread
    {
        /**
         * Each bulk thread keeps its own context, type and listener, set through setParam before
         * it starts.
         */
        private Context mContext = null;
        private int showStatus;
        private TypeCode mType;
        private OnTransferStatusListener mOnStatusListenerList;
        private List<String> remoteDirList;
        private boolean mCancel = false;

        public void setParam(Context context, int showStatus, TypeCode type, List<String> remoteDirList, OnTransferStatusListener onStatusListener) {
            this.mContext = context;
            this.showStatus = showStatus;
            this.mType = type;
            this.remoteDirList = remoteDirList;
            this.mOnStatusListenerList = onStatusListener;
        }

        @Override
        public void run() {
            // Stops the other bulk threads, stops qsync log processing for the given folders,
            // takes matching items out of the queue, pauses matching active tasks, and writes the
            // pause status for their paths in one database call before notifying the listener.
            super.run();
            mAllTaskStatus = AllTaskStatus.ALL_PAUSE;
            DebugLog.log("180801 - actionPauseTasks, mType:" + mType);
            try {
                DebugLog.log("180801 - Stop start incomplete task thread, mType:" + mType);
                if(mStartAllIncompleteTasksThread != null) {
                    mStartAllIncompleteTasksThread.interrupt();
                }

                if(mStopAllTasksThread != null) {
                    mStopAllTasksThread.interrupt();
                }

                SharedPreferences settings = mContext.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
                String serverUniqueId = settings.getString("folder_sync_server_uniqueid", "");
                if(mType == TypeCode.TYPE_SYNC_DOWNLOAD || mType == TypeCode.TYPE_SYNC_UPLOAD) {
                    FolderSyncManager.getInstance(mContext).stopProcessQsyncLog(serverUniqueId, remoteDirList, false);
                    DebugLog.log("180801 - stopProcessQsyncLog, mType:" + mType);
                }

                // While set, the manage thread does no selection, so nothing paused here is
                // started again during the run; the finally clears it and wakes the thread.
                mIsAppPauseThread = true;

                ArrayList<String> toDbUpdateList = new ArrayList<>();
                ArrayList<FileItem> toNotifyList = new ArrayList<>();

                for(Object objItem : mTransferProcessList) {
                    if(mCancel) break;

                    FileItem item = (FileItem)objItem;

                    // An item under several of the folders is added once per matching folder to
                    // both lists.
                    for(String remoteDir : remoteDirList) {
                        String targetPath = item.getTargetPath();
                        if(targetPath.startsWith(remoteDir)) {
                            item.setTransferStatus(FileListDefineValue.DONE_PAIR_FOLDER_PAUSE);
                            toDbUpdateList.add(targetPath);
                            toNotifyList.add(item);
                            removeTransferProcessItem(item);
                            DebugLog.log("180801 - Stop Transfer process, mType:" + mType
                                    + ", targetPath:" + targetPath + ", tSize:" + mTransferProcessList.size());
                        }
                    }
                }

                cancelPausedActiveTask(mActiveTaskMap1);
                cancelPausedActiveTask(mActiveTaskMap2);

                if(mType == TypeCode.TYPE_SYNC_UPLOAD && mMultiPartItem.getUploadItemCount() > 0){
                    mMultiPartItem.cancel();
                    DebugLog.log("180801 - Stop mMultiPartItem, mType:" + mType);
                }

                QsyncTransferDatabaseManager.getInstance().updateTaskStatus(
                        serverUniqueId, toDbUpdateList, FileListDefineValue.DONE_PAIR_FOLDER_PAUSE, null);

                for(FileItem item : toNotifyList) {
                    if(mCancel) break;
                    if(mOnStatusListenerList != null)
                        mOnStatusListenerList.onItemStatusChanged(mType, item, item.getTransferStatus());
                }
                if(mCancel) return;
                notificationInfo();
                showNotification();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mIsAppPauseThread = false;
                notifyTaskManagerThread();
            }
        }

        /**
         * Pauses each active task under one of the folders and cancels its Future; if any was
         * paused, the whole map is cleared, tasks that did not match included.
         */
        private void cancelPausedActiveTask(ConcurrentHashMap<Integer, TransferExTask> taskMap) {
            if(taskMap.size() > 0) {
                boolean isPaused = false;
                for (TransferExTask task : taskMap.values()) {
                    String targetPath = task.getFileItem().getTargetPath();
                    for(String remoteDir : remoteDirList) {
                        if(targetPath != null && targetPath.startsWith(remoteDir)) {
                            task.pausePairFolder();
                            removeActiveFutureTask(task);
                            isPaused = true;
                            DebugLog.log("180801 - Stop Active task, mType:" + mType + ", targetPath:" + targetPath);
                            break;
                        }
                    }
                }
                if(isPaused) {
                    taskMap.clear();
                }
            }
        }

        /**
         * Also sets mCancel, because the loops poll that flag rather than the thread's interrupt
         * status.
         */
        @Override
        public void interrupt() {
            super.interrupt();
            mCancel = true;
        }

        @Override
        public synchronized void start() {
            super.start();
            mCancel = false;
        }
    }

    /**
     *  Pauses every incomplete transfer item of the given type.
     */
    private class PauseAllTasksThread extends Thread
    {
        private Context mContext = null;
        private int showStatus;
        private TypeCode mType;
        private OnTransferStatusListener mOnStatusListenerList;
        private boolean mCancel = false;

        public void setParam(Context context, int showStatus, TypeCode type, OnTransferStatusListener onStatusListener) {
            this.mContext = context;
            this.showStatus = showStatus;
            this.mType = type;
            this.mOnStatusListenerList = onStatusListener;
        }

        @Override
        public void run() {
            // Builds the pause from the database rather than from the queue: reads the incomplete
            // items of the login server, plus those of the folder-sync monitor server when it
            // differs, clears the in-memory queue, writes the status for all list type 0 ids in
            // one call, then pauses each item and tells the listener.
            super.run();
            mAllTaskStatus = AllTaskStatus.ALL_PAUSE;
            try{
                DebugLog.log("actionPauseAllTasks()");
                if(mStartAllIncompleteTasksThread != null) {
                    mStartAllIncompleteTasksThread.interrupt();
                }
                if(mStopAllTasksThread != null) {
                    mStopAllTasksThread.interrupt();
                }

                if(mType == TypeCode.TYPE_SYNC_DOWNLOAD || mType == TypeCode.TYPE_SYNC_UPLOAD)
                    FolderSyncManager.getInstance(mContext).stopAllProcessQsyncLog();
                SyncFileManager syncFileManager = SyncFileManager.getInstance(mContext);
                QBW_ServerController coreController = new QBW_ServerController(mContext);
                QCL_Server curQcloudServer =  SyncFileManager.getInstance(mContext).getLoginServer();
                QCL_Server monitorQcloudServer   = coreController.getMonitorServer(syncFileManager.getFolderSyncServerUniqueId(),TransferTaskParam.SyncType.FOLDER_SYNC.ordinal());

                ArrayList<FileItem> allTransferList = null;
                CopyOnWriteArrayList<FileItem> notCompleteList = null;

                TransferManager transferApp = TransferManager.getInstance();
                // Reason 7 or DONE_FAILED_CHARGING_ONLY takes all incomplete items; any other
                // reason uses the manual retry list.
                if(showStatus == 7 || showStatus == FileListDefineValue.DONE_FAILED_CHARGING_ONLY){
                    allTransferList = transferApp.getDBTransferAllIncompleteList(curQcloudServer, mType);
                }else{
                    allTransferList = transferApp.getDBTransferManualRetryList(curQcloudServer, mType);
                }
                if(curQcloudServer!=null && monitorQcloudServer!=null && !curQcloudServer.getUniqueID().equals(monitorQcloudServer.getUniqueID())){
                    ArrayList<FileItem> monitorNotCompleteList;
                    if(showStatus == 7 || showStatus == FileListDefineValue.DONE_FAILED_CHARGING_ONLY){
                        monitorNotCompleteList = transferApp.getDBTransferAllIncompleteList(monitorQcloudServer,mType);
                    }else{
                        monitorNotCompleteList = transferApp.getDBTransferManualRetryList(monitorQcloudServer, mType);
                    }
                    if(allTransferList == null){
                        allTransferList = new ArrayList<FileItem>();
                    }
                    if(monitorNotCompleteList != null){
                        allTransferList.addAll(monitorNotCompleteList);
                    }
                }

                notCompleteList = new CopyOnWriteArrayList<>();
                if(allTransferList != null) {
                    notCompleteList.addAll(allTransferList);
                    allTransferList.clear();
                }

                // The queue and maps are cleared without cancelling; pauseItem below still frees
                // active slots by hash.
                mTransferProcessList.clear();
                mTransferProcessLogIdMap.clear();
                mFileItemToTaskMap.clear();

                int iCount = 0;
                //Update DB transfer status.
                ArrayList<Integer> completeList = new ArrayList<>();

                for (FileItem item : notCompleteList) {
                    if (item.getListType() != 0)
                        continue;
                    completeList.add(item.getItemId());
                }

                // -1 is written as 5; any other reason is written as given.
                transferApp.updateNotCompleteTransferStatusToDbByIdList(showStatus == -1 ? 5 : showStatus, completeList, false);

                for(FileItem item : notCompleteList) {
                    if(mCancel) break;
                    // Only items in the process list are paused.
                    if(item == null || item.getListType() != 0) {
                        continue;
                    }
                    // isNeedUpdateDB is false because the bulk call above already wrote the
                    // status.
                    pauseItem(item, showStatus, notCompleteList, false);
                    DebugLog.log(String.format("170509 - PauseItem, index:%d", iCount));
                    iCount ++;
                    if(mOnStatusListenerList != null)
                        mOnStatusListenerList.onItemStatusChanged(mType, item, showStatus);
                }

                if(mCancel) return;
                notificationInfo();
                showNotification();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void interrupt() {
            super.interrupt();
            mCancel = true;
        }

        @Override
        public synchronized void start() {
            super.start();
            mCancel = false;
        }
    }

    /**
     * Removes every manually retryable incomplete item of this type, from the login server and
     * from the folder-sync monitor server when it differs, and reports the summed removal count to
     * the UI callback.
     */
    private class RemoveIncompleteTasksThread extends Thread
    {
        private Context mContext = null;
        private TypeCode mType;
        private TransferManager.ITransferCenterUICallback callback = null;
        private boolean removeItemFromDB;
        private boolean mCancel = false;

        public void setParam(Context context, TypeCode type, boolean removeItemFromDB, TransferManager.ITransferCenterUICallback callback) {
            this.mContext = context;
            this.mType = type;
            this.removeItemFromDB = removeItemFromDB;
            this.callback = callback;
        }

        @Override
        public void run() {
            super.run();
            int removedCount = 0;
            TransferManager transferApp = TransferManager.getInstance();
            // onPrepare and onComplete bracket the run, onComplete in the finally block so the UI
            // is released even after an exception.
            mIsOnTasksPreparing = true;
            if(callback != null) {
                callback.onPrepare(mType);
            }

            mAllTaskStatus = AllTaskStatus.ALL_STOP;
            try {
                if(mStartAllIncompleteTasksThread != null) {
                    mStartAllIncompleteTasksThread.interrupt();
                }
                if(mPauseAllTasksThread != null) {
                    mPauseAllTasksThread.interrupt();
                }

                if(mType == TypeCode.TYPE_SYNC_DOWNLOAD || mType == TypeCode.TYPE_SYNC_UPLOAD) {
                    FolderSyncManager.getInstance(mContext).stopAllProcessQsyncLog();
                }
                SyncFileManager syncFileManager = SyncFileManager.getInstance(mContext);
                QBW_ServerController coreController = new QBW_ServerController(mContext);
                QCL_Server curQcloudServer = syncFileManager.getLoginServer();
                QCL_Server monitorQcloudServer = coreController.getMonitorServer(syncFileManager.getFolderSyncServerUniqueId(),TransferTaskParam.SyncType.FOLDER_SYNC.ordinal());

                ArrayList<FileItem> allTransferList = transferApp.getDBTransferManualRetryList(curQcloudServer, mType);
                if (curQcloudServer != null && monitorQcloudServer != null && !curQcloudServer.getUniqueID().equals(monitorQcloudServer.getUniqueID())) {
                    ArrayList<FileItem> monitorNotCompleteList = transferApp.getDBTransferManualRetryList(monitorQcloudServer, mType);
                    if (allTransferList == null) {
                        allTransferList = new ArrayList<>();
                    }
                    if (monitorNotCompleteList != null) {
                        allTransferList.addAll(monitorNotCompleteList);
                    }
                }
                if (allTransferList == null) {
                    allTransferList = new ArrayList<>();
                }

                CopyOnWriteArrayList<FileItem> notCompleteList = new CopyOnWriteArrayList<>();
                if (notCompleteList != null && allTransferList != null) {
                    notCompleteList.addAll(allTransferList);
                    allTransferList.clear();
                }

                if(notCompleteList.size() > 0){
                    int index = 0;
                    for (FileItem item : notCompleteList) {
                        if(mCancel) break;
                        if(item == null || item.getListType() != 0) continue;
                        // The item's did must hold a valid sync type index.
                        TransferTaskParam.SyncType syncType = TransferTaskParam.SyncType.values()[Integer.valueOf(item.getDid())];

                        removedCount += removeItemInternal(item, removeItemFromDB);
                        DebugLog.log(String.format("170509 - RemoveItem, index:%d", index));
                        index++;
                    }
                    notCompleteList.clear();
                }

                // A cancelled run skips the counter refresh but still reaches onComplete.
                if(mCancel) return;
                notificationInfo();
                showNotification();
            }catch (Exception e) {
                e.printStackTrace();
            } finally {
                mIsOnTasksPreparing = false;
                if(callback != null) {
                    callback.onComplete(mType, removedCount);
                }
            }
        }

        @Override
        public void interrupt() {
            super.interrupt();
            mCancel = true;
        }

        @Override
        public synchronized void start() {
            super.start();
            mCancel = false;
        }
    }

	/**
	 * Reloads incomplete items of the login server, plus those of the folder-sync monitor server
	 * when it differs, drops items already queued and excluded folder-sync paths, marks the rest
	 * in the database in one call, then queues each through addProcessItem.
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
			// ALL_START lets update resume qsync log processing once the queue empties.
			mAllTaskStatus = AllTaskStatus.ALL_START;
			try
			{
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
        			// Start status for this type: 1 for upload types, 4 for sync download, 0
        			// otherwise; it goes to the database in bulk and onto each item below.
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
        				// Items already queued are nulled out, so neither the bulk update nor the
        				// queuing loop touches them.
        				if(true==hasTask(item))
        				{
        					getTaskList.set(i, null);
        					continue;
        				}
        				// RENAME and MOVE are filtered on their new path, other actions on their
        				// current path; only items whose did equals the FOLDER_SYNC ordinal are
        				// ever excluded.
        				boolean isExcludePath = false;
        				EnumUtil.FilterReason filterRes = filterDirMgr.isPathInAllFilterList(item.getServerUniqueId(), item.getRemotePath());
        				EnumUtil.FilterReason renameFilterRes = EnumUtil.FilterReason.FILTER_NONE;
        				// A null or unknown action text makes valueOf throw, which ends the whole
        				// run in the catch below.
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
    						// An item excluded for not being in a sync folder also sets status 3
    						// on its parent folder in the transfer database.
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
        			// One bulk update covers all kept ids before any item is queued.
        			transferManager.updateNotProcessingTransferStatusToDbByIdList(taskStatus, ItemList, false);
        			ItemList.clear();
        			int i = 0;
        			for (FileItem item : getTaskList)
        			{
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
            				// Status 6 items restart with OVERWRITE, the others with the
            				// preference rule.
            				if (itemStatus == 6)
            					overWriteRule = QCL_FileTransferPolicy.OverWriteRule.OVERWRITE_RULE_OVERWRITE;
            				else
            					overWriteRule = QCL_FileTransferPolicy.OverWriteRule.OVERWRITE_RULE_USE_PREFERENCE;

            				// Items at DONE_FAILED_RESTORE_BUT_FILE_NOT_EXIST_ON_NAS keep their
            				// status and are queued as smart-delete restore items; any other item
            				// not already processing gets the start status of its type.
            				boolean smartDeleteRestoreItem = item.getTransferStatus() == FileListDefineValue.DONE_FAILED_RESTORE_BUT_FILE_NOT_EXIST_ON_NAS ? true : false;
            					
            				if(false==smartDeleteRestoreItem)
            				{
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
            				// For sync types, offline-browse items use the login server and
            				// folder-sync items the monitor server, each falling back to a lookup
            				// by the item's server id; items of any other sync type are not
            				// queued.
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
            					// Non-sync types use the login server or a lookup by the item's
            					// server id, and queue without database writes.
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
        					i++;
        				}
        			}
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
				// The finally block wakes the manage thread, so items queued before a cancel or
				// exception still start.
				notifyTaskManagerThread();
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

	/**
	 * Stops every manually retryable item of this type: writes status 5 for all their ids in one
	 * call, then stops each through stopItemInternal with no second status write and tells the
	 * listener.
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
        				if(null==getTaskList)
        					getTaskList = new ArrayList<FileItem>();
        				if(null!=getTaskList2)
        					getTaskList.addAll(getTaskList2);
        			}
        		}
				
        		if(null==getTaskList)
        			getTaskList = new ArrayList<FileItem> ();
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
        				if(item.getListType() != 0)
        				{
        					continue;
        				}
        				ItemList.add(item.getItemId());
        			}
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
        		
        		// After a cancel the counters and notification are not refreshed; the callback
        		// still completes in the finally block.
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
