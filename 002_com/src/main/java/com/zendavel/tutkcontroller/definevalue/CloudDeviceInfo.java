/*
 * A mutable record for one cloud-listed device: model and display names, four ports, MAC, name,
 * id, cloud address, ownership type, access and refresh tokens, qid and four IP address lists.
 * Strings default to empty, ports to -1 and ownership to CLOUD_DEVICE_TYPE_NONE, so an unfilled
 * record has no null scalar fields. Getters hand back the stored list objects, and setters store
 * references and values unchecked.
 */
package com.zendavel.tutkcontroller.definevalue;

import java.util.ArrayList;
import java.util.List;

public class CloudDeviceInfo {

	/**
	 * belongType takes one of these three values; -1 means no ownership type has been set.
	 */
	public static final int CLOUD_DEVICE_TYPE_NONE = -1;
	public static final int CLOUD_DEVICE_TYPE_MINE = 0;
	public static final int CLOUD_DEVICE_TYPE_SHARED_TO_ME = 1;
	private String modelName = "";
	private String displayModelName = "";
	/**
	 * -1 marks a port that was never set.
	 */
	private int internalPort = -1;
	private int internalSslPort = -1;
	private int externalPort = -1;
	private int externalSslPort = -1;
	private String Mac0 = "";
	private String deviceName = "";
	private String deviceId = "";
	private String myQNAPcloudAddress = "";
	/**
	 * setBelongType accepts any int, so values outside the three constants are stored as they are.
	 */
	private int belongType = CLOUD_DEVICE_TYPE_NONE;
	private String accessToken = "";
	private String refreshToken = "";
	private String qid = "";

	private ArrayList<String> lanIpV4List = new ArrayList<String>();
	private ArrayList<String> lanIpV6List = new ArrayList<String>();
	private ArrayList<String> wanIpV4List = new ArrayList<String>();
	private ArrayList<String> wanIpV6List = new ArrayList<String>();

	public String getDisplayModelName() {
		return displayModelName;
	}

	public void setDisplayModelName(String displayModelName) {
		this.displayModelName = displayModelName;
	}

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

	public String getMac0() {
		return Mac0;
	}

	public void setMac0(String mac0) {
		Mac0 = mac0;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getDeviceName() {
		return deviceName;
	}

	/**
	 * The argument is stored into deviceName.
	 */
	public void setDeviceName(String deviceCustomName) {
		this.deviceName = deviceCustomName;
	}

	/**
	 * Both LAN getters return the stored ArrayList typed as List, while the WAN getters return
	 * ArrayList. In every case it is the same object, not a copy.
	 */
	public List<String> getLanIpV4List() {
		return lanIpV4List;
	}

	/**
	 * A null argument makes the matching getter return null instead of an empty list.
	 */
	public void setLanIpV4List(ArrayList<String> lanIpV4List) {
		this.lanIpV4List = lanIpV4List;
	}

	public List<String> getLanIpV6List() {
		return lanIpV6List;
	}

	public void setLanIpV6List(ArrayList<String> lanIpV6List) {
		this.lanIpV6List = lanIpV6List;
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

	public String getMyQNAPcloudAddress() {
		return myQNAPcloudAddress;
	}

	public void setMyQNAPcloudAddress(String myQNAPcloudAddress) {
		this.myQNAPcloudAddress = myQNAPcloudAddress;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public int getBelongType() {
		return belongType;
	}

	/**
	 * No range check: any int passed here becomes the belong type.
	 */
	public void setBelongType(int belongType) {
		this.belongType = belongType;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}
}
