/*
 * A mutable holder for one cloud device's connection endpoints: four port numbers, an id string,
 * and five address lists for LAN, WAN and DDNS. Getters return the stored list objects themselves,
 * so changes a caller makes through them change this holder. Setters store whatever reference they
 * are given, null included.
 */
package com.zendavel.tutkcontroller.definevalue;

import java.util.ArrayList;

public class CloudDeviceConnectionInfo {
	/**
	 * All four ports default to -1, so a port that was never set reads as -1 rather than 0.
	 */
	private int internalPort = -1;
	private int internalSslPort = -1;
	private int externalPort = -1;
	private int externalSslPort = -1;
	private String vlinkId = "";
	/**
	 * The lists start empty rather than null, until a setter replaces them.
	 */
	private ArrayList<String> lanIpV4List = new ArrayList<String>();
	private ArrayList<String> lanIpV6List = new ArrayList<String>();
	private ArrayList<String> wanIpV4List = new ArrayList<String>();
	private ArrayList<String> wanIpV6List = new ArrayList<String>();
	private ArrayList<String> ddnsList = new ArrayList<String>();

	public int getExternalPort() {
		return externalPort;
	}

	public void setExternalPort(int externalPort) {
		this.externalPort = externalPort;
	}

	public int getExternalSslPort() {
		return externalSslPort;
	}

	public void setExternalSslPort(int externalSslPort) {
		this.externalSslPort = externalSslPort;
	}

	public int getInternalPort() {
		return internalPort;
	}

	public void setInternalPort(int internalPort) {
		this.internalPort = internalPort;
	}

	public int getInternalSslPort() {
		return internalSslPort;
	}

	public void setInternalSslPort(int internalSslPort) {
		this.internalSslPort = internalSslPort;
	}

	public ArrayList<String> getLanIpV4List() {
		return lanIpV4List;
	}

	public void setLanIpV4List(ArrayList<String> lanIpV4List) {
		this.lanIpV4List = lanIpV4List;
	}

	public ArrayList<String> getLanIpV6List() {
		return lanIpV6List;
	}

	public void setLanIpV6List(ArrayList<String> lanIpV6List) {
		this.lanIpV6List = lanIpV6List;
	}

	public String getVlinkId() {
		return vlinkId;
	}

	/**
	 * The argument is stored as vlinkId as given.
	 */
	public void setVlinkId(String vlinkServerHostName) {
		this.vlinkId = vlinkServerHostName;
	}

	public ArrayList<String> getWanIpV4List() {
		return wanIpV4List;
	}

	public void setWanIpV4List(ArrayList<String> wanIpV4List) {
		this.wanIpV4List = wanIpV4List;
	}

	public ArrayList<String> getWanIpV6List() {
		return wanIpV6List;
	}

	public void setWanIpV6List(ArrayList<String> wanIpV6List) {
		this.wanIpV6List = wanIpV6List;
	}

	public ArrayList<String> getDdnsList() {
		return ddnsList;
	}

	/**
	 * This replaces the list reference; passing null makes getDdnsList return null.
	 */
	public void setDdnsList(ArrayList<String> ddnsList) {
		this.ddnsList = ddnsList;
	}
}
