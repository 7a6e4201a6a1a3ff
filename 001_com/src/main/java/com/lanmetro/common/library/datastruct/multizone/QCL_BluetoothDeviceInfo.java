/*
 * Describes a Bluetooth speaker reported by the NAS. Every property, including connected, paired,
 * playing and volume, is kept as the raw text received, with no parsing or checks. Values default
 * to "", and setters store whatever they get, null included. Only the device id is also copied
 * into the shared base fields.
 */
package com.lanmetro.common.library.datastruct.multizone;

/** A Bluetooth speaker known to the NAS and its player state. */
public class QCL_BluetoothDeviceInfo extends QCL_BaseMultizoneInfo {
    private String mAdapterId = "";
    private String mAuto = "";
    private String mCheckBluetoothEnable = "";
    private String mConnected = "";
    private String mLastPlayedTime = "";
    private String mName = "";
    private String mPaired = "";
    private String mPlaying = "";
    private String mRepeatMode = "";
    private String mShuffleMode = "";
    private String mSourcePath = "";
    private String mState = "";
    private String mVolume = "";

    public String getAdapterId() {
        return mAdapterId;
    }

    public void setAdapterId(String value) {
        mAdapterId = value;
    }

    public String getAuto() {
        return mAuto;
    }

    public void setAuto(String value) {
        mAuto = value;
    }

    public String getCheckBluetoothEnable() {
        return mCheckBluetoothEnable;
    }

    public void setCheckBluetoothEnable(String value) {
        mCheckBluetoothEnable = value;
    }

    public String getConnected() {
        return mConnected;
    }

    public void setConnected(String value) {
        mConnected = value;
    }

    public String getLastPlayedTime() {
        return mLastPlayedTime;
    }

    public void setLastPlayedTime(String value) {
        mLastPlayedTime = value;
    }

    public String getName() {
        return mName;
    }

    /**
     * Does not touch the base name, so getBaseDeviceName stays "" unless setBaseDeviceName is
     * called separately.
     */
    public void setName(String value) {
        mName = value;
    }

    public String getPaired() {
        return mPaired;
    }

    public void setPaired(String value) {
        mPaired = value;
    }

    public String getPlaying() {
        return mPlaying;
    }

    public void setPlaying(String value) {
        mPlaying = value;
    }

    public String getRepeatMode() {
        return mRepeatMode;
    }

    public void setRepeatMode(String value) {
        mRepeatMode = value;
    }

    public String getShuffleMode() {
        return mShuffleMode;
    }

    public void setShuffleMode(String value) {
        mShuffleMode = value;
    }

    public String getSourcePath() {
        return mSourcePath;
    }

    public void setSourcePath(String value) {
        mSourcePath = value;
    }

    public String getState() {
        return mState;
    }

    public void setState(String value) {
        mState = value;
    }

    public String getVolume() {
        return mVolume;
    }

    public void setVolume(String value) {
        mVolume = value;
    }

    /**
     * Writes the id twice, here and into the base. Code holding the speaker as a
     * QCL_BaseMultizoneInfo then sees the same id; setting mDeviceID alone would leave
     * getBaseDeviceID returning "".
     */
    public void setDeviceID(String value) {
        mDeviceID = value;
        setBaseDeviceID(value);
    }

    public String getDeviceID() {
        return mDeviceID;
    }

    /**
     * Declared after the methods, but Java sets it to "" before any constructor runs, so its
     * position has no effect.
     */
    private String mDeviceID = "";

}
