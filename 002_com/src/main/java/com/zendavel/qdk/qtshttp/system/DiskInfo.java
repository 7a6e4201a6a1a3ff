/*
 * Holds one disk's fields as text: status, number, vendor, two health readings and capacity. Each
 * field starts as an empty string and each setter stores its argument unchanged, so a null passed
 * in comes back from the getter as null.
 */
package com.zendavel.qdk.qtshttp.system;

public class DiskInfo {
    private String disk_Status = "";
    private String hDNo = "";
    private String vendor = "";
    private String io_health = "";
    private String health = "";
    private String capacity = "";

    public String getDisk_Status() {
        return disk_Status;
    }

    public void setDisk_Status(String disk_Status) {
        this.disk_Status = disk_Status;
    }

    public String getHDNo() {
        return hDNo;
    }

    public void setHDNo(String hDNo) {
        this.hDNo = hDNo;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getIo_health() {
        return io_health;
    }

    public void setIo_health(String io_health) {
        this.io_health = io_health;
    }

    public String getHealth() {
        return health;
    }

    public void setHealth(String health) {
        this.health = health;
    }

    /**
     * Returned as the stored text; turning it into a number or a unit is left to the caller.
     */
    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }
}
