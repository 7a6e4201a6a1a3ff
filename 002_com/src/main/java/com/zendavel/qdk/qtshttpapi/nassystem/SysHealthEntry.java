/*
 * Holds one entry of a system health answer as strings: its status, type and event id, and numbers
 * or ids for a fan, host, disk, volume, power supply, pool, RAID group and interface. Setters
 * store values unchanged and getters return them, and SysHealthInfo keeps entries of this type in
 * a list.
 */
package com.zendavel.qdk.qtshttpapi.nassystem;

public class SysHealthEntry {
    /**
     * All fields start as "", so a field never set reads as "" rather than null; nothing here
     * checks that the filled fields fit the entry's type.
     */
    private String status = "";
    private String type = "";
    private String eventID = "";
    private String fanNO = "";
    private String hostNO = "";
    private String hddNO = "";
    /**
     * The accessors keep the field's underscore spelling, getDisk_Alias and setDisk_Alias.
     */
    private String disk_Alias = "";
    /**
     * The three volume values are separate strings, and volumeDisks is stored whole, not split
     * into disks here.
     */
    private String volumeStat = "";
    private String volumeDisks = "";
    private String volumeValue = "";
    private String powerNO = "";
    private String poolID = "";
    private String raidID = "";
    private String interfaceMember = "";

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEventID() {
        return eventID;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    public String getFanNO() {
        return fanNO;
    }

    public void setFanNO(String fanNO) {
        this.fanNO = fanNO;
    }

    public String getHostNO() {
        return hostNO;
    }

    public void setHostNO(String hostNO) {
        this.hostNO = hostNO;
    }

    public String getHddNO() {
        return hddNO;
    }

    public void setHddNO(String hddNO) {
        this.hddNO = hddNO;
    }

    public String getDisk_Alias() {
        return disk_Alias;
    }

    public void setDisk_Alias(String disk_Alias) {
        this.disk_Alias = disk_Alias;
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

    public String getVolumeValue() {
        return volumeValue;
    }

    public void setVolumeValue(String volumeValue) {
        this.volumeValue = volumeValue;
    }

    public String getPowerNO() {
        return powerNO;
    }

    public void setPowerNO(String powerNO) {
        this.powerNO = powerNO;
    }

    public String getPoolID() {
        return poolID;
    }

    public void setPoolID(String poolID) {
        this.poolID = poolID;
    }

    public String getRaidID() {
        return raidID;
    }

    public void setRaidID(String raidID) {
        this.raidID = raidID;
    }

    public String getInterfaceMember() {
        return interfaceMember;
    }

    public void setInterfaceMember(String interfaceMember) {
        this.interfaceMember = interfaceMember;
    }
}
