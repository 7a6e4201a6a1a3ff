/*
 * Carries one volume's number, label and integer status as a simple bean; the two strings start
 * empty rather than null.
 */
package com.zendavel.qdk.qtshttp.system;

public class SYSVolumeInfo {
    private String volumeNumber = "";
    private String volumeLabel = "";
    /**
     * Defaults to -1 rather than 0 until setVolumeStatus is called.
     */
    private int volumeStatus = -1;
    
    public String getVolumeLabel() {
        return volumeLabel;
    }
    public void setVolumeLabel(String volumeLabel) {
        this.volumeLabel = volumeLabel;
    }
    public String getVolumeNumber() {
        return volumeNumber;
    }
    public void setVolumeNumber(String volumeNumber) {
        this.volumeNumber = volumeNumber;
    }
    public int getVolumeStatus() {
        return volumeStatus;
    }
    public void setVolumeStatus(int volumeStatus) {
        this.volumeStatus = volumeStatus;
    }
}
