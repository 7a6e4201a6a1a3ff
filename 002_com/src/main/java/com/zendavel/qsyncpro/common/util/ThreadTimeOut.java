/*
 * Runs a task on a new single-thread executor and blocks the calling thread until the task
 * finishes or the timeout passes. isTimeout then reports whether the task failed to finish
 * normally. The task's returned string is discarded.
 */
package com.zendavel.qsyncpro.common.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ThreadTimeOut {
    private boolean mIsTimeout = false;

    /**
     * mIsTimeout becomes true on a timeout, on an exception from the task, and on interruption of
     * the waiting thread. Interruption also restores the interrupt flag for the caller. The
     * executor is shut down once get has returned or one of these cases has been handled.
     */
    public ThreadTimeOut(final Callable<String> task, int timeout, TimeUnit timeUnit) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<String> future = executor.submit(task);

        try {
            future.get(timeout, timeUnit); // <--- you can specify seconds, or milliseconds.
        } catch (InterruptedException | ExecutionException e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            // the task did not complete successfully
            future.cancel(true);
            mIsTimeout = true;
        } catch (TimeoutException e) {
            // stop the code that is taking too long
            future.cancel(true);
            mIsTimeout = true;
        }
        executor.shutdownNow();
    }

    /**
     * Here the timeout is in seconds.
     */
    public ThreadTimeOut(final Callable<String> task, int timeout) {
        this(task, timeout, TimeUnit.SECONDS);
    }

    public boolean isTimeout() {
        return mIsTimeout;
    }
}
