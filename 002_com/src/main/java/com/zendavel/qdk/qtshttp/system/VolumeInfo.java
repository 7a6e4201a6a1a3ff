/*
 * Holds seven text fields for one volume: its value, stat, disks, status, progress, file system
 * type and label. Every field starts as an empty string and each setter stores its argument
 * without change, so numbers such as progress stay text until a caller parses them.
 */
package com.zendavel.qdk.qtshttp.system;

public class VolumeInfo {
    private String volumeValue = "";
    /**
     * volumeStat and volumeStatus are two distinct fields with their own accessors; setting one
     * leaves the other untouched.
     */
    private String volumeStat = "";
    private String volumeDisks = "";
    private String volumeStatus = "";
    private String progress = "";
    private String fstype = "";
    private String volumeLabel = "";

    public String getVolumeValue() {
        return volumeValue;
    }

    public void setVolumeValue(String volumeValue) {
        this.volumeValue = volumeValue;
    }

    public String getVolumeStat() {
        return volumeStat;
    }

    public void setVolumeStat(String volumeStat) {
        this.volumeStat = volumeStat;
    }

    public String getVolumeDisks() {
        return volumeDisks;
    }

    public void setVolumeDisks(String volumeDisks) {
        this.volumeDisks = volumeDisks;
    }

    public String getVolumeStatus() {
        return volumeStatus;
    }

    public void setVolumeStatus(String volumeStatus) {
        this.volumeStatus = volumeStatus;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getFstype() {
        return fstype;
    }

    public void setFstype(String fstype) {
        this.fstype = fstype;
    }

    public String getVolumeLabel() {
        return volumeLabel;
    }

    public void setVolumeLabel(String volumeLabel) {
        this.volumeLabel = volumeLabel;
    }
}
