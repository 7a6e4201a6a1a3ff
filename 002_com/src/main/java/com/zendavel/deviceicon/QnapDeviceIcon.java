/*
 * A static front on one IDeviceIcon, to which each method forwards. Before initContext has made
 * it, every getter returns null and every other call does nothing, so callers must cope with null
 * results.
 */
package com.zendavel.deviceicon;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.zendavel.deviceicon.imp.DeviceIconImp;
import com.zendavel.deviceicon.imp.IDeviceIcon;
import com.zendavel.deviceicon.imp.IconPath;

// The program's entry to the device icon library: one DeviceIconImp for the whole program,
// made by initContext() when the application starts.
public class QnapDeviceIcon {
    /**
     * Set once and never cleared; every method except initContext reads it without locking.
     */
    private static IDeviceIcon sDeviceIcon = null;

    /**
     * Synchronized so that two first calls made at once still create a single instance; later
     * calls, even with another Context, change nothing.
     */
    public static synchronized void initContext(Context context) {
        if (sDeviceIcon == null) {
            sDeviceIcon = new DeviceIconImp(context);
        }
    }

    public static void setChina(boolean inChina) {
        if (sDeviceIcon != null)
            sDeviceIcon.setChinaRegion(inChina);
    }

    public static IconPath getPath(String model) {
        return sDeviceIcon != null ? sDeviceIcon.getPath(model) : null;
    }

    public static String getCurrentStyleColorString() {
        return sDeviceIcon != null ? sDeviceIcon.getCurrentStyleColor() : null;
    }

    public static IDeviceIcon.DbInfo getUsingDbInfo() {
        return sDeviceIcon != null ? sDeviceIcon.getDbInfo() : null;
    }

    public static IDeviceIcon.DebugConfig getDebugConfig() {
        return sDeviceIcon != null ? sDeviceIcon.getDebugConfig() : null;
    }

    public static void deleteNASIconFolder() {
        if (sDeviceIcon != null)
            sDeviceIcon.deleteNASIconFolder();
    }

    public static void checkUpdate(int check) {
        if (sDeviceIcon != null)
            sDeviceIcon.checkUpdate(check);
    }

    public static void observeDataChange(LifecycleOwner owner, IDeviceIcon.DataChangeCallback callback) {
        if (sDeviceIcon != null)
            sDeviceIcon.addCallback(owner, callback);
    }
}
