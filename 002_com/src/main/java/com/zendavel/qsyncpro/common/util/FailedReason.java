/*
 * Pairs a failure kind with the throwable behind it. Both are fixed at construction, and either
 * may be null because the constructor does not check them.
 */
package com.zendavel.qsyncpro.common.util;

/**
 * Why an item process failed, handed to ItemProcessListenerInterface.onProcessingFailed.
 */
public class FailedReason
{
    public enum FailedType
    {
        UNKNOWN
    }

    private final FailedType mType;
    private final Throwable mCause;

    public FailedReason(FailedType type, Throwable cause)
    {
        mType = type;
        mCause = cause;
    }

    public FailedType getType()
    {
        return mType;
    }

    public Throwable getCause()
    {
        return mCause;
    }
}
