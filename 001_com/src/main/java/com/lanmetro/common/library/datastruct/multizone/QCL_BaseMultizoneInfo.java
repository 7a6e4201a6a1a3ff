/*
 * Holds the fields shared by every multi-zone output device, so renderers and Bluetooth speakers
 * can be handled through one type. Subclasses copy their own values into these fields.
 */
package com.lanmetro.common.library.datastruct.multizone;

/** An output device of the NAS's multi-zone audio: its id, type and name. */
public class QCL_BaseMultizoneInfo {
    private String mBaseDeviceID = "";
    private String mBaseDeviceType = "";
    private String mBaseDeviceName = "";

    public String getBaseDeviceID() {
        return mBaseDeviceID;
    }

    /**
     * Protected, so only subclasses and this package set the id. Subclasses call it from their own
     * setDeviceID.
     */
    protected void setBaseDeviceID(String value) {
        mBaseDeviceID = value;
    }

    public String getBaseDeviceType() {
        return mBaseDeviceType;
    }

    public void setBaseDeviceType(String value) {
        mBaseDeviceType = value;
    }

    public String getBaseDeviceName() {
        return mBaseDeviceName;
    }

    public void setBaseDeviceName(String value) {
        mBaseDeviceName = value;
    }
}
