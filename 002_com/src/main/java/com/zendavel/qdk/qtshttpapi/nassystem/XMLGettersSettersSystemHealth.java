/*
 * Builds a SysHealthInfo from SAX callbacks. The start of sysHealth creates it, and the start of
 * each item creates a SysHealthEntry. Child end elements fill the current entry, and the end of
 * item adds that entry to the SysHealthInfo. Two flags shared by the callbacks route each value.
 * The start of sysHealth must come before the first item ends, because adding an entry calls into
 * sysHealthInfo; the parsed result is read through getSysHealthInfo.
 */
package com.zendavel.qdk.qtshttpapi.nassystem;

import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;

public class XMLGettersSettersSystemHealth implements QCL_BaseSaxXMLParser
{
	/**
	 * inSysHealth is set by the sysHealth start and cleared by the first status end after it;
	 * inItem spans one item element.
	 */
	boolean inSysHealth = false;
	boolean inItem = false;
	
	private String status	= "";
	private String type		= "";
	private String eventID	= "";
	private String fanNO	= "";
	private String hostNO	= "";
	private String hddNO	= "";
	private String volumeStat	= "";
	private String volumeDisks	= "";
	private String volumeValue	= "";
	private String powerNO		= "";
	private String poolID		= "";
	private String raidID		= "";
	
	
	/**
	 * Both start null and are replaced on each matching start element, so a second sysHealth start
	 * drops the object that holds the entries collected so far.
	 */
	SysHealthInfo sysHealthInfo = null;
	SysHealthEntry sysHealthEntry = null;
	
	
	
	@Override
	public void parserStartElement(String namespaceuri, String localName,
			String name, String value) {
		// Elements are matched case-insensitively, and a start callback with a null value is
		// ignored.
		if ((value != null) && (localName != null)) {
			if (localName.equalsIgnoreCase("sysHealth")) {
				inSysHealth	= true;
				sysHealthInfo 	= 	new SysHealthInfo();
			} 
			else if (localName.equalsIgnoreCase("item")) {
				inItem = true;
				sysHealthEntry = new SysHealthEntry();
			}
		}
	}

	
	
	@Override
	public void parserEndElement(String namespaceuri, String localName,
			String name, String value) {
		if ((value != null) && (localName != null)) {
			if (localName.equalsIgnoreCase("status")) {
				// The inSysHealth check comes first, so the first status closed after the
				// sysHealth start becomes the overall status, even inside an item; later status
				// elements go to the current entry. Example: sysHealth, status OK, item, status
				// Warning gives overall status OK and entry status Warning.
				if(inSysHealth){
					sysHealthInfo.setSysHealthStatus(value);
					inSysHealth = false;
				}
				else if(inItem){
					sysHealthEntry.setStatus(value);
				}
			} else if (localName.equalsIgnoreCase("type")) {
				if(inItem){
					sysHealthEntry.setType(value);
				}
			} else if (localName.equalsIgnoreCase("eventID")) {
				if(inItem){
					sysHealthEntry.setEventID(value);
				}
			} else if (localName.equalsIgnoreCase("fanNO")) {
				if(inItem){
					sysHealthEntry.setFanNO(value);
				}
			}else if (localName.equalsIgnoreCase("hostNO")) {
				if(inItem){
					sysHealthEntry.setHostNO(value);
				}
			}else if (localName.equalsIgnoreCase("hddNO")) {
				if(inItem){
					sysHealthEntry.setHddNO(value);
				}
			}else if (localName.equalsIgnoreCase("Disk_Alias")) {
				if(inItem){
					sysHealthEntry.setDisk_Alias(value);
				}
			}else if (localName.equalsIgnoreCase("volumeStat")) {
				if(inItem){
					sysHealthEntry.setVolumeStat(value);
				}
			}else if (localName.equalsIgnoreCase("volumeDisks")) {
				if(inItem){
					sysHealthEntry.setVolumeDisks(value);
				}
			}else if (localName.equalsIgnoreCase("volumeValue")) {
				if(inItem){
					sysHealthEntry.setVolumeValue(value);
				}
			}else if (localName.equalsIgnoreCase("powerNO")) {
				if(inItem){
					sysHealthEntry.setPowerNO(value);
				}
			}else if (localName.equalsIgnoreCase("poolID")) {
				if(inItem){
					sysHealthEntry.setPoolID(value);
				}
			}else if (localName.equalsIgnoreCase("raidID")) {
				if(inItem){
					sysHealthEntry.setRaidID(value);
				}
			}
			else if (localName.equalsIgnoreCase("interfaceMember")) {
				if(inItem){
					sysHealthEntry.setInterfaceMember(value);
				}
			}
			else if (localName.equalsIgnoreCase("item")) {
				// Clearing inItem stops child elements that arrive after the item from overwriting
				// the entry already added.
				if(inItem){
					sysHealthInfo.addSysHealthEntry(sysHealthEntry);
					inItem = false;
				}
			}
		}
	}
	
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getEventID() {
		return eventID;
	}
	public void setEventID(String eventID) {
		this.eventID = eventID;
	}
	public String getFanNO() {
		return fanNO;
	}
	public void setFanNO(String fanNO) {
		this.fanNO = fanNO;
	}
	public String getHostNO() {
		return hostNO;
	}
	public void setHostNO(String hostNO) {
		this.hostNO = hostNO;
	}
	public String getHddNO() {
		return hddNO;
	}
	public void setHddNO(String hddNO) {
		this.hddNO = hddNO;
	}
	public String getVolumeStat() {
		return volumeStat;
	}
	public void setVolumeStat(String volumeStat) {
		this.volumeStat = volumeStat;
	}
	public String getVolumeDisks() {
		return volumeDisks;
	}
	public void setVolumeDisks(String volumeDisks) {
		this.volumeDisks = volumeDisks;
	}
	public String getVolumeValue() {
		return volumeValue;
	}
	public void setVolumeValue(String volumeValue) {
		this.volumeValue = volumeValue;
	}
	public String getPowerNO() {
		return powerNO;
	}
	public void setPowerNO(String powerNO) {
		this.powerNO = powerNO;
	}
	public String getPoolID() {
		return poolID;
	}
	public void setPoolID(String poolID) {
		this.poolID = poolID;
	}
	public String getRaidID() {
		return raidID;
	}
	public void setRaidID(String raidID) {
		this.raidID = raidID;
	}
	public SysHealthInfo getSysHealthInfo() {
		return sysHealthInfo;
	}
	public void setSysHealthInfo(SysHealthInfo sysHealthInfo) {
		this.sysHealthInfo = sysHealthInfo;
	}
	public SysHealthEntry getSysHealthEntry() {
		return sysHealthEntry;
	}
	public void setSysHealthEntry(SysHealthEntry sysHealthEntry) {
		this.sysHealthEntry = sysHealthEntry;
	}
	
}
