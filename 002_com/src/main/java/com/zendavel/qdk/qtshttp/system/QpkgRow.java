/*
 * Carries six text fields for a package row; each starts as an empty string and each setter stores
 * its value unchanged, with no null replacement and no parsing.
 */
package com.zendavel.qdk.qtshttp.system;

/** One app package installed on a storage pool, as a pool row of the NAS lists it. */
public class QpkgRow {
    private String installPath = "";
    private String name = "";
    private String displayName = "";
    /**
     * Kept as the text the row held; no date parsing happens here.
     */
    private String date = "";
    private String version = "";
    /**
     * Also text; any arithmetic on the size needs the caller to parse it first.
     */
    private String used_size = "";

    public String getInstallPath() {
        return installPath;
    }

    public void setInstallPath(String installPath) {
        this.installPath = installPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUsed_size() {
        return used_size;
    }

    public void setUsed_size(String used_size) {
        this.used_size = used_size;
    }
}
