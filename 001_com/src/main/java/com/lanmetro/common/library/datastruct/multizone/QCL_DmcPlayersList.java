/*
 * Pairs a renderer's display name with its render id. Both are raw strings that default to "" and
 * are stored as given, null included.
 */
package com.lanmetro.common.library.datastruct.multizone;

/** A renderer in the NAS's list of players. */
public class QCL_DmcPlayersList {
    private String mDeviceName = "";
    private String mRenderID = "";

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String value) {
        mDeviceName = value;
    }

    public String getRenderID() {
        return mRenderID;
    }

    public void setRenderID(String value) {
        mRenderID = value;
    }

}
