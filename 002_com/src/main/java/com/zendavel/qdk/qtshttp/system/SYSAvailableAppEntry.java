package com.zendavel.qdk.qtshttp.system;

/**
 * One app that the NAS App Center offers. installToVolumeSelectable tells where it may be
 * installed: 1 or 3 let the user choose the volume.
 */
public class SYSAvailableAppEntry {
    private String qpkgName = "";
    private int installToVolumeSelectable = 0;

    public String getQpkgName() {
        return qpkgName;
    }

    public void setQpkgName(String qpkgName) {
        this.qpkgName = qpkgName == null ? "" : qpkgName;
    }

    public int getInstallToVolumeSelectable() {
        return installToVolumeSelectable;
    }

    public void setInstallToVolumeSelectable(int installToVolumeSelectable) {
        this.installToVolumeSelectable = installToVolumeSelectable;
    }
}
