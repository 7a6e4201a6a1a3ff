/*
 * Follows removable SD card eject and mount broadcasts and reports them to tagged listeners held
 * in a static map. The card's UUID and formatted path are saved in the "storage_info" preferences,
 * along with the path saved at eject time, and isExternalSDChanged compares the stored UUID with
 * the mounted card to decide whether a different card is present. init repeats that check at
 * startup. The helper queries scan QCL_SAFFunc storage info for ExternalSD entries to answer path
 * and UUID questions, and the shared instance from getInstance holds the first-run flag that init
 * uses.
 */
package com.zendavel.qsyncpro.common.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import androidx.annotation.Nullable;

import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.common.library.sdcard.QCL_SAFFunc;
import com.lanmetro.common.library.sdcard.QCL_StorageInfo;
import com.lanmetro.debugtools.DebugLog;

import java.util.HashMap;

public class ExternalStorageReceiver extends BroadcastReceiver
{
    private static String mAction="";
    private static long mSendEventTime =0;
    private static HashMap<String, ExternalStorageListener> mListenerCallbackList = new HashMap<String, ExternalStorageListener>();
    /**
     * Makes the first init call report a changed card whatever the comparison says; it is cleared
     * in finally, so later calls use the real result.
     */
    private boolean mIsCheckSDAtFirstTime = true;
    private static ExternalStorageReceiver ourInstance = null;
    /**
     * Empty until an eject, a mount or isInsertExternalSD sets it.
     */
    private static String mRootOfExternalSD = "";
    public static ExternalStorageReceiver getInstance()
    {
        if (ourInstance == null)
        {
            ourInstance = new ExternalStorageReceiver();
        }
        return ourInstance;
    }

    public interface ExternalStorageListener
    {
        void onSDCardMounted(String oldSDCardPath, String newSDCardPath, boolean isDifferentCard);
        void onSDCardEject(String ejectPath);
    }

    public void init(Context context)
    {
        String[] sdPath = new String[2];
        // When a card is present, this call also writes the current card's UUID and path to
        // preferences and fills sdPath with the eject-time path and the current path.
        boolean isChanged = isExternalSDChanged(context, sdPath);
        SharedPreferences sharedPreferences = context.getSharedPreferences("storage_info", Context.MODE_PRIVATE);
        if (mIsCheckSDAtFirstTime)
        {
            isChanged = true;
        }
        try
        {
            if (isChanged)
            {
                DebugLog.log("180831 - Change SD card at init");
                // When a card is present, the call above has already overwritten this key, so it
                // holds the current card's formatted path; that path is passed as the new path,
                // with the eject-time path as the old one.
                String oldPath = sharedPreferences.getString("external_sd_path", null);
                if (oldPath != null)
                {
                    for (ExternalStorageListener callback : mListenerCallbackList.values())
                    {
                        callback.onSDCardMounted(sdPath[0], oldPath, true);
                    }
                }
            }
            else
            {
                // Reached only after the first call; with no ExternalSD entry, listeners hear of
                // an eject of the last stored path, and nothing happens if no path was ever
                // stored.
                boolean isInserted = false;
                for (QCL_StorageInfo info : QCL_SAFFunc.getStorageInfo(context))
                {
                    if (info.mStorageType == QCL_StorageInfo.StorageType.ExternalSD)
                    {
                        isInserted = true;
                    }
                }
                if (!isInserted)
                {
                    String oldPath = sharedPreferences.getString("external_sd_path", null);
                    if (oldPath != null)
                    {
                        for (ExternalStorageListener callback : mListenerCallbackList.values())
                        {
                            callback.onSDCardEject(oldPath);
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
            mIsCheckSDAtFirstTime = false;
        }
    }

    public String getRootOfExternalSD(){
    return mRootOfExternalSD;
    }

    public boolean isInsertExternalSD(Context context)
    {
        boolean isInsertedExtarnalSD = false;
        // Besides answering, this caches the first ExternalSD root for getRootOfExternalSD.
        for (QCL_StorageInfo info : QCL_SAFFunc.getStorageInfo(context))
        {
            if (info.mStorageType == QCL_StorageInfo.StorageType.ExternalSD){
                isInsertedExtarnalSD = true;
                mRootOfExternalSD=info.mAbsolutePath;
                break;
            }
        }

        return isInsertedExtarnalSD;
    }

    public boolean isExternalSDPath(Context context, String checkPath){
        boolean isExternalSDPath=false;

        for (QCL_StorageInfo storageInfo : QCL_SAFFunc.getStorageInfo(context)) {
            if (storageInfo.mStorageType == QCL_StorageInfo.StorageType.ExternalSD) {
                // Matches when checkPath begins with an ExternalSD root; the first match ends the
                // scan.
                if(checkPath.startsWith(storageInfo.mAbsolutePath)){
                    isExternalSDPath = true;
                    break;
                }
            }
        }

        return isExternalSDPath;
    }

    /**
     * Returns the UUID of the first ExternalSD whose root begins filePath, or null when no such
     * card covers it.
     */
    @Nullable
    public String getSdUUID(Context context, String filePath)
    {
        String externalUUID = null;
        for (QCL_StorageInfo info : QCL_SAFFunc.getStorageInfo(context))
        {
            if (info.mStorageType == QCL_StorageInfo.StorageType.ExternalSD)
            {
                if (filePath.startsWith(info.mAbsolutePath))
                {
                    externalUUID = info.mUUID;
                    break;
                }
            }
        }
        return externalUUID;
    }

    public void setExternalStorageListenerCallback(String tag, ExternalStorageListener callback)
    {
        // A repeated tag replaces the earlier listener.
        mListenerCallbackList.put(tag, callback);
    }

    public void removeExternalStorageListenerCallback(String tag)
    {
        mListenerCallbackList.remove(tag);
    }


    @Override
    public void onReceive(Context context, final Intent intent)
    {
        final String action = intent.getAction();
        // Repeats of the same action within one second of the last accepted one are dropped; the
        // time and action are stored before the mount check below, so a rejected mount still
        // suppresses another mount for a second.
        if (System.currentTimeMillis() - mSendEventTime < 1000 &&  mAction.equals(action))
        {
            return;
        }
        mSendEventTime = System.currentTimeMillis();
        mAction = action;
        if (action.equals(Intent.ACTION_MEDIA_EJECT))
        {
            //卸载
            DebugLog.log("180831 - MEDIA_EJECT");
            String ejectPath = intent.getData().getPath();
            mRootOfExternalSD = SyncUtils.formatDir(ejectPath);
            DebugLog.log("180831 - ejected card path =" + ejectPath);
            DebugLog.log("180831 - main card path =" + Environment.getExternalStorageDirectory().getPath());
            SharedPreferences sharedPreferences = context.getSharedPreferences("storage_info", Context.MODE_PRIVATE);
            boolean isSyncPending = sharedPreferences.getBoolean("external_sd_sync_pending",false);
            // While "external_sd_sync_pending" is true, the previously saved eject path is left in
            // place; otherwise it becomes this card's formatted root, which isExternalSDChanged
            // later returns as sdPath[0].
            if (!isSyncPending)
            {
                sharedPreferences.edit().putString("external_sd_path_while_eject", mRootOfExternalSD).commit();
            }
            for (ExternalStorageListener callback : mListenerCallbackList.values())
            {
                callback.onSDCardEject(ejectPath);
            }
        }
        else if (action.equals(intent.ACTION_MEDIA_MOUNTED))
        {
            DebugLog.log("180831 - MEDIA_MOUNTED");
            String newSDCardPath = intent.getData().getPath();
            boolean isSdCard = false;
            // A mount is reported only if its path lies under a storage entry typed ExternalSD;
            // other volumes return early.
            for (QCL_StorageInfo info : QCL_SAFFunc.getStorageInfo(context))
            {
                if (newSDCardPath.startsWith(info.mAbsolutePath) && info.mStorageType == QCL_StorageInfo.StorageType.ExternalSD)
                {
                    isSdCard = true;
                    break;
                }
            }
            if (!isSdCard)
            {
                DebugLog.log("180831 - mounted path is not SD path:" + newSDCardPath);
                return;
            }
            mRootOfExternalSD = SyncUtils.formatDir(newSDCardPath);
            DebugLog.log("180831 - mounted card path=" + newSDCardPath);
            DebugLog.log("180831 - main card path =" + Environment.getExternalStorageDirectory().getPath());
            String[] sdPath = new String[2];
            boolean isChanged = isExternalSDChanged(context, sdPath);
            for (ExternalStorageListener callback : mListenerCallbackList.values())
            {
                // Listeners get the eject-time path as the old path and the raw mounted path as
                // the new one.
                callback.onSDCardMounted(sdPath[0], newSDCardPath, isChanged);
            }
            if (newSDCardPath.equals(Environment.getExternalStorageDirectory().getPath())){

            }
            else{
            }
        }
    }

    private boolean isExternalSDChanged(Context context, String[] sdPath)
    {
        boolean isChanged = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences("storage_info", Context.MODE_PRIVATE);
        for (QCL_StorageInfo info : QCL_SAFFunc.getStorageInfo(context))
        {
            if (info.mStorageType == QCL_StorageInfo.StorageType.ExternalSD)
            {
                String oldSDCardPath = sharedPreferences.getString("external_sd_path_while_eject", null);
                sdPath[0] = oldSDCardPath;
                String oldSDCardUUID = sharedPreferences.getString("external_sd_uuid", null);
                boolean isMovePairFolderInfo = sharedPreferences.getBoolean("preferences_external_sd_updating_pair_folder_info_path", true);
                // Example: with stored UUID "A", card UUID "A" and the pair-folder flag absent,
                // the result is true, since the flag defaults to true; with the flag false, only a
                // differing UUID counts. With no stored UUID, as on first use, the result is
                // false.
                if (oldSDCardUUID != null && (!oldSDCardUUID.equals(info.mUUID) || isMovePairFolderInfo))
                {
                    DebugLog.log("180831 - Change SD card from :" + oldSDCardUUID + ", to :" + info.mUUID);
                    isChanged = true;
                }
                sdPath[1] = info.mAbsolutePath;
                String formatDirPath = SyncUtils.formatDir(info.mAbsolutePath);
                // Saved for every ExternalSD entry, so with several entries the last one wins;
                // with none, nothing is written and sdPath stays null.
                sharedPreferences.edit().putString("external_sd_uuid", info.mUUID).putString("external_sd_path", formatDirPath).commit();
            }
        }
        return isChanged;
    }
}
