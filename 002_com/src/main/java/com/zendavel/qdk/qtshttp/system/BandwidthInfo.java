package com.zendavel.qdk.qtshttp.system;

import java.util.ArrayList;

/**
 * One network interface in a bandwidth answer: its ids and shown names, the received and sent
 * amounts as the NAS wrote them, the sampling interval in seconds, and whether it is a QA port.
 */
public class BandwidthInfo {
    private ArrayList<String> idList = new ArrayList<String>();
    private ArrayList<String> nameList = new ArrayList<String>();
    private String dname = "";
    private String rx = "";
    private String tx = "";
    private String isQAPort = "";
    private int bandwidthInterval = 5;

    public ArrayList<String> getIdList() {
        return idList;
    }

    public ArrayList<String> getNameList() {
        return nameList;
    }

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public String getRx() {
        return rx;
    }

    public void setRx(String rx) {
        this.rx = rx;
    }

    public String getTx() {
        return tx;
    }

    public void setTx(String tx) {
        this.tx = tx;
    }

    public String getIsQAPort() {
        return isQAPort;
    }

    public void setIsQAPort(String isQAPort) {
        this.isQAPort = isQAPort;
    }

    public int getBandwidthInterval() {
        return bandwidthInterval;
    }

    public void setBandwidthInterval(int bandwidthInterval) {
        this.bandwidthInterval = bandwidthInterval;
    }
}
