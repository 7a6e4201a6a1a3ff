/*
 * Stores share links as plain fields: four single Strings that start as "" and four ArrayLists
 * that are created empty, with getters and setters and no other logic. The list getters return the
 * live list, so callers can add links through them. A list setter replaces the reference outright
 * and accepts null. Each address kind has a plain and a secure variant in separate fields, with
 * nothing linking them, so whoever fills this object must set both to complete a pair.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import java.util.ArrayList;

/** The links that share a collection, plain and secure, by the address they use: local IP, external IP, DDNS names, cloud name. */
public class VSMediaShareUrlList {
    /**
     * The local IP links exist both as lists and as the single nasLocalIPUrl and
     * secureNasLocalIPUrl values. No rule here ties the single value to any entry in the list.
     */
    private ArrayList<String> secureNasLocalIPUrlList = new ArrayList<String>();
    private ArrayList<String> nasLocalIPUrlList = new ArrayList<String>();
    private String nasLocalIPUrl = "";
    private String secureNasLocalIPUrl = "";
    /**
     * The external IP and cloud-name links are single Strings only, with no list form.
     */
    private String nasExternalIPUrl = "";
    private String secureNasExternalIPUrl = "";
    /**
     * These lists are created empty rather than null, so a fresh object can be iterated without a
     * null check. Only a later set with null makes a loop over them throw.
     */
    private ArrayList<String> nasDDNSUrlList = new ArrayList<String>();
    private ArrayList<String> secureNasDDNSUrlList = new ArrayList<String>();
    private String myCloudNasNameUrl = "";
    private String secureMyCloudNasNameUrl = "";

    public String getNasLocalIPUrl() {
        return nasLocalIPUrl;
    }

    public void setNasLocalIPUrl(String nasLocalIPUrl) {
        this.nasLocalIPUrl = nasLocalIPUrl;
    }

    public String getSecureNasLocalIPUrl() {
        return secureNasLocalIPUrl;
    }

    public void setSecureNasLocalIPUrl(String secureNasLocalIPUrl) {
        this.secureNasLocalIPUrl = secureNasLocalIPUrl;
    }

    public String getNasExternalIPUrl() {
        return nasExternalIPUrl;
    }

    public void setNasExternalIPUrl(String nasExternalIPUrl) {
        this.nasExternalIPUrl = nasExternalIPUrl;
    }

    public String getSecureNasExternalIPUrl() {
        return secureNasExternalIPUrl;
    }

    public void setSecureNasExternalIPUrl(String secureNasExternalIPUrl) {
        this.secureNasExternalIPUrl = secureNasExternalIPUrl;
    }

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

    public String getMyCloudNasNameUrl() {
        return myCloudNasNameUrl;
    }

    public void setMyCloudNasNameUrl(String myCloudNasNameUrl) {
        this.myCloudNasNameUrl = myCloudNasNameUrl;
    }

    public String getSecureMyCloudNasNameUrl() {
        return secureMyCloudNasNameUrl;
    }

    public void setSecureMyCloudNasNameUrl(String secureMyCloudNasNameUrl) {
        this.secureMyCloudNasNameUrl = secureMyCloudNasNameUrl;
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
