package com.lanmetro.common.library.datastruct;

/** A cancel request that a long job checks and a progress dialog can raise. */
public class QCL_Cancel {
    public interface OnCancelListener {
        void onCancel();
    }

    private volatile boolean mCancelled = false;
    private OnCancelListener mListener = null;

    public void setOnCancelListener(OnCancelListener listener) {
        mListener = listener;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public void cancel() {
        mCancelled = true;
        OnCancelListener listener = mListener;
        if (listener != null) {
            listener.onCancel();
        }
    }
}
