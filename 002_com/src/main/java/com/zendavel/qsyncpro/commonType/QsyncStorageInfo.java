/*
 * Records the total size of internal and external storage, with a selected size and a dialog
 * option index for each. createDefaultSettings reads the totals from QCL_StorageHelper and picks
 * option 1 from createAvailableSizeOption as the selected size, with dialog index 1 to match. A
 * total of -1 is treated as unavailable and gets -1 for every option.
 */
package com.zendavel.qsyncpro.commonType;

import android.content.Context;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.debugtools.DebugLog;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public final class QsyncStorageInfo
{
    public long internalSDTotalSize;
    public long externalSDTotalSize;
    public long internalSDSelectSize;
    public long externalSDSelectSize;
    public int internalSDDialogSelectIndex;
    public int externalSDDialogSelectIndex;

    private QsyncStorageInfo()
    {
    }

    public QsyncStorageInfo(long internalSDTotalSize, long externalSDTotalSize, long internalSDSelectSize, long externalSDSelectSize, int internalSDDialogSelectIndex, int externalSDDialogSelectIndex)
    {
        this.internalSDTotalSize = internalSDTotalSize;
        this.externalSDTotalSize = externalSDTotalSize;
        this.internalSDSelectSize = internalSDSelectSize;
        this.externalSDSelectSize = externalSDSelectSize;
        this.internalSDDialogSelectIndex = internalSDDialogSelectIndex;
        this.externalSDDialogSelectIndex = externalSDDialogSelectIndex;
    }

    @Nullable
    public static QsyncStorageInfo createDefaultSettings(Context context)
    {
        try {
            long internalSDTotalSize = QCL_StorageHelper.getTotalSize(context, true);
            long[] internalSDAvailableOption;
            // A -1 total skips the option calculation, so index 1 of the placeholder array yields
            // -1.
            if (internalSDTotalSize != -1) {
                internalSDAvailableOption = createAvailableSizeOption(context, true);
            } else {
                internalSDAvailableOption = new long[]{-1, -1, -1, -1};
            }

            long externalSDTotalSize = QCL_StorageHelper.getTotalSize(context, false);
            long[] externalSDAvailableOption;
            if (externalSDTotalSize != -1) {
                externalSDAvailableOption = createAvailableSizeOption(context, false);
            } else {
                externalSDAvailableOption = new long[]{-1, -1, -1, -1};
            }

            // Selected size and dialog index both point at option 1, the second smallest of the
            // four choices.
            return new QsyncStorageInfo(internalSDTotalSize, externalSDTotalSize, internalSDAvailableOption[1], externalSDAvailableOption[1], 1, 1);
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return null;
    }

    @Nullable
    public static long[] createAvailableSizeOption(Context context, boolean isInternal)
    {
        try {
            long totalSize = QCL_StorageHelper.getTotalSize(context, isInternal);
            // Find the largest power of two not above the total size
            int index = 0;
            // Stops at the first index whose doubled power of two exceeds the total. For a total
            // of 100, the loop ends at index 6 because 2<<6 is 128, and the decrement leaves index
            // 5, where 2<<5 is 64.
            while ((2L << index) <= totalSize) {
                index++;
            }

            index--;

            // Subtraction binds tighter than a shift, so 2L << index - 3 means 2L << (index - 3).
            // For a total of 100 the options are 8, 16, 32 and 64.
            return new long[]{(2L << index - 3), (2L << index - 2), (2L << index - 1), (2L << index)};
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return null;
    }
}
