package com.zendavel.qsyncpro.controller.common;

/**
 * One output device that the NAS offers for playback (DLNA renderer or AirPlay receiver). The
 * three middle values depend on the type: icon URL, DRM warning and PIN for DLNA; MAC, protocol
 * version and model for AirPlay.
 */
public class DeviceContext {
    private String deviceId;
    private String deviceName;
    private String info1;
    private String info2;
    private String info3;
    private String deviceType;

    public DeviceContext(String deviceId, String deviceName, String info1, String info2, String info3, String deviceType) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.info1 = info1;
        this.info2 = info2;
        this.info3 = info3;
        this.deviceType = deviceType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }
}
