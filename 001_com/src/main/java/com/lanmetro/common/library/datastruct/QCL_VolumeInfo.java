package com.lanmetro.common.library.datastruct;

/** A storage volume of the NAS: its number and label, and whether it is a ZFS volume. */
public class QCL_VolumeInfo {
    public boolean isZfs = false;
    private String mVolumeNumber = "";
    private String mVolumeLabel = "";

    public QCL_VolumeInfo() {
    }

    public QCL_VolumeInfo(boolean isZfs) {
        this.isZfs = isZfs;
    }

    public String getVolumeNumber() {
        return mVolumeNumber;
    }

    public void setVolumeNumber(String volumeNumber) {
        mVolumeNumber = volumeNumber != null ? volumeNumber : "";
    }

    public String getVolumeLabel() {
        return mVolumeLabel;
    }

    public void setVolumeLabel(String volumeLabel) {
        mVolumeLabel = volumeLabel != null ? volumeLabel : "";
    }
}
