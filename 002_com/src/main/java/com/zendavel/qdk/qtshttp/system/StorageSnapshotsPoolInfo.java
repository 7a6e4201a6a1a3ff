package com.zendavel.qdk.qtshttp.system;

/** One storage pool of the NAS. */
public class StorageSnapshotsPoolInfo {
    private String poolID = "";

    public String getPoolID() {
        return poolID;
    }

    public void setPoolID(String poolID) {
        this.poolID = poolID == null ? "" : poolID;
    }
}
