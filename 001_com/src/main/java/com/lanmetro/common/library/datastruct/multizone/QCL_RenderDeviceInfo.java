/*
 * Describes a media renderer reported by the NAS, keeping each property as raw text that defaults
 * to "". Its device id, name and type setters also write the shared base fields, so the renderer
 * can be handled as a QCL_BaseMultizoneInfo. It owns one QCL_DmcPlayerStatus. The setPlayerStatus
 * methods write single fields into that object, so partial status updates land in the status that
 * getDmcPlayerStatus returns.
 */
package com.lanmetro.common.library.datastruct.multizone;

/** A media renderer the NAS can play to, with its player status. */
public class QCL_RenderDeviceInfo extends QCL_BaseMultizoneInfo {
    private String mActive = "";
    private String mApiType = "";
    private String mDeviceName = "";
    private String mDeviceType = "";
    private String mDsdPassAllowValue = "";
    private String mDsdPassSettingValue = "";
    private String mIcon = "";
    private String mIp = "";
    private String mLocation = "";
    private String mMac = "";
    private String mMaxVolume = "";
    private String mModel = "";
    private String mSampleRateAllowValue = "";
    private String mSampleRateSettingValue = "";
    private String mType = "";

    public String getActive() {
        return mActive;
    }

    public void setActive(String value) {
        mActive = value;
    }

    public String getApiType() {
        return mApiType;
    }

    public void setApiType(String value) {
        mApiType = value;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    /**
     * Mirrors the name into the base, as setDeviceType and setDeviceID do for type and id. Writing
     * mDeviceName any other way would leave getBaseDeviceName out of step.
     */
    public void setDeviceName(String value) {
        mDeviceName = value;
        setBaseDeviceName(value);
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(String value) {
        mDeviceType = value;
        setBaseDeviceType(value);
    }

    public String getDsdPassAllowValue() {
        return mDsdPassAllowValue;
    }

    public void setDsdPassAllowValue(String value) {
        mDsdPassAllowValue = value;
    }

    public String getDsdPassSettingValue() {
        return mDsdPassSettingValue;
    }

    public void setDsdPassSettingValue(String value) {
        mDsdPassSettingValue = value;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String value) {
        mIcon = value;
    }

    public String getIp() {
        return mIp;
    }

    public void setIp(String value) {
        mIp = value;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String value) {
        mLocation = value;
    }

    public String getMac() {
        return mMac;
    }

    public void setMac(String value) {
        mMac = value;
    }

    public String getMaxVolume() {
        return mMaxVolume;
    }

    public void setMaxVolume(String value) {
        mMaxVolume = value;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String value) {
        mModel = value;
    }

    public String getSampleRateAllowValue() {
        return mSampleRateAllowValue;
    }

    public void setSampleRateAllowValue(String value) {
        mSampleRateAllowValue = value;
    }

    public void setSampleRateSettingValue(String value) {
        mSampleRateSettingValue = value;
    }

    public String getType() {
        return mType;
    }

    public void setType(String value) {
        mType = value;
    }

    /**
     * Starts as an empty status, so the setPlayerStatus methods can write into it without a null
     * check. setDmcPlayerStatus keeps this true by putting a new empty status in place of null.
     */
    private QCL_DmcPlayerStatus mDmcPlayerStatus = new QCL_DmcPlayerStatus();
    private String mDeviceID = "";

    public String getDeviceID() {
        return mDeviceID;
    }

    public void setDeviceID(String value) {
        mDeviceID = value;
        setBaseDeviceID(value);
    }

    /**
     * Returns the held object itself, so changes the caller makes through it show up here, and the
     * reverse.
     */
    public QCL_DmcPlayerStatus getDmcPlayerStatus() {
        return mDmcPlayerStatus;
    }

    /**
     * Stores the reference given, not a field-by-field copy like the one
     * QCL_DmcPlayerStatus.setDmcPlayerStatus makes. Later changes to the passed object show up in
     * this renderer. Values written earlier through the setPlayerStatus methods are dropped along
     * with the old object.
     */
    public void setDmcPlayerStatus(QCL_DmcPlayerStatus status) {
        mDmcPlayerStatus = status != null ? status : new QCL_DmcPlayerStatus();
    }

    /**
     * Each setPlayerStatus method writes one field of the current status and leaves the others
     * alone. After setDmcPlayerStatus swaps the object, they write into the new one.
     */
    public void setPlayerStatusAppType(String value) {
        mDmcPlayerStatus.setAppType(value);
    }

    public void setPlayerStatusCurrTime(String value) {
        mDmcPlayerStatus.setCurrTime(value);
    }

    public void setPlayerStatusPlayerState(String value) {
        mDmcPlayerStatus.setPlayerState(value);
    }

    public void setPlayerStatusPlayerType(String value) {
        mDmcPlayerStatus.setPlayerType(value);
    }

    public void setPlayerStatusRepeatMode(String value) {
        mDmcPlayerStatus.setRepeatMode(value);
    }

    public void setPlayerStatusTrackContentType(String value) {
        mDmcPlayerStatus.setTrackContentType(value);
    }

    public void setPlayerStatusTrackType(String value) {
        mDmcPlayerStatus.setTrackType(value);
    }

    public void setPlayerStatusVolume(String value) {
        mDmcPlayerStatus.setVolume(value);
    }

}
