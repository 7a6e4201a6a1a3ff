/*
 * Turns new-photo and new-video broadcasts into file paths for one callback. A caller builds it
 * with a context and a callback, then calls registerReceiver and unregisterReceiver, which track
 * registration in mRegister so that repeated calls are harmless. onReceive resolves the
 * broadcast's content URI to the file path in the media DATA column and passes that path on.
 */
package com.zendavel.qsyncpro.common.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.lanmetro.debugtools.DebugLog;

@Deprecated
public final class CameraEventReceiver extends BroadcastReceiver {
    private ReceiverCallback mReceiverCallback = null;
    private Context mContext = null;
    private boolean mRegister = false;

    public interface ReceiverCallback
    {
        void onReceive(String filePath);
    }

    public CameraEventReceiver(Context context, ReceiverCallback callback)
    {
        mContext = context;
        mReceiverCallback = callback;
    }

    public boolean isRegister()
    {
        return mRegister;
    }

    /**
     * Returns true when already registered or newly registered, and false when there is no context
     * or a MIME type is rejected.
     */
    public boolean registerReceiver()
    {
        boolean bRet = false;
        if (mContext == null) return bRet;
        if (mRegister) return true;
        try
        {
            IntentFilter mediaFilter = new IntentFilter();
            // The legacy camera actions are added only on API level 14 and below; the
            // android.hardware actions are added on every level.
            if(Build.VERSION.SDK_INT <= 14){
                mediaFilter.addAction("com.android.camera.NEW_PICTURE");
            }
            mediaFilter.addAction("android.hardware.action.NEW_PICTURE");
            mediaFilter.addDataType("image/*");
            if(Build.VERSION.SDK_INT <= 14){
                mediaFilter.addAction("com.android.camera.NEW_VIDEO");
            }
            mediaFilter.addAction("android.hardware.action.NEW_VIDEO");
            // Both MIME types sit on one filter, so either action matches with either an image or
            // a video type.
            mediaFilter.addDataType("video/*");
            mContext.registerReceiver(this, mediaFilter);
            mRegister = true;
            DebugLog.log("CameraEventReceiver, register Camera Receiver");
            return true;
        }
        catch (IntentFilter.MalformedMimeTypeException e)
        {
            e.printStackTrace();
        }
        return bRet;
    }

    public boolean unregisterReceiver()
    {
        if (mContext == null) return false;
        if (mRegister){
            DebugLog.log("CameraEventReceiver, unregister Camera Receiver");
            try{
                mContext.unregisterReceiver(this);
            }catch(Exception e){
                e.printStackTrace();
            }
            // Cleared even if the platform call throws, so a later registerReceiver call registers
            // again.
            mRegister = false;
            return true;
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Cursor cursor = null;
        String uri = null;
        try
        {
            Uri imageUri = intent.getData();
            cursor = context.getContentResolver().query(imageUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                // If the row has no DATA column, the index is -1 and getString throws; the
                // exception is caught and no callback is made.
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                uri = cursor.getString(index);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        // The callback runs after the cursor is closed, and only when a path was read.
        if (uri != null && mReceiverCallback != null)
        {
            mReceiverCallback.onReceive(uri);
        }
    }
}
