package com.zendavel.qdk.qtshttp.system;

/** What the NAS tells of itself: model, firmware, and which storage features it has. */
public class SYSSystemInfo {
    private String modelName = "";
    private String displayModelName = "";
    private String firmwareVersion = "";
    private boolean hal = false;
    private boolean zfsSupport = false;

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName == null ? "" : modelName;
    }

    public String getDisplayModelName() {
        return displayModelName;
    }

    public void setDisplayModelName(String displayModelName) {
        this.displayModelName = displayModelName == null ? "" : displayModelName;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion == null ? "" : firmwareVersion;
    }

    /** True on a NAS with the newer storage layer, where apps can be installed on a chosen volume. */
    public boolean isHAL() {
        return hal;
    }

    public void setHAL(boolean hal) {
        this.hal = hal;
    }

    /** True on a NAS whose storage is made of ZFS pools rather than volumes. */
    public boolean isZfsSupport() {
        return zfsSupport;
    }

    public void setZfsSupport(boolean zfsSupport) {
        this.zfsSupport = zfsSupport;
    }
}
