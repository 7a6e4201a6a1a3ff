/*
 * Tracks whether the device is charging over USB, AC or wireless and passes changes on to tagged
 * listeners. A single shared instance registers for battery broadcasts when startMonitor adds a
 * listener and unregisters when stopMonitor removes the last one. The listener map, the three
 * charge flags and the registration flag are static and shared by all callers, and onReceive calls
 * listeners only when the plug type differs from the last state it saw.
 */
package com.zendavel.qsyncpro.common.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.lanmetro.debugtools.DebugLog;

import java.util.HashMap;

public final class BatteryMonitorReceiver extends BroadcastReceiver
{
    /**
     * Keyed by caller tag; putting an existing tag replaces its earlier callback.
     */
    private static HashMap<String, IPowerConnection> mHashMap = new HashMap<String, IPowerConnection>();
    private static BatteryMonitorReceiver sInstance;
    private static boolean mUsbCharge = false;
    private static boolean mACCharge = false;
    private static boolean mWirelessCharge = false;
    private static boolean isRegister =false;
    public interface IPowerConnection
    {
        void onPowerChanged(boolean usbCharge, boolean acCharge, boolean wirelessCharge);
    }

    public static BatteryMonitorReceiver getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new BatteryMonitorReceiver();
        }
        return sInstance;
    }

    private BatteryMonitorReceiver()
    {
    }

    public void startMonitor(Context context, String tag, IPowerConnection callback)
    {
        if (mHashMap != null)
        {
            mHashMap.put(tag, callback);
        }
        // A newly added listener is told the current state at once, but only while registered and
        // charging; if the device is unplugged it hears nothing until the plug type next changes.
        if (isRegister && callback != null && (mUsbCharge || mACCharge || mWirelessCharge))
        {
            callback.onPowerChanged(mUsbCharge, mACCharge, mWirelessCharge);
        }
        setRegister(context);
    }

    public void stopMonitor(Context context, String tag)
    {
        if (mHashMap != null)
        {
            mHashMap.remove(tag);
        }
        if (mHashMap.size() == 0)
        {
            stopReceiver(context);
        }
    }

    private void setRegister(Context context)
    {
        try
        {
            if (!isRegister)
            {
                IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // Battery-changed is a sticky broadcast, so registering delivers the current plug
                // state to onReceive right away.
                context.registerReceiver(this, batteryFilter);
                isRegister = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void stopReceiver(Context context)
    {
        try{
            if (context != null && isRegister){
                try{
                    context.unregisterReceiver(this);
                }catch(Exception e){
                    e.printStackTrace();
                }
                // The flags are cleared so that, after the next registration, the first broadcast
                // of a charging state counts as a change and reaches listeners.
                isRegister =false;
                mUsbCharge = false;
                mACCharge = false;
                mWirelessCharge = false;
            }
        }catch(Exception e){
            e.printStackTrace();
            isRegister =false;
        }
    }


    @Override
    public void onReceive(Context context, Intent intent)
    {
        try{
            // With no plugged extra the value is -1, which matches none of the three types, so all
            // flags come out false.
            int status = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED , -1);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL , 0);
            boolean usbCharge = status == BatteryManager.BATTERY_PLUGGED_USB;
            boolean acCharge = status == BatteryManager.BATTERY_PLUGGED_AC;
            boolean wirelessCharge = status == BatteryManager.BATTERY_PLUGGED_WIRELESS;
            DebugLog.log("BatteryMonitor, mapSize:" + mHashMap.size() + ", usbCharge:" + usbCharge + ", acCharge:" + acCharge + ", wirelessCharge:" + wirelessCharge + ", level:" + level);
            // Example: with all flags false, a broadcast whose EXTRA_PLUGGED equals
            // BATTERY_PLUGGED_USB sets mUsbCharge and calls every listener once; later level-only
            // updates with the same plug type call no one.
            if (mUsbCharge != usbCharge || mACCharge != acCharge || mWirelessCharge != wirelessCharge)
            {
                mUsbCharge = usbCharge;
                mACCharge = acCharge;
                mWirelessCharge = wirelessCharge;
                for (String tag : mHashMap.keySet())
                {
                    IPowerConnection connect = mHashMap.get(tag);
                    connect.onPowerChanged(usbCharge, acCharge, wirelessCharge);
                    DebugLog.log("BatteryMonitor, onPowerChanged:" + tag );
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
