package com.zendavel.qsyncpro.filestation;

import com.google.gson.annotations.SerializedName;

/**
 * One domain entry of the "datas" list in the NAS's AD info reply, filled by Gson.
 */
public class AdInfoDatasResult {

    @SerializedName("domain")
    private String domain = "";
    @SerializedName("netbios")
    private String netbios = "";

    public String getDomain() {
        return domain;
    }

    public String getNetbios() {
        return netbios;
    }
}
