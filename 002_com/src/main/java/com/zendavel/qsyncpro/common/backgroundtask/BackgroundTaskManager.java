/*
 * Keeps one process-wide list of background tasks and drives them on two fixed pools of three
 * threads: one polls task status, the other runs cancellations. Tasks enter through add, and
 * startUpdateStatus turns polling on. Each task still at status -1 or processing then gets a
 * runnable that queries it, tells every registered listener, sleeps for the next interval in the
 * retry table and requeues itself until the task settles or polling stops. The list, both pools
 * and the polling flag are shared state guarded by the manager's monitor, built lazily by
 * initialize and torn down by deinitialize. Tasks must extend BackgroundTaskBase, because their
 * state is read through casts.
 */
package com.zendavel.qsyncpro.common.backgroundtask;

import com.zendavel.qsyncpro.common.backgroundtask.impl.BackgroundTaskBase;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BackgroundTaskManager
{
    /**
     * Lazily creates the single instance; being static synchronized, it locks on the class, so two
     * first callers cannot build two managers.
     */
    public synchronized static BackgroundTaskManager getInstance()
    {
        if (instance == null) instance = new BackgroundTaskManager();
        return instance;
    }
    private static BackgroundTaskManager instance = null;
    /**
     * Static object whose finalizer runs only when the garbage collector reclaims it along with
     * the class's statics; it then stops both pools and drops the task list through deinitialize.
     */
    private static final Object FINALIZER = new Object()
    {
        @Override
        protected void finalize() throws Throwable
        {
            DebugLog.log(BackgroundTaskManager.class.getName() + " being unloaded!!!");
            if (instance != null) {
                instance.deinitialize();
            }
            super.finalize();
        }
    };


    /**
     * Copy-on-write, so notification iterates a snapshot while listeners are added or removed from
     * other threads without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<StatusUpdateListener> mStatusUpdateListenerList = new CopyOnWriteArrayList<>();

    /**
     * Polling switch read by every poll runnable before it notifies and before it requeues itself,
     * so clearing it ends each poll loop after its current pass.
     */
    private boolean doUpdateTaskStatus = false;
    private static final int DEFAULT_THREAD_POOL_SIZE = 3;
    private List<BackgroundTask> taskList;
    private Executor updateTaskExecutor;
    private Executor operateTaskExecutor;
    /**
     * Seconds to wait between polls of one task, indexed by how many polls it has had: the first
     * five waits are 2 s and the sixth is 3 s; once the last entry, 610, is reached it is reused
     * for every later poll.
     */
    public static final int[] RETRY_INTERVAL_IN_SECONDS =
    {
        2, 2, 2, 2, 2,
        3, 3, 3, 3, 3,
        5, 5, 5, 5, 5,
        8, 8, 8, 8, 8,
        13, 13, 13, 13, 13,
        21, 21, 21, 21, 21,
        34, 34, 34, 34, 34,
        55, 55, 55, 55, 55,
        89, 89, 89, 89, 89, 89,
        144, 144, 144, 144, 144,
        233, 233, 233, 233, 233,
        377, 377, 377, 377, 377, 377,
        610, 610, 610, 610, 610
    };

    /**
     * Runs a task's cancel on the operation pool, off the caller's thread, then notifies listeners
     * so they can redraw the task.
     */
    private class CancelTaskRunnable implements Runnable
    {
        BackgroundTask mTask;

        public CancelTaskRunnable(BackgroundTask task)
        {
            mTask = task;
        }

        @Override
        public void run()
        {
            if (mTask == null)
            {
                return;
            }
            mTask.cancel();
            notifyStatusUpdateListener(mTask);
        }
    }

    private class QueryTaskStatusRunnable implements Runnable
    {
        /**
         * Position in the retry table; the runnable requeues itself rather than a new copy, so
         * this index keeps growing across passes for the same task.
         */
        private int mRetryThresholdIndex = 0;
        BackgroundTask mTask;

        public QueryTaskStatusRunnable(BackgroundTask task)
        {
            mTask = task;
        }

        @Override
        public void run()
        {
            if (mTask == null)
            {
                return;
            }

            mTask.queryStatus();

            // With polling off, the query still runs, but nobody is told and the task is not
            // requeued, so updateStatus alone gives one silent refresh.
            if (doUpdateTaskStatus)
            {
                notifyStatusUpdateListener(mTask);
                // Polling continues only while the status is -1 or the task reports processing;
                // any other result ends the loop for this task.
                if (((BackgroundTaskBase)mTask).getState().getStatus() == -1 || ((BackgroundTaskBase)mTask).isProcessing())
                {
                    try
                    {
                        // Multiplying by 1000 turns seconds into milliseconds. The sleep holds one
                        // of the three pool threads, so with more than three tasks in flight the
                        // rest wait in the queue behind sleeping pollers.
                        Thread.sleep(RETRY_INTERVAL_IN_SECONDS[mRetryThresholdIndex] * 1000);
                        if (mRetryThresholdIndex < RETRY_INTERVAL_IN_SECONDS.length - 1)
                        {
                            mRetryThresholdIndex++;
                        }
                        // Rechecks under the manager lock, because during the sleep
                        // stopUpdateStatus or deinitialize may have cleared the flag or shut down
                        // and nulled the executor, and a shut-down pool rejects new work.
                        synchronized (BackgroundTaskManager.this)
                        {
                            if (doUpdateTaskStatus && updateTaskExecutor != null && !((ExecutorService) updateTaskExecutor).isShutdown())
                            {
                                updateTaskExecutor.execute(QueryTaskStatusRunnable.this);
                            }
                        }
                    }
                    catch (InterruptedException e)
                    {
                        // Reached when shutdownNow interrupts the sleep; the requeue is skipped,
                        // so that poll loop ends here.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private BackgroundTaskManager()
    {
    }

    /**
     * Duplicates are accepted, since List.add never rejects; listeners are told on the caller's
     * thread while the manager lock is held.
     */
    public synchronized boolean add(BackgroundTask task)
    {
        initialize();
        boolean result = taskList.add(task);

        notifyStatusUpdateListener(task);

        return result;
    }

    /**
     * Removes the first equal entry, queues its cancel and notifies at once; the cancel runnable
     * notifies again after cancelling, so listeners see the task twice.
     */
    public synchronized boolean remove(BackgroundTask task)
    {
        initialize();
        int idx = taskList.indexOf(task);
        if (idx == -1 || idx >= taskList.size())
        {
            return false;
        }

        BackgroundTask t = taskList.remove(idx);
        if (t != null)
        {
            operateTaskExecutor.execute(new CancelTaskRunnable(t));
        }
        notifyStatusUpdateListener(task);
        return true;
    }

    /**
     * Unlike remove, this leaves the task in the list; the only notification comes from the cancel
     * runnable after cancel returns.
     */
    public synchronized boolean cancel(BackgroundTask task)
    {
        initialize();
        int idx = taskList.indexOf(task);
        if (idx == -1 || idx >= taskList.size())
        {
            return false;
        }
        operateTaskExecutor.execute(new CancelTaskRunnable(task));
        return true;
    }

    /**
     * The flag must be set before scheduling, or the queued pollers would query once without
     * notifying or repeating.
     */
    public synchronized boolean startUpdateStatus()
    {
        doUpdateTaskStatus = true;
        return updateStatus();
    }

    /**
     * Queues one query per task whose status is -1 or processing and skips settled tasks; it
     * returns false in every case.
     */
    public synchronized boolean updateStatus()
    {
        initialize();

        for (BackgroundTask task : taskList)
        {
            if (((BackgroundTaskBase) task).getState().getStatus() != -1 && !((BackgroundTaskBase) task).isProcessing())
            {
                continue;
            }
            updateTaskExecutor.execute(new QueryTaskStatusRunnable(task));
        }
        return false;
    }

    /**
     * Refuses while any listener is registered, so callers must unregister first. Otherwise
     * shutdownNow interrupts sleeping pollers, and nulling the field lets the next initialize
     * build a fresh pool.
     */
    public synchronized boolean stopUpdateStatus()
    {
        if (mStatusUpdateListenerList.size() > 0)
        {
            return false;
        }

        doUpdateTaskStatus = false;
        if (updateTaskExecutor != null)
        {
            ((ExecutorService)updateTaskExecutor).shutdownNow();
            updateTaskExecutor = null;
        }
        return false;
    }

    /**
     * Enabling a listener that is already registered changes nothing, and so does disabling one
     * that is absent.
     */
    public synchronized void setStatusUpdateListener(StatusUpdateListener updateListener, boolean enable)
    {
        if (!enable)
        {
            mStatusUpdateListenerList.remove(updateListener);
        }
        else
        {
            if (!mStatusUpdateListenerList.contains(updateListener))
            {
                mStatusUpdateListenerList.add(updateListener);
            }
        }

    }

    /**
     * True only when the task's first occurrence is the last element. Unlike the other counting
     * and list methods, this does not call initialize, so the list must already exist.
     */
    public synchronized boolean isLastElement(BackgroundTask task)
    {
        int idx = taskList.indexOf(task);
        if (idx == -1 || idx >= taskList.size())
        {
            return false;
        }
        return idx == taskList.size() - 1;
    }

    /**
     * Counts every task except those with status 1 that are not processing; a status of -1 or any
     * other value counts as incomplete.
     */
    public synchronized int getIncompleteTaskCount()
    {
        initialize();
        int count = 0;
        for(BackgroundTask task : taskList)
        {
            if (((BackgroundTaskBase) task).getState().getStatus() == 1 && !((BackgroundTaskBase) task).getState().isProcessing())
            {
                continue;
            }
            count += 1;
        }
        return count;
    }

    public synchronized int getCompletedTaskCount()
    {
        initialize();
        int count = 0;
        for (BackgroundTask task : taskList) {
            if (((BackgroundTaskBase) task).getState().hasCompleted()) {
                count += 1;
            }
        }
        return count;
    }

    public synchronized int getRunningTaskCount()
    {
        initialize();

        int count = 0;
        for (BackgroundTask task : taskList) {
            if (((BackgroundTaskBase) task).getState().isProcessing()) {
                count += 1;
            }
        }
        return count;
    }

    public synchronized int getTotalTaskCount()
    {
        initialize();
        return taskList.size();
    }

    /**
     * Builds a new list on each call, so callers may iterate or change it without touching the
     * manager's list; before the first initialize it is empty.
     */
    public synchronized ArrayList<BackgroundTask> getTaskList()
    {
        ArrayList<BackgroundTask> result = new ArrayList<>();
        if (taskList != null)
        {
            result.addAll(taskList);
        }
        return result;
    }

    /**
     * Builds only the pieces that are null, so it is cheap at the top of each public method and
     * rebuilds a pool discarded by stopUpdateStatus or deinitialize. Each pool has three core and
     * maximum threads and an unbounded queue, so extra work waits instead of being rejected.
     */
    private synchronized void initialize()
    {
        if (taskList == null)
        {
            taskList = Collections.synchronizedList(new ArrayList<BackgroundTask>());
        }

        if (updateTaskExecutor == null)
        {
            LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
            updateTaskExecutor = new ThreadPoolExecutor(DEFAULT_THREAD_POOL_SIZE, DEFAULT_THREAD_POOL_SIZE, 0, TimeUnit.MILLISECONDS, taskQueue);
        }
        if (operateTaskExecutor == null)
        {
            LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
            operateTaskExecutor = new ThreadPoolExecutor(DEFAULT_THREAD_POOL_SIZE, DEFAULT_THREAD_POOL_SIZE, 0, TimeUnit.MILLISECONDS, taskQueue);
        }
    }

    /**
     * Clears the flag first, so pollers that are finishing a query neither notify nor requeue; it
     * then stops both pools and drops the list, and a later call that runs initialize starts
     * empty.
     */
    private synchronized void deinitialize()
    {
        doUpdateTaskStatus = false;
        if (operateTaskExecutor != null)
        {
            ((ExecutorService) operateTaskExecutor).shutdownNow();
            operateTaskExecutor = null;
        }

        if (updateTaskExecutor != null)
        {
            ((ExecutorService) updateTaskExecutor).shutdownNow();
            updateTaskExecutor = null;
        }

        if (taskList != null)
        {
            taskList.clear();
            taskList = null;
        }
    }

    /**
     * Runs on the caller's thread or on pool threads, so listeners may be invoked off the thread
     * that registered them; null entries are skipped.
     */
    private void notifyStatusUpdateListener(BackgroundTask task)
    {
        if (mStatusUpdateListenerList.size() <= 0) return;

        for (StatusUpdateListener updateListener : mStatusUpdateListenerList) {
            if (updateListener != null) {
                updateListener.onUpdate(task);
            }
        }

    }
}
