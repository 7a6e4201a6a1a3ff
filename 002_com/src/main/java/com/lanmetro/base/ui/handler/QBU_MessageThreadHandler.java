/*
 * Pairs a Handler with a HandlerThread it owns. build starts the thread and binds the handler to
 * that thread's looper, and each message is passed to the listener on that thread. close drops
 * pending work and ends the thread.
 */
package com.lanmetro.base.ui.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * A Handler running on its own background thread; each message goes to the listener on that
 * thread. close() ends the thread.
 */
public class QBU_MessageThreadHandler extends Handler {

    public interface OnMessageThreadHandlerListener {
        void onHandleThreadMessage(Message msg);
    }

    private final HandlerThread mThread;
    private final OnMessageThreadHandlerListener mListener;

    /**
     * The constructor is private, so instances come only from build, which starts the thread
     * first. HandlerThread.getLooper returns null for a thread that has not been started.
     */
    private QBU_MessageThreadHandler(HandlerThread thread, OnMessageThreadHandlerListener listener) {
        super(thread.getLooper());
        mThread = thread;
        mListener = listener;
    }

    public static QBU_MessageThreadHandler build(String name, OnMessageThreadHandlerListener listener) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new QBU_MessageThreadHandler(thread, listener);
    }

    @Override
    public void handleMessage(Message msg) {
        // A null listener is allowed, and messages are then dropped.
        if (mListener != null) {
            mListener.onHandleThreadMessage(msg);
        }
    }

    public void close() {
        // Every pending message and callback is removed before quitSafely ends the looper, so
        // nothing queued earlier runs after close.
        removeCallbacksAndMessages(null);
        mThread.quitSafely();
    }
}
