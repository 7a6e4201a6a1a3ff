/*
 * Follows network connect and disconnect broadcasts and keeps static state about the current and
 * previous connection type. Each accepted event updates that state, asks TransferManager to
 * reapply its transfer rules with the connected flag, and tells the fragment callback held by
 * SyncFileManager about the network status. A connect also tears down the cast manager on mobile
 * data and reconnects to the logged-in server. isConnection and isConnectionChanged let other code
 * read the state.
 */
package com.zendavel.qsyncpro.common.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.qsyncpro.nasfilelist.INotifyToFragCallback;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.zendavel.qsyncpro.transferstatus.TransferStatusManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

public class ConnectivityChangeBroadcastReceiver extends BroadcastReceiver{
    private static String mAction="";
    private static long mSendEventTime =0;
    /**
     * Set to -1 after a disconnect; otherwise it holds the ConnectivityManager type of the last
     * connected network.
     */
    private static int mCurrentConnectType = 0;
    private static int mPreviousConnectType = 0;
    private static boolean mCurrentConnection = false;
    private static long mPreviousConnectionTime = 0;

    @Override
    public void onReceive(final Context context, final Intent intent) {
		try{
			NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			if (networkInfo == null) return;
			NetworkInfo.State state = networkInfo.getState();
        	int connectType = networkInfo.getType();
        	// Only CONNECTED gives true; DISCONNECTED and every intermediate state give false.
        	boolean isConnection = state == NetworkInfo.State.CONNECTED? true:NetworkInfo.State.DISCONNECTED == state ? false:false;
            // Drops a repeat of the same type and connected flag that arrives within 300 ms of the
            // last accepted event.
            if (System.currentTimeMillis() - mSendEventTime < 300 &&  mCurrentConnectType == connectType && mCurrentConnection == isConnection)
            {
            	return;
            }
            // A disconnect of a type other than the one currently connected is stale and is ignored.
            if (NetworkInfo.State.DISCONNECTED == state && mCurrentConnection && mCurrentConnectType != connectType)
            {
            	return;
            }
            mSendEventTime = System.currentTimeMillis();

            if (state == NetworkInfo.State.CONNECTED)
            {
				mCurrentConnection = isConnection;
                // The previous type and its timestamp change only when the type really switches,
                // so a second CONNECTED for the same type leaves isConnectionChanged unaffected.
                if (mCurrentConnectType != connectType)
                {
                    mPreviousConnectType = mCurrentConnectType;
					mPreviousConnectionTime = System.currentTimeMillis();
                    mCurrentConnectType = connectType;
                }
                if (mCurrentConnectType == ConnectivityManager.TYPE_MOBILE)
                {
                    ChromeCastManager.deInitialize();
                }

                // This can block the receiver thread for one second before the reconnect, when the
                // new type is neither Ethernet nor Wi-Fi while Wi-Fi reports a completed
                // supplicant handshake.
                delayByNetworkType(context);
                // Reconnect to the logged-in NAS
                QCL_Server server = SyncFileManager.getInstance(context).getLoginServer();
                if(server != null)
                    TransferStatusManager.getInstance(context).connectToNas(server, true, true);
            }
            else if (NetworkInfo.State.DISCONNECTED == state)
            {
				mPreviousConnectType = mCurrentConnectType;
                mPreviousConnectionTime = System.currentTimeMillis();
				mCurrentConnection = isConnection;
                // States other than CONNECTED and DISCONNECTED skip both branches but still reach
                // the rule update and the disconnected notification below.
                mCurrentConnectType = -1;
            }
        	DebugLog.log("170807 - ConnectivityChangeBroadcastReceiver, S:" + state + ", T:" + connectType);
			TransferManager.getInstance().transferRuleBySettings(isConnection, false, true, false);
			DebugLog.log("SystemConfig.CONNECTIVITY_HAS_ACTIVE_CONNECTION: " + isConnection);

			if(isConnection)
			{
				// The connected notifications run on a new thread; the disconnected one below runs
				// on the receiver thread.
				new Thread(new Runnable()
				{
					@Override
				 	public void run()
					{
						INotifyToFragCallback notifyToFragCallback = SyncFileManager.getInstance(null).getNotifyToFragCallback();
						if(notifyToFragCallback != null)
						{
							notifyToFragCallback.onDrawerDisplayConnectChanged();
							notifyToFragCallback.onNetworkStatusChanged(true);
						}
					}
				}).start();

			}
			else
			{
				INotifyToFragCallback notifyToFragCallback = SyncFileManager.getInstance(null).getNotifyToFragCallback();
				if(notifyToFragCallback != null)
				{
					notifyToFragCallback.onNetworkStatusChanged(false);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }

    public static void delayByNetworkType(Context context)
	{
		if (mCurrentConnectType != ConnectivityManager.TYPE_ETHERNET && mCurrentConnectType != ConnectivityManager.TYPE_WIFI)
		{
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED)
			{
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

    public static boolean isConnection()
	{
    	return mCurrentConnection;
	}

	public static boolean isConnectionChanged()
    {
        // Example: a switch from Wi-Fi to mobile 60 s ago gives 60000 ms, under the 180000 ms
        // window, and the types differ, so the result is true; after three minutes it is false.
        // With no switch yet the time is 0, the difference is huge, and the result is false.
        long checkTime = System.currentTimeMillis() - mPreviousConnectionTime;
        boolean connectionChanged = false;
        if (checkTime < 3 * 60 * 1000)
        {
            if (mPreviousConnectType != mCurrentConnectType)
            {
                connectionChanged = true;
            }
        }
        return connectionChanged;
    }
}
