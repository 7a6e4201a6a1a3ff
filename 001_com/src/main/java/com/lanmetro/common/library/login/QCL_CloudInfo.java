package com.lanmetro.common.library.login;

/** A cloud account (qid) and, when it is for one server, that server and its device name. */
public class QCL_CloudInfo {
    private final String mServerUniqueId;
    private final String mQid;
    private final String mDeviceName;

    public QCL_CloudInfo(String serverUniqueId, String qid, String deviceName) {
        mServerUniqueId = serverUniqueId != null ? serverUniqueId : "";
        mQid = qid != null ? qid : "";
        mDeviceName = deviceName != null ? deviceName : "";
    }

    public String getServerUniqueId() {
        return mServerUniqueId;
    }

    public String getQid() {
        return mQid;
    }

    public String getDeviceName() {
        return mDeviceName;
    }
}
