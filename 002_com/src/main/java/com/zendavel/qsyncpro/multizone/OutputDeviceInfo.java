/*
 * Holds the device that playback is sent to, along with its reported app, track and player state.
 * Every field starts as an empty string, so an unset getter returns "" rather than null;
 * MultiZoneUtil fills in only the id, name and type.
 */
package com.zendavel.qsyncpro.multizone;

public class OutputDeviceInfo {
    /**
     * These four fields have package access, so classes in this package can read them without the
     * getters.
     */
    String renderDeviceID = "";
    String renderDeviceType = "";
    String renderAdapterID = "";
    String renderDeviceName = "";
    /**
     * These state fields are private and can be changed only through their setters.
     */
    private String appType = "";
    private String trackType = "";
    private String playerState = "";
    private String active = "";

    public String getRenderDeviceID() {
        return renderDeviceID;
    }

    public void setRenderDeviceID(String renderDeviceID) {
        this.renderDeviceID = renderDeviceID;
    }

    /**
     * Holds the same type text that MultiZoneUtil compares without regard to case to pick the
     * output mode.
     */
    public String getRenderDeviceType() {
        return renderDeviceType;
    }

    public void setRenderDeviceType(String renderDeviceType) {
        this.renderDeviceType = renderDeviceType;
    }

    public String getRenderAdapterID() {
        return renderAdapterID;
    }

    public void setRenderAdapterID(String renderAdapterID) {
        this.renderAdapterID = renderAdapterID;
    }

    public void setRenderDeviceName(String deviceName) {
        this.renderDeviceName = deviceName;
    }

    public String getRenderDeviceName() {
        return this.renderDeviceName;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getTrackType() {
        return trackType;
    }

    public void setTrackType(String trackType) {
        this.trackType = trackType;
    }

    public String getPlayerState() {
        return playerState;
    }

    public void setPlayerState(String playerState) {
        this.playerState = playerState;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

}
