/*
 * Carries one pre-download cache record through plain getters and setters: the file name, the
 * unique id of its server, and the last modified times of the cached copy and of the NAS file,
 * both kept as text.
 */
package com.lanmetro.common.library.database.data;

/** A NAS file kept in the pre-download cache: its server, name and the times of both copies. */
public class QCL_PreDownloadInfo {
    /**
     * All four fields start as "", and the setters store a null as given.
     */
    private String mFileName = "";
    private String mMLastCacheFileTime = "";
    private String mMLastNASFileTime = "";
    private String mMServeruniqueId = "";

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String value) {
        mFileName = value;
    }

    public String getmLastCacheFileTime() {
        return mMLastCacheFileTime;
    }

    public void setmLastCacheFileTime(String value) {
        mMLastCacheFileTime = value;
    }

    public String getmLastNASFileTime() {
        return mMLastNASFileTime;
    }

    public void setmLastNASFileTime(String value) {
        mMLastNASFileTime = value;
    }

    public String getmServeruniqueId() {
        return mMServeruniqueId;
    }

    public void setmServeruniqueId(String value) {
        mMServeruniqueId = value;
    }

}
