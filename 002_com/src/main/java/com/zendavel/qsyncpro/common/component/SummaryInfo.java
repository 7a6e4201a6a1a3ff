/*
 * Holds transfer counters as display strings, plus a transfer rate formatted as a size per second.
 * Both constructors go through setSummaryInfo, which keeps the previous value of any argument
 * passed as null. The in-queue count is computed on demand from the stored counters.
 */
package com.zendavel.qsyncpro.common.component;

import android.content.Context;

import com.lanmetro.common.library.util.QCL_FileSizeConvert;

public final class SummaryInfo {
    private String mTotalCount = "";
    private String mCompletedCount = "";
    private String mFailedCount = "";
    private String mIncompleteCount = "";
    private String mTransferRate = "";

    public SummaryInfo(Context context) {
        setSummaryInfo(context, "0", "0", "0", "0", "0");
    }


    public SummaryInfo(Context context, String totalCount, String completedCount, String failedCount, String incompleteCount, String transferRate) {
        setSummaryInfo(context, totalCount, completedCount, failedCount, incompleteCount, transferRate);
    }

    public void setSummaryInfo(Context context, String totalCount, String completedCount, String failedCount, String incompleteCount, String transferRate){
        if (totalCount != null) {
            mTotalCount = totalCount;
        }
        if (completedCount != null) {
            mCompletedCount = completedCount;
        }
        if (failedCount != null) {
            mFailedCount = failedCount;
        }
        if (incompleteCount != null) {
            mIncompleteCount = incompleteCount;
        }
        if (transferRate != null) {
            // The rate must parse as a number, or NumberFormatException propagates. The value is
            // truncated toward zero to a long before formatting, so 1536.7 is formatted as 1536
            // and given a /s suffix.
            float filesize = Float.parseFloat(transferRate);
            mTransferRate = QCL_FileSizeConvert.convertToStringRepresentation(context, (long)filesize)+"/s";
        }
    }

    public String getTotalCount() {
        return mTotalCount;
    }

    public String getCompletedCount() {
        return mCompletedCount;
    }

    public String getFailedCount() {
        return mFailedCount;
    }

    public String getIncompleteCount() {
        return mIncompleteCount;
    }

    public String getTransferRate() {
        return mTransferRate;
    }

    public String getInQueueCount() {
        // Equals total minus completed minus failed; for example 10, 6 and 1 give "3". Each of the
        // three counters must hold an integer string.
        return Integer.toString(Integer.valueOf(mTotalCount) - Integer.valueOf(mCompletedCount) - Integer.valueOf(mFailedCount));
    }
}
