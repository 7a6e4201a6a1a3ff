package com.zendavel.qdk.qtshttp.videostationpro;

public class VSDMCEntry {
    private boolean isVideoSupported = false;
    private boolean isPhotoSupported = false;
    private boolean isMusicSupported = false;
    private boolean isActive = false;
    private boolean installed = false;
    private VSDMCPlayerStatusEntry playerStatusEntry = null;
    private String deviceID = "";

    public boolean getIsVideoSupported() {
        return isVideoSupported;
    }

    public void setIsVideoSupported(boolean isVideoSupported) {
        this.isVideoSupported = isVideoSupported;
    }

    public boolean getIsPhotoSupported() {
        return isPhotoSupported;
    }

    public void setIsPhotoSupported(boolean isPhotoSupported) {
        this.isPhotoSupported = isPhotoSupported;
    }

    public boolean getIsMusicSupported() {
        return isMusicSupported;
    }

    public void setIsMusicSupported(boolean isMusicSupported) {
        this.isMusicSupported = isMusicSupported;
    }

    public boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public boolean getInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public VSDMCPlayerStatusEntry getPlayerStatusEntry() {
        return playerStatusEntry;
    }

    public void setPlayerStatusEntry(VSDMCPlayerStatusEntry playerStatusEntry) {
        this.playerStatusEntry = playerStatusEntry;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }
}
