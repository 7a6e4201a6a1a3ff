/*
 * Holds server addresses and ports as plain fields with getters and setters. addDdnsToList is the
 * one method that does more than store a value: it appends a DDNS name to the existing list. The
 * four ports are ints that default to 0, the address Strings default to "", and nasLocalIPList
 * starts as null while ddnsList starts empty.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import java.util.ArrayList;

public class VSNasInfo {
    private String nasExternalIP = "";
    private String nasLocalIP = "";
    private String myCloudNasName = "";
    private String smartShareLink = "";
    /**
     * Unlike ddnsList, this starts as null, so callers must check it before iterating.
     */
    private ArrayList<String> nasLocalIPList = null;
    /**
     * Ports are ints with no range check. Because 0 is the default, a URL built from a port that
     * was never set would name port 0.
     */
    private int externalHttpPort = 0;
    private int externalHttpsPort = 0;
    private int internalHttpPort = 0;
    private int internalHttpsPort = 0;
    /**
     * This list is created empty so that addDdnsToList works on a fresh object. After
     * setDdnsList(null), addDdnsToList throws NullPointerException.
     */
    private ArrayList<String> ddnsList = new ArrayList<String>();

    public String getNasExternalIP() {
        return nasExternalIP;
    }

    public void setNasExternalIP(String nasExternalIP) {
        this.nasExternalIP = nasExternalIP;
    }

    public String getNasLocalIP() {
        return nasLocalIP;
    }

    public void setNasLocalIP(String nasLocalIP) {
        this.nasLocalIP = nasLocalIP;
    }

    public String getMyCloudNasName() {
        return myCloudNasName;
    }

    public void setMyCloudNasName(String myCloudNasName) {
        this.myCloudNasName = myCloudNasName;
    }

    public String getSmartShareLink() {
        return smartShareLink;
    }

    public void setSmartShareLink(String smartShareLink) {
        this.smartShareLink = smartShareLink;
    }

    public ArrayList<String> getNasLocalIPList() {
        return nasLocalIPList;
    }

    public void setNasLocalIPList(ArrayList<String> nasLocalIPList) {
        this.nasLocalIPList = nasLocalIPList;
    }

    public int getExternalHttpPort() {
        return externalHttpPort;
    }

    public void setExternalHttpPort(int externalHttpPort) {
        this.externalHttpPort = externalHttpPort;
    }

    public int getExternalHttpsPort() {
        return externalHttpsPort;
    }

    public void setExternalHttpsPort(int externalHttpsPort) {
        this.externalHttpsPort = externalHttpsPort;
    }

    public int getInternalHttpPort() {
        return internalHttpPort;
    }

    public void setInternalHttpPort(int internalHttpPort) {
        this.internalHttpPort = internalHttpPort;
    }

    public int getInternalHttpsPort() {
        return internalHttpsPort;
    }

    public void setInternalHttpsPort(int internalHttpsPort) {
        this.internalHttpsPort = internalHttpsPort;
    }

    public ArrayList<String> getDdnsList() {
        return ddnsList;
    }

    public void setDdnsList(ArrayList<String> ddnsList) {
        this.ddnsList = ddnsList;
    }

    /**
     * Appends to the current list without a duplicate check, so adding the same name twice stores
     * it twice. A list passed to setDdnsList is stored by reference, so this also writes into the
     * caller's list.
     */
    public void addDdnsToList(String ddns) {
        ddnsList.add(ddns);
    }
}
