package com.zendavel.qdk.qtshttp.videostationpro;

import java.util.ArrayList;

public class VSMediaShareUrlList {
    private ArrayList<String> nasDDNSUrlList = null;
    private ArrayList<String> secureNasDDNSUrlList = null;
    private ArrayList<String> nasLocalIPUrlList = null;
    private ArrayList<String> secureNasLocalIPUrlList = null;

    public ArrayList<String> getNasDDNSUrlList() {
        return nasDDNSUrlList;
    }

    public void setNasDDNSUrlList(ArrayList<String> nasDDNSUrlList) {
        this.nasDDNSUrlList = nasDDNSUrlList;
    }

    public ArrayList<String> getSecureNasDDNSUrlList() {
        return secureNasDDNSUrlList;
    }

    public void setSecureNasDDNSUrlList(ArrayList<String> secureNasDDNSUrlList) {
        this.secureNasDDNSUrlList = secureNasDDNSUrlList;
    }

    public ArrayList<String> getNasLocalIPUrlList() {
        return nasLocalIPUrlList;
    }

    public void setNasLocalIPUrlList(ArrayList<String> nasLocalIPUrlList) {
        this.nasLocalIPUrlList = nasLocalIPUrlList;
    }

    public ArrayList<String> getSecureNasLocalIPUrlList() {
        return secureNasLocalIPUrlList;
    }

    public void setSecureNasLocalIPUrlList(ArrayList<String> secureNasLocalIPUrlList) {
        this.secureNasLocalIPUrlList = secureNasLocalIPUrlList;
    }
}
