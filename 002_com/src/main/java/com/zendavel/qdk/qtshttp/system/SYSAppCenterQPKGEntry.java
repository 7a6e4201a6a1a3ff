/*
 * Holds an app package's type, name, version, installed and enabled flags, status and two progress
 * percents. The name has no setter of its own: it is derived from the type in setQpkgType, so the
 * type must be set before the entry is used for a request.
 */
package com.zendavel.qdk.qtshttp.system;

/**
 * One app package of the NAS App Center and its state. The type picks the package:
 * QPKG_TYPE_VIDEO_STATION or QPKG_TYPE_QSYNC_SERVER. The status is QPKG_STATUS_*; the percents are
 * -1 when the NAS gave none.
 */
public class SYSAppCenterQPKGEntry {
    public static final int QPKG_TYPE_VIDEO_STATION = 0;
    /**
     * Only these two type values map to a package name; every other type leaves the name empty.
     */
    public static final int QPKG_TYPE_QSYNC_SERVER = 7;

    public static final int QPKG_STATUS_QUEUED = 0;
    public static final int QPKG_STATUS_DOWNLOADING = 1;
    public static final int QPKG_STATUS_DOWNLOADED = 2;
    public static final int QPKG_STATUS_INSTALLING = 3;
    public static final int QPKG_STATUS_INSTALLED = 5;

    /**
     * A fresh entry's type -1 has no name, and qpkgName starts empty to match.
     */
    private int qpkgType = -1;
    private String qpkgName = "";
    private String version = "";
    private boolean installed = false;
    private boolean enabled = false;
    private int qpkgStatus = -1;
    private int qpkgDownloadPercent = -1;
    private int qpkgInstallPercent = -1;

    public int getQpkgType() {
        return qpkgType;
    }

    /** Also sets the package name that the requests send. */
    public void setQpkgType(int qpkgType) {
        this.qpkgType = qpkgType;
        switch (qpkgType) {
            case QPKG_TYPE_VIDEO_STATION:
                qpkgName = "VideoStation";
                break;
            // Example: setQpkgType(7) sets the name to QsyncServer; setQpkgType(3) clears it to
            // the empty string.
            case QPKG_TYPE_QSYNC_SERVER:
                qpkgName = "QsyncServer";
                break;
            default:
                qpkgName = "";
        }
    }

    public String getQpkgName() {
        return qpkgName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        // Null is stored as the empty string, so getVersion never returns null.
        this.version = version == null ? "" : version;
    }

    public boolean isInstalled() {
        return installed;
    }

    /**
     * Set independently of enabled and status; nothing here keeps the three consistent.
     */
    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getQpkgStatus() {
        return qpkgStatus;
    }

    public void setQpkgStatus(int qpkgStatus) {
        this.qpkgStatus = qpkgStatus;
    }

    public int getQpkgDownloadPercent() {
        return qpkgDownloadPercent;
    }

    public void setQpkgDownloadPercent(int qpkgDownloadPercent) {
        this.qpkgDownloadPercent = qpkgDownloadPercent;
    }

    public int getQpkgInstallPercent() {
        return qpkgInstallPercent;
    }

    public void setQpkgInstallPercent(int qpkgInstallPercent) {
        this.qpkgInstallPercent = qpkgInstallPercent;
    }
}
