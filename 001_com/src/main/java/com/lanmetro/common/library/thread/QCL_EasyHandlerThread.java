package com.lanmetro.common.library.thread;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A handler thread that starts when its handler is first used, and starts again after quit().
 * Messages are handled by the given callback on that thread.
 */
public class QCL_EasyHandlerThread {
    private final String mName;
    private final int mPriority;
    private final long mQuitTimeout;
    private final Handler.Callback mCallback;
    private HandlerThread mThread = null;
    private Handler mHandler = null;

    /**
     * @param priority    the thread's priority (android.os.Process values)
     * @param quitTimeout how long quit() waits for the thread to end, in milliseconds
     */
    public QCL_EasyHandlerThread(String name, int priority, long quitTimeout, Handler.Callback callback) {
        mName = name;
        mPriority = priority;
        mQuitTimeout = quitTimeout;
        mCallback = callback;
    }

    public synchronized Handler useHandler() {
        if (mThread == null || !mThread.isAlive()) {
            mThread = new HandlerThread(mName, mPriority);
            mThread.start();
            mHandler = new Handler(mThread.getLooper(), mCallback);
        }
        return mHandler;
    }

    /** Ends the thread once the messages that are due now are handled. */
    public void quit() {
        HandlerThread thread;
        synchronized (this) {
            thread = mThread;
            mThread = null;
            mHandler = null;
        }
        if (thread == null) {
            return;
        }
        thread.quitSafely();
        if (thread != Thread.currentThread()) {
            try {
                thread.join(mQuitTimeout);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
