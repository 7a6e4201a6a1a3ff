/*
 * Holds one device record as plain mutable fields, with a getter and a setter for each field and
 * no logic of its own. Callers fill it through the setters and read it back through the getters.
 * Every String field starts as "" and every boolean as false, so a field that was never set reads
 * as empty or false rather than null. playerStatusEntry starts as null and links to a separate
 * VSDMCPlayerStatusEntry that holds playback state. Setters store whatever they are given,
 * including null, without any check.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

public class VSDMCEntry {
    private String authMethod = "";
    private String model = "";
    /**
     * maxVolume is a String, not a number, so any numeric use needs the caller to parse it and to
     * handle the "" default first.
     */
    private String maxVolume = "";
    private String mac = "";
    private String ip = "";
    private String deviceType = "";
    private String deviceName = "";
    /**
     * The four capability and state flags are independent of each other, and nothing here keeps
     * them consistent. For example, isActive can be true while installed is false.
     */
    private boolean isVideoSupported = false;
    private boolean isPhotoSupported = false;
    private boolean isMusicSupported = false;
    private boolean isActive = false;
    private boolean installed = false;
    /**
     * Unlike the String fields, this starts null, so callers must null-check it before reading any
     * playback field. The getter returns the same object that was set, so changes made through it
     * show up in this entry.
     */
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

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMaxVolume() {
        return maxVolume;
    }

    public void setMaxVolume(String maxVolume) {
        this.maxVolume = maxVolume;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getAuthMethod() {
        return authMethod;
    }

    public void setAuthMethod(String authMethod) {
        this.authMethod = authMethod;
    }
}
