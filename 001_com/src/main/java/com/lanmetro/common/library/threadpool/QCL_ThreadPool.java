/*
 * Runs submitted jobs through a ThreadPoolExecutor whose pending order can be changed while work
 * is running. SubmitJob wraps each job in a TaskJob, and newTaskFor wraps that in a
 * PriorityFuture, which is tracked in mExecList in priority order. Promoting an id or group
 * re-sorts mExecList and refills the work queue from it; the running job is then cancelled and
 * resubmitted so the promoted one starts next. beforeExecute and afterExecute keep
 * mCurrentRunnable and mExecList current, and can arm a delayed shutdownNow once the queue is
 * empty. Ids come either from the caller or from a name's hashCode.
 */
package com.lanmetro.common.library.threadpool;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanmetro.common.library.thread.QCL_EasyHandlerThread;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Every future run here is expected to be a PriorityFuture built from a TaskJob, because
 * mCurrentRunnable and queue entries are cast to that type without checks.
 */
public class QCL_ThreadPool extends ThreadPoolExecutor {
    // Delay before an idle self-shutdown pool is shut down.
    private static final int SHUTDOWN_NOW_DELAY = 3;  // in minute

    /**
     * The comparator sorts priorities in ascending order, so -1 runs before 0.
     */
    public static final int PRIORITY_FIRST          = -1;
    public static final int PRIORITY_NORMAL         = 0;

    /**
     * Futures still tracked by the pool, in queue order; the running future stays here until
     * afterExecute removes it, so a size of 1 means only the running job is left.
     */
    private CopyOnWriteArrayList<PriorityFuture> mExecList;
    /**
     * The last future handed to beforeExecute; nothing clears it when that future finishes, so
     * checks that need a live job also test isDone.
     */
    private Runnable mCurrentRunnable;
    /**
     * Always the same queue object the executor takes work from, so clearing or refilling it
     * changes what the worker runs next.
     */
    private BlockingQueue<Runnable> mWorkQueue;
    private boolean mSelfShutdownAfterTasksCompleted;
    private String mPoolName;
    /**
     * Lock for compound edits of mExecList; single reads of the copy-on-write list also happen
     * without it.
     */
    private Object mExecListObj;
    /**
     * Only created when self-shutdown is enabled and null otherwise, which is why beforeExecute
     * checks it for null.
     */
    private QCL_EasyHandlerThread mDelayShutdownThread;

    public QCL_ThreadPool(@Nullable String simpleName, boolean isAutoShutdown) {
        // With an unbounded LinkedBlockingQueue the executor never starts threads beyond the core
        // size, so this pool runs jobs one at a time on a single worker.
        super(1, Integer.MAX_VALUE,
            0L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new RejectedExecutionHandler() {
                // Rejected tasks, for example ones submitted after shutdown, are dropped without
                // an exception.
                @Override
                public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {

                }
            });
        mExecListObj = new Object();
        mExecList = new CopyOnWriteArrayList<>();
        mCurrentRunnable = null;
        // Kept as the executor's own queue so rebuildWorkQueue can reorder the tasks that are
        // actually pending.
        mWorkQueue = super.getQueue();
        mPoolName = simpleName;
        mSelfShutdownAfterTasksCompleted = isAutoShutdown;
        if (mSelfShutdownAfterTasksCompleted) {
            // mHandlerCallback is already set here, because field initializers run after super()
            // returns and before the rest of the constructor body.
            this.mDelayShutdownThread = new QCL_EasyHandlerThread("qPool-" + simpleName + "-SDThread", 5, 30000, mHandlerCallback);
        }
    }

    public QCL_ThreadPool(String simpleName, boolean isAutoShutdown, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        // Same setup as the other constructor, but the caller's sizes and queue decide whether
        // more than one worker can ever run.
        super(corePoolSize, maximumPoolSize,
                keepAliveTime, unit,
                workQueue,
                new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {

                    }
                });
        mExecListObj = new Object();
        mExecList = new CopyOnWriteArrayList<>();
        mCurrentRunnable = null;
        mWorkQueue = workQueue;
        mPoolName = simpleName;
        mSelfShutdownAfterTasksCompleted = isAutoShutdown;
        if (mSelfShutdownAfterTasksCompleted) {
            this.mDelayShutdownThread = new QCL_EasyHandlerThread("DelayShutdownThread", 5, 30000, mHandlerCallback);
        }
    }
    
    /**
     * Any message posted to the delayed-shutdown thread ends the whole pool with shutdownNow.
     */
    private final Handler.Callback mHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            shutdownNow();
            return false;
        }
    };

    /**
     * Called by submit before the task is queued, so each job is tracked in mExecList before the
     * worker can take it.
     */
    @Override
    protected final <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
        PriorityFuture<T> tPriorityFuture = null;
        try {
            RunnableFuture<T> tRunnableFuture = super.newTaskFor(callable);
            tPriorityFuture = new PriorityFuture<>(tRunnableFuture, callable);
        } catch (Exception e) {
            DebugLog.log(e);
            // If wrapping fails, for example because the callable is not a TaskJob, the null
            // result reaches submit unchanged.
            return tPriorityFuture;
        }

        // A second job with an id that is already tracked still gets a future and still runs, but
        // it stays out of mExecList; rebuildWorkQueue keeps such untracked entries at the tail.
        try {
            // skip adding if a future with the same id is already in the list
            for (PriorityFuture tmpFuture : mExecList) {
                if (tmpFuture != null && tmpFuture.getpId() == tPriorityFuture.pId) {
                    return tPriorityFuture;
                }
            }

            synchronized (mExecListObj) {
                mExecList.add(tPriorityFuture);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return tPriorityFuture;
    }

    /**
     * Gives the matching id the new priority and, when that priority is PRIORITY_FIRST, demotes
     * any other FIRST job so that only one holds it. Example: tracked A(0), B(-1), C(0); promoting
     * C gives A(0), B(0), C(-1), and the stable sort yields C, A, B.
     */
    private void changePriorityById(int pId, int pri) {
        try {
            synchronized (mExecListObj) {
                // The PriorityFuture keeps its own copy of the priority, so both it and its
                // TaskJob are updated; the TaskJob's value is the one a resubmitted future copies.
                for (PriorityFuture task : mExecList) {
                    if (task != null) {
                        if (task.pId == pId) {
                            ((TaskJob)task.mCallable).setPriority(pri);

                            task.setPriority(pri);
                            task.setInsetTime(System.currentTimeMillis());
                            DebugLog.log("change priority, id:" + task.pId + ", pri:" + task.priority);
                        }
                        else {
                            // if set as first in queue
                            if (pri == PRIORITY_FIRST && task.getPriority() == PRIORITY_FIRST)
                                task.setPriority(PRIORITY_NORMAL);
                        }
                    }
                }
                // Re-entering the lock inside sortByPriority is allowed because synchronized locks
                // are reentrant.
                sortByPriority();
            }
            // Cancels the running job and resubmits it at PRIORITY_NORMAL, so the job just
            // promoted can start next, unless the running job is the one promoted.
            if (mCurrentRunnable == null || ((PriorityFuture)mCurrentRunnable).getpId() != pId) {
                // Passing true makes the cancelled job resubmit itself at PRIORITY_NORMAL, to the
                // end of the queue.
                skipCurrentThread(true);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Works like changePriorityById, but every tracked job in the group is promoted, and the
     * running job is skipped even when it belongs to the group.
     */
    private void changePriorityByGroupId(int gId, int pri) {
        try {
            synchronized (mExecListObj) {
                for (PriorityFuture task : mExecList) {
                    if (task != null) {
                        if (task.gId == gId) {
                            ((TaskJob)task.mCallable).setPriority(pri);

                            task.setPriority(pri);
                            task.setInsetTime(System.currentTimeMillis());
                            DebugLog.log("change Group priority, id:" + task.pId + ", pri:" + task.priority);
                        }
                        else {
                            // if set as first in queue
                            if (pri == PRIORITY_FIRST && task.getPriority() == PRIORITY_FIRST)
                                task.setPriority(PRIORITY_NORMAL);
                        }
                    }
                }
                sortByPriority();

                // With no more than one tracked future nothing else is waiting, so the running job
                // is not interrupted.
                if (mExecList != null && mExecList.size() <= 1) {
                    return;
                }
            }
            skipCurrentThread(true);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    public void setPriorityFirstById(int pId) {
        changePriorityById(pId, PRIORITY_FIRST);
    }

    public void setPriorityFirstByGroupId(int gId) {
        changePriorityByGroupId(gId, PRIORITY_FIRST);
    }

    /**
     * Sorts a copy and swaps it in, so readers of the copy-on-write list never see it half sorted;
     * Collections.sort is stable, so equal priorities keep their order of submission.
     */
    private void sortByPriority() {
        try {
            List<PriorityFuture> list = new ArrayList<>(mExecList);
            Collections.sort(list, new ComparePriority());

            synchronized (mExecListObj) {
                mExecList.clear();
                mExecList.addAll(list);
            }
            list.clear();

            rebuildWorkQueue();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Refills the executor queue from mExecList and puts entries that are not tracked after them.
     * Because the running future is still tracked, it can be queued again here; afterExecute
     * removes that copy once it finishes.
     */
    private void rebuildWorkQueue() {
        List<Runnable> untracked = new ArrayList<>();
        for (Runnable r : mWorkQueue) {
            if (!mExecList.contains(r)) {
                untracked.add(r);
            }
        }
        mWorkQueue.clear();
        mWorkQueue.addAll(mExecList);
        mWorkQueue.addAll(untracked);
    }

    /**
     * Counts tracked futures, including the running one until afterExecute has run.
     */
    public int getExecutingSize() {
        synchronized (mExecListObj) {
            return mExecList.size();
        }
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        try {
            super.beforeExecute(t, r);
            // The value is cast to PriorityFuture later on, so this relies on every task coming
            // from newTaskFor.
            mCurrentRunnable = r;
            if (this.mDelayShutdownThread != null) {
                // A new job starting cancels any pending delayed shutdown.
                this.mDelayShutdownThread.useHandler().removeMessages(0);
            }
        } catch (Exception e) {
            DebugLog.log(e);
            mCurrentRunnable = null;
        }
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        try {
            super.afterExecute(r, t);

            // Removes a copy that rebuildWorkQueue may have queued again while this future was
            // running.
            mWorkQueue.remove(r);
            synchronized (mExecListObj) {
                mExecList.remove(r);

                if (mSelfShutdownAfterTasksCompleted) {
                    try {
                        Handler tHandler = mDelayShutdownThread.useHandler();
                        tHandler.removeMessages(0);
                        // When the queue is empty, shutdown is posted SHUTDOWN_NOW_DELAY minutes
                        // later, i.e. 3 * 60 * 1000 = 180000 ms; the next beforeExecute removes it
                        // if more work arrives.
                        if (mWorkQueue.size() == 0) {
                            tHandler.sendEmptyMessageDelayed(0, 1000 * 60 * SHUTDOWN_NOW_DELAY);
                        }
                    } catch (Exception e) {
                        DebugLog.log(e);
                        // If the handler cannot be used, an empty queue shuts the pool down at
                        // once instead of after the delay.
                        if (mWorkQueue.size() == 0) {
                            shutdownNow();
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Calls shutdown first so no new task is accepted, then lets the executor interrupt workers
     * and return the queued tasks it never started; cancelling tracked futures afterwards passes
     * false, so none of them is resubmitted.
     */
    @Override
    public List<Runnable> shutdownNow() {
        super.shutdown();
        List<Runnable> tList = super.shutdownNow();
        try {
            if (mExecList != null) {
                synchronized (mExecListObj) {
                    //shutdown all task including running
                    for (PriorityFuture f : mExecList) {
                        // Each cancel removes its future from mExecList inside this loop;
                        // iteration runs over the list's snapshot, so the removals do not disturb
                        // it.
                        f.cancel(true, false);
                    }

                    mExecList.clear();

                    // The running future is cancelled again in case it was no longer tracked.
                    if (mCurrentRunnable != null) {
                        ((PriorityFuture)mCurrentRunnable).cancel(true, false);
                    }
                }
            }
            mWorkQueue.clear();
        } catch (Exception e) {
            DebugLog.log(e);
        }
        DebugLog.log("180930 - ThreadPool was shutdown, name:" + Thread.currentThread().getName());
        return tList;
    }

    /**
     * Two names with equal hashCode values map to the same id.
     */
    public boolean hasThreadByName(String name) {
        return hasThreadById(name.hashCode());
    }

    /**
     * A finished current runnable does not count, but any tracked future with the id counts,
     * whether it is queued or running.
     */
    public boolean hasThreadById(long pId) {
        if (mExecList != null) {
            synchronized (mExecListObj) {
                if (mCurrentRunnable != null && ((PriorityFuture)mCurrentRunnable).getpId() == pId && !((PriorityFuture)mCurrentRunnable).isDone())
                    return true;
                for (PriorityFuture f : mExecList) {
                    if (f != null && f.getpId() == pId)
                        return true;
                }
            }
        }
        return false;
    }

    public boolean shutdownNowByName(String name) {
        return shutdownNowById(name.hashCode());
    }

    /**
     * Cancels the current runnable without resubmitting it if its id matches; otherwise removes
     * the first queued job with the id. Returns true when either action happened.
     */
    public boolean shutdownNowById(long pId) {
        boolean isDeleteSuccess = false;
        try {
            if (mExecList != null) {
                synchronized (mExecListObj) {
                    if (mCurrentRunnable != null && ((PriorityFuture)mCurrentRunnable).getpId() == pId) {
                        ((PriorityFuture)mCurrentRunnable).cancel(true, false);
                        isDeleteSuccess = true;
                    } else {
                        // removeJobById takes the same lock again, which reentrancy allows.
                        isDeleteSuccess = removeJobById(pId);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        if (isDeleteSuccess) {
            DebugLog.log("Thread was shutdown, name:" + Thread.currentThread().getName()
                    + ", pId:" + pId);
        }
        return isDeleteSuccess;
    }

    /**
     * Same as shutdownNowById but matched by group; removeJobByGroupId removes only the first
     * queued job in the group.
     */
    public void shutdownNowByGroupId(long gId) {
        boolean isDeleteSuccess = false;
        try {
            if (mExecList != null) {
                synchronized (mExecListObj) {
                    if (mCurrentRunnable != null && ((PriorityFuture)mCurrentRunnable).getgId() == gId) {
                        ((PriorityFuture)mCurrentRunnable).cancel(true, false);
                        isDeleteSuccess = true;
                    }
                    else {
                        isDeleteSuccess = removeJobByGroupId(gId);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        if (isDeleteSuccess) {
            DebugLog.log("Thread was shutdown, name:" + Thread.currentThread().getName()
                    + ", gId:" + gId);
        }
    }

    /**
     * With true, the running job is cancelled and resubmitted at PRIORITY_NORMAL to the end of the
     * queue; with false it is only cancelled. Nothing happens when no job has started yet.
     */
    public void skipCurrentThread(boolean isBeCanceled) {
        PriorityFuture priorityFuture = null;
        synchronized (mExecListObj) {
            try {
                if (mCurrentRunnable != null) {
                    priorityFuture = (PriorityFuture)mCurrentRunnable;
                    priorityFuture.cancel(true, isBeCanceled);
                    DebugLog.log("--skipCurrentThread, id:" + priorityFuture.pId);
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    /**
     * Removes only the first future with the id, and only from mExecList, leaving the executor
     * queue as it is.
     */
    private void removeItemFromExecListById(long pId) {
        synchronized (mExecListObj) {
            try {
                Iterator<PriorityFuture> iterator = mExecList.iterator();
                while (iterator.hasNext()) {
                    PriorityFuture futrue = iterator.next();
                    if (futrue != null && futrue.getpId() == pId) {
                        mExecList.remove(futrue);
                        break;
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    /**
     * Unlike removeItemFromExecListById, this also drops the future from the executor queue and
     * then rebuilds the queue from mExecList.
     */
    public boolean removeJobById(long pId) {
        synchronized (mExecListObj) {
            boolean isFind = false;
            Iterator<PriorityFuture> iterator = mExecList.iterator();
            while (iterator.hasNext()) {
                PriorityFuture futrue = iterator.next();
                if (futrue != null && futrue.getpId() == pId) {
                    mExecList.remove(futrue);
                    mWorkQueue.remove(futrue);
                    isFind = true;
                    break;
                }
            }

            if (isFind) {
                rebuildWorkQueue();
            }
            return isFind;
        }
    }

    /**
     * Stops after the first match, so only one job of the group is removed per call.
     */
    public boolean removeJobByGroupId(long gId) {
        synchronized (mExecListObj) {
            boolean isFind = false;
            Iterator<PriorityFuture> iterator = mExecList.iterator();
            while (iterator.hasNext()) {
                PriorityFuture futrue = iterator.next();
                if (futrue != null && futrue.getgId() == gId) {
                    mExecList.remove(futrue);
                    mWorkQueue.remove(futrue);
                    isFind = true;
                    break;
                }
            }

            if (isFind) {
                rebuildWorkQueue();
            }
            return isFind;
        }
    }

    /**
     * The name's hashCode, widened to long, becomes the job id, matching hasThreadByName and
     * shutdownNowByName.
     */
    public void SubmitJob(String name, int gid, @NonNull JobCallable callable) {
        SubmitJob((long)name.hashCode(), gid, callable);
    }

    public void SubmitJob(long id, int gid, @NonNull JobCallable callable) {
        if (callable == null) {
            return;
        }

        // A shut-down executor rejects new tasks, so the job is refused here rather than dropped
        // silently by the empty rejection handler.
        if (isShutdown()) {
            DebugLog.log("NOTE!! Thread pool is isShutdown, please create a new instance of ThreadPool");
            return;
        }

        // New jobs always start at PRIORITY_NORMAL; only the setPriorityFirst methods raise them.
        TaskJob job = new TaskJob(id, gid, QCL_ThreadPool.PRIORITY_NORMAL, callable);
        DebugLog.log("Scheduling: id:" + id + ", groupId:" + gid + ", pri:" + job.priority);
        // submit goes through newTaskFor, which tracks the future in mExecList before it is
        // queued.
        submit(job);
        // Does nothing when the core thread is already running.
        prestartCoreThread();
    }

    /**
     * Although it extends Thread, the pool uses it only as a JobCallable: call() runs on the
     * pool's worker, and interrupt(boolean) sets the isCanceled flag rather than interrupting a
     * thread.
     */
    public abstract static class QCL_Job extends Thread implements JobCallable {
        protected boolean isCanceled = false;
        private boolean isLastTask = false;

        /**
         * Called by TaskJob.call on the worker thread just before call(), with the ids and
         * priority the job was scheduled with.
         */
        public abstract void onThreadStart(long pId, int gId, int priority);

        public void interrupt(boolean isCanceled) {
            this.isCanceled = isCanceled;
        }

        /**
         * Set to true when the job starts while no other tracked job is pending.
         */
        public boolean isLastTask() {
            return isLastTask;
        }

        public void setLastTask(boolean lastTask) {
            isLastTask = lastTask;
        }
    }

    /**
     * Carries the ids and the current priority to newTaskFor, which copies them into the
     * PriorityFuture, and runs the wrapped job.
     */
    private class TaskJob implements Callable<Long> {
        private long pId;
        private int gId;
        private int priority;
        private JobCallable mCallable;

        /**
         * Jobs created this way belong to group 0.
         */
        public TaskJob(long id, int priority, JobCallable callable) {
            pId = id;
            gId = 0;
            this.priority = priority;
            mCallable = callable;
        }

        public TaskJob(long id, int groupId, int priority, JobCallable callable) {
            pId = id;
            gId = groupId;
            this.priority = priority;
            mCallable = callable;
        }

        @Override
        public Long call() throws Exception {
            // Clears a cancel flag left over from a skipped run before the job runs again.
            resetInterruptCancel();

            if (mCallable instanceof QCL_Job) {
                ((QCL_Job)mCallable).onThreadStart(pId, gId, priority);
            }

            // Renames the pool's worker thread, so the name stays after the job ends.
            if (QCL_ThreadPool.this.mPoolName != null) {
                Thread.currentThread().setName("qPool-" + QCL_ThreadPool.this.mPoolName);
            }
            // mExecList still holds this job's own future, so a size of 1 means nothing else is
            // waiting.
            if (QCL_ThreadPool.this.mExecList != null && QCL_ThreadPool.this.mExecList.size() <= 1 && mCallable instanceof QCL_Job) {
                ((QCL_Job) mCallable).setLastTask(true);
            }
            // The Long result becomes the value of the future returned by submit.
            return (mCallable != null) ? mCallable.call() : null;
        }

        public long getId() {
            return pId;
        }

        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public int getgId() {
            return gId;
        }

        public void setgId(int gId) {
            this.gId = gId;
        }

        /**
         * Cancellation only sets the job's own flag; the job has to check isCanceled itself to
         * stop.
         */
        public void setInterruptCancel() {
            if (mCallable != null) {
                mCallable.interrupt(true);
            }
        }

        public void resetInterruptCancel() {
            if (mCallable != null) {
                mCallable.interrupt(false);
            }
        }
    }

    /**
     * interrupt(true) is called when the job's future is cancelled, and interrupt(false) is called
     * each time the job starts.
     */
    public interface JobCallable extends Callable<Long> {
        void interrupt(boolean isBeCanceled);
    }
    
    /**
     * Null entries sort first, then by ascending priority; entries are cast to PriorityFuture.
     */
    private static class ComparePriority implements Comparator<Runnable> {
        @Override
        public int compare(Runnable lhs, Runnable rhs) {
            if (lhs == null && rhs == null)
                return 0;
            if (lhs == null)
                return -1;
            if (rhs == null)
                return +1;

            int lhsPriority = ((PriorityFuture)lhs).getPriority();
            int rhsPriority = ((PriorityFuture)rhs).getPriority();

            if (lhsPriority > rhsPriority)
                return +1;
            if (lhsPriority < rhsPriority)
                return -1;

            return 0;
        }
    }

    /**
     * Delegates execution and results to the executor's own future and adds the id, group and
     * priority used for ordering and lookup; it is the Runnable that beforeExecute receives.
     */
    private class PriorityFuture<T> implements RunnableFuture<T> {
        private RunnableFuture<T> src;
        private Callable<T> mCallable;
        private long pId; //for TaskJob
        private int gId;
        private int priority;
        private long insetTime;

        public PriorityFuture(RunnableFuture<T> other, Callable<T> callable) {
            // Throws ClassCastException for any callable that is not a TaskJob; newTaskFor catches
            // it.
            TaskJob t = (TaskJob)callable;
            src = other;
            mCallable = callable;
            pId = t.getId();
            gId = t.getgId();
            priority = t.getPriority();
            insetTime = System.currentTimeMillis();
        }

        public int getPriority() {
            return priority;
        }

        public void setPriority(int p) { priority = p; }

        public int getgId() {
            return gId;
        }

        public void setgId(int gId) {
            this.gId = gId;
        }

        public long getpId() {
            return pId;
        }

        public long getInsetTime() {
            return insetTime;
        }

        public void setInsetTime(long t) {
            insetTime = t;
        }

        /**
         * With removeFromList true and the task not finished, the future stops being tracked, the
         * TaskJob is reset to PRIORITY_NORMAL and, if isBeCanceled, submitted again before its old
         * run is interrupted. Otherwise removeFromList is passed on as mayInterruptIfRunning.
         */
        public boolean cancel(boolean removeFromList, boolean isBeCanceled) {
            if (removeFromList) {
                removeItemFromExecListById(pId);

                // Priority is reset before submit because newTaskFor copies the TaskJob's priority
                // into the new future.
                if (!src.isDone()) {
                    // Reset priority; the job is resubmitted when it is only skipped.
                    ((TaskJob)mCallable).setPriority(PRIORITY_NORMAL);

                    // After shutdown this resubmit reaches the no-op rejection handler and is
                    // dropped.
                    if (isBeCanceled) {
                        submit(mCallable);
                    }
                    // The executor's future is interrupted and the job's own cancel flag is set as
                    // well.
                    src.cancel(true);
                    ((TaskJob)mCallable).setInterruptCancel();
                    return true;
                }
            }

            return src.cancel(removeFromList);
        }

        /**
         * The standard Future cancel never resubmits the job.
         */
        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return cancel(mayInterruptIfRunning, false);
        }

        @Override
        public boolean isCancelled() {
            return src.isCancelled();
        }

        @Override
        public boolean isDone() {
            return src.isDone();
        }

        @Override
        public T get() throws InterruptedException, ExecutionException {
            return src.get();
        }

        @Override
        public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return src.get(timeout, unit);
        }

        /**
         * Running an already cancelled future does nothing, so a cancelled copy left in the queue
         * runs no job code.
         */
        @Override
        public void run() {
            src.run();
        }
    }
}
