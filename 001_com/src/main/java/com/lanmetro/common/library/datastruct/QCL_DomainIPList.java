package com.lanmetro.common.library.datastruct;

import java.util.ArrayList;

/** The names a NAS reports for itself: its cloud link id, its cloud name and its DDNS names. */
public class QCL_DomainIPList {
    private final String mCloudLink;
    private final String mMyCloudNas;
    private final ArrayList<String> mDdnsList;

    public QCL_DomainIPList(String cloudLink, String myCloudNas, ArrayList<String> ddnsList) {
        mCloudLink = cloudLink;
        mMyCloudNas = myCloudNas;
        mDdnsList = ddnsList;
    }

    public String getCloudLink() {
        return mCloudLink;
    }

    public String getMyCloudNas() {
        return mMyCloudNas;
    }

    public ArrayList<String> getDdnsList() {
        return mDdnsList;
    }
}
