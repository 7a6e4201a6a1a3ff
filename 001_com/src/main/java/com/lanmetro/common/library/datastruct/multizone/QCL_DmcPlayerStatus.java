/*
 * Holds one snapshot of a renderer's player state as raw strings. Times, track numbers, volume and
 * mute are text exactly as received, default to "", and are never parsed here. Each field has a
 * plain getter and setter that store any value, null included. setDmcPlayerStatus overwrites a
 * snapshot in place from another one, so a holder can keep the same instance while its contents
 * are refreshed.
 */
package com.lanmetro.common.library.datastruct.multizone;

/** What a media renderer of the NAS reports about its player. */
public class QCL_DmcPlayerStatus {
    /**
     * Every field starts as "", so a status that was never filled returns empty strings, not null,
     * until a setter is given null.
     */
    private String mAppType = "";
    /**
     * Time and count fields such as this one, mTotalTime and mTotalTracks are kept as text.
     * Nothing here parses them, so callers must handle "" and non-numeric values.
     */
    private String mCurrTime = "";
    private String mCurrTrack = "";
    private String mDeviceName = "";
    private String mMsg = "";
    private String mMute = "";
    private String mPlayListOwner = "";
    private String mPlayListTag = "";
    private String mPlayMode = "";
    private String mPlayerState = "";
    private String mPlayerType = "";
    private String mPlaylistTitle = "";
    private String mRepeatMode = "";
    private String mStatus = "";
    private String mTotalTime = "";
    private String mTotalTracks = "";
    private String mTrackContent = "";
    private String mTrackContentType = "";
    private String mTrackType = "";
    private String mVolume = "";

    public String getAppType() {
        return mAppType;
    }

    public void setAppType(String value) {
        mAppType = value;
    }

    public String getCurrTime() {
        return mCurrTime;
    }

    public void setCurrTime(String value) {
        mCurrTime = value;
    }

    public String getCurrTrack() {
        return mCurrTrack;
    }

    public void setCurrTrack(String value) {
        mCurrTrack = value;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String value) {
        mDeviceName = value;
    }

    public String getMsg() {
        return mMsg;
    }

    public void setMsg(String value) {
        mMsg = value;
    }

    public String getMute() {
        return mMute;
    }

    public void setMute(String value) {
        mMute = value;
    }

    public String getPlayListOwner() {
        return mPlayListOwner;
    }

    public void setPlayListOwner(String value) {
        mPlayListOwner = value;
    }

    public String getPlayListTag() {
        return mPlayListTag;
    }

    public void setPlayListTag(String value) {
        mPlayListTag = value;
    }

    public String getPlayMode() {
        return mPlayMode;
    }

    public void setPlayMode(String value) {
        mPlayMode = value;
    }

    public String getPlayerState() {
        return mPlayerState;
    }

    public void setPlayerState(String value) {
        mPlayerState = value;
    }

    public String getPlayerType() {
        return mPlayerType;
    }

    public void setPlayerType(String value) {
        mPlayerType = value;
    }

    public String getPlaylistTitle() {
        return mPlaylistTitle;
    }

    public void setPlaylistTitle(String value) {
        mPlaylistTitle = value;
    }

    public String getRepeatMode() {
        return mRepeatMode;
    }

    public void setRepeatMode(String value) {
        mRepeatMode = value;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String value) {
        mStatus = value;
    }

    public String getTotalTime() {
        return mTotalTime;
    }

    public void setTotalTime(String value) {
        mTotalTime = value;
    }

    public String getTotalTracks() {
        return mTotalTracks;
    }

    public void setTotalTracks(String value) {
        mTotalTracks = value;
    }

    public String getTrackContent() {
        return mTrackContent;
    }

    public void setTrackContent(String value) {
        mTrackContent = value;
    }

    public String getTrackContentType() {
        return mTrackContentType;
    }

    public void setTrackContentType(String value) {
        mTrackContentType = value;
    }

    public String getTrackType() {
        return mTrackType;
    }

    public void setTrackType(String value) {
        mTrackType = value;
    }

    public String getVolume() {
        return mVolume;
    }

    public void setVolume(String value) {
        mVolume = value;
    }

    /** Takes every value of another status. */
    public void setDmcPlayerStatus(QCL_DmcPlayerStatus other) {
        // A null source is ignored and leaves every current value as it was, rather than clearing
        // the status. Passing this object itself assigns each field to itself and changes nothing.
        if (other == null) {
            return;
        }
        // Reads the other object's private fields directly, which Java allows within the same
        // class. The assignments cover every field, so afterwards both objects return equal values
        // from every getter. The strings are shared, which is harmless because Java strings cannot
        // change.
        mAppType = other.mAppType;
        mCurrTime = other.mCurrTime;
        mCurrTrack = other.mCurrTrack;
        mDeviceName = other.mDeviceName;
        mMsg = other.mMsg;
        mMute = other.mMute;
        mPlayListOwner = other.mPlayListOwner;
        mPlayListTag = other.mPlayListTag;
        mPlayMode = other.mPlayMode;
        mPlayerState = other.mPlayerState;
        mPlayerType = other.mPlayerType;
        mPlaylistTitle = other.mPlaylistTitle;
        mRepeatMode = other.mRepeatMode;
        mStatus = other.mStatus;
        mTotalTime = other.mTotalTime;
        mTotalTracks = other.mTotalTracks;
        mTrackContent = other.mTrackContent;
        mTrackContentType = other.mTrackContentType;
        mTrackType = other.mTrackType;
        // A field added to this class must also be copied here, or setDmcPlayerStatus will keep
        // that field's old value.
        mVolume = other.mVolume;
    }

}
