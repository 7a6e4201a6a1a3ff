/*
 * Pairs a list of share members with an AdInfoResponse. Both start null, and the getters return
 * the references as they were set, without copying.
 */
package com.zendavel.qsyncpro.teamfolder;

import com.zendavel.qsyncpro.filestation.AdInfoResponse;

import java.util.ArrayList;

public class ShareMemberInformationList {

    private ArrayList<ShareMemberInformation> informationList = null;
    private AdInfoResponse adInfo = null;

    public ArrayList<ShareMemberInformation> getInformationList() {
        return informationList;
    }

    public void setInformationList(ArrayList<ShareMemberInformation> informationList) {
        this.informationList = informationList;
    }

    public AdInfoResponse getAdInfo() {
        return adInfo;
    }

    public void setAdInfo(AdInfoResponse adInfo) {
        this.adInfo = adInfo;
    }

}
