/*
 * One folder of a mail account as a plain bean: zone, display name, size, folder name and unread
 * size. Every field starts at 0 or an empty string, so a getter returns null only if a setter was
 * given null.
 */
package com.zendavel.qdk.qtshttp.mailstation;

public class MMSAccountFolderEntry {
    private int zone = 0;
    /**
     * The field and its accessors use the name displayNam; callers go through getDisplayNam and
     * setDisplayNam.
     */
    private String displayNam = "";
    private int size = 0;
    private String folderName = "";
    /**
     * Nothing ties unReadSize to size, so the class accepts any pair a caller sets.
     */
    private int unReadSize = 0;

    public int getZone() {
        return zone;
    }

    public void setZone(int zone) {
        this.zone = zone;
    }

    public String getDisplayNam() {
        return displayNam;
    }

    public void setDisplayNam(String displayNam) {
        this.displayNam = displayNam;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getUnReadSize() {
        return unReadSize;
    }

    public void setUnReadSize(int unReadSize) {
        this.unReadSize = unReadSize;
    }
}
