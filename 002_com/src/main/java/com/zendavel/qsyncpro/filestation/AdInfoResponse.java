/*
 * Holds a JSON reply that Gson maps by the @SerializedName keys, with a plain getter and setter
 * for each field.
 */
package com.zendavel.qsyncpro.filestation;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AdInfoResponse {

    /**
     * Every scalar is kept as a String, count included; each starts empty, so a key absent from
     * the reply reads as "" rather than null.
     */
    @SerializedName("status")
    private String status = "";
    @SerializedName("ADSupport")
    private String adSupport = "";
    @SerializedName("TrustedDomainEnable")
    private String trustedDomainEnable = "";
    @SerializedName("count")
    private String count = "";
    /**
     * Stays null, not an empty list, when the reply has no datas key, so callers need a null check
     * before iterating.
     */
    @SerializedName("datas")
    private ArrayList<AdInfoDatasResult> adInfoDatasResult = null;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAdSupport() {
        return adSupport;
    }

    public void setAdSupport(String adSupport) {
        this.adSupport = adSupport;
    }

    public String getTrustedDomainEnable() {
        return trustedDomainEnable;
    }

    public void setTrustedDomainEnable(String trustedDomainEnable) {
        this.trustedDomainEnable = trustedDomainEnable;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public ArrayList<AdInfoDatasResult> getAdInfoDatasResult() {
        return adInfoDatasResult;
    }

    public void setAdInfoDatasResult(ArrayList<AdInfoDatasResult> adInfoDatasResult) {
        this.adInfoDatasResult = adInfoDatasResult;
    }
}
