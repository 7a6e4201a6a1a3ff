package com.lanmetro.common.library.datastruct;

/** A media file of a NAS station: its id and name. */
public class QCL_MediaEntry {
    private String mId = "";
    private String mName = "";

    public String getId() {
        return mId;
    }

    public void setId(String value) {
        mId = value;
    }

    public String getName() {
        return mName;
    }

    public void setName(String value) {
        mName = value;
    }

}
