/*
 * Builds a list of HddHealth records from SAX callbacks. The start of each entry element creates a
 * fresh record, the end callbacks of its child elements fill that record, and the end of entry
 * appends it to entryList. The inEntry flag, shared by both callbacks, keeps child values that
 * fall outside an entry from being written. getEntryList returns null if no entry was ever
 * started.
 */
package com.zendavel.qdk.qtshttpapi.nassystem;

import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;

import java.util.ArrayList;

public class XMLGettersSettersHddHealth implements QCL_BaseSaxXMLParser
{
	private String HDTempWarnT	= "";
	private String HDTempErrT	= "";
	private String Disk_Status	= "";
	private String HDNo			= "";
	private String Vendor		= "";
	private String io_health	= "";
	private String Health		= "";
	private String Capacity		= "";
	
	/**
	 * True from the start of an entry element until its end; child values are ignored while it is
	 * false.
	 */
	boolean inEntry = false;
	
	/**
	 * Created on the first entry start and reused, so the entries from one parse accumulate in
	 * document order; hddInfo is the record currently being filled.
	 */
	private ArrayList<HddHealth> entryList = null;
	private HddHealth hddInfo = null;
	
	@Override
	public void parserStartElement(String namespaceuri, String localName,
			String name, String value) {
		// Both handlers skip the callback when value or localName is null, so an entry start
		// reported with a null value creates no record.
		if ((value != null) && (localName != null)) {
			if (localName.equalsIgnoreCase("entry")) {
				inEntry = true;
				if( entryList == null ){
					entryList	=	new ArrayList<HddHealth>();
				}
				hddInfo 	= 	new HddHealth();
			}
		}
	}

	
	
	@Override
	public void parserEndElement(String namespaceuri, String localName,
			String name, String value) {
		if ((value != null) && (localName != null)) {
			if (localName.equalsIgnoreCase("Disk_Status")) {
				if(inEntry){
					hddInfo.setDisk_Status(value);
				}
			} else if (localName.equalsIgnoreCase("HDNo")) {
				if(inEntry){
					hddInfo.setHDNo(value);
				}
			} else if (localName.equalsIgnoreCase("Vendor")) {
				if(inEntry){
					hddInfo.setVendor(value);
				}
			}else if (localName.equalsIgnoreCase("io_health")) {
				if(inEntry){
					hddInfo.setIo_health(value);
				}
			}else if (localName.equalsIgnoreCase("Health")) {
				if(inEntry){
					hddInfo.setHealth(value);
				}
			}else if (localName.equalsIgnoreCase("Capacity")) {
				if(inEntry){
					hddInfo.setCapacity(value);
				}
			}else if (localName.equalsIgnoreCase("entry")) {
				// Appending only while inEntry means a repeated end of entry without a new start
				// adds nothing, so each record is added once.
				if(inEntry){
					entryList.add(hddInfo);
					inEntry = false;
				}
			}
		}
	}
	
	
	public String getHDTempWarnT() {
		return HDTempWarnT;
	}
	public void setHDTempWarnT(String hDTempWarnT) {
		HDTempWarnT = hDTempWarnT;
	}
	public String getHDTempErrT() {
		return HDTempErrT;
	}
	public void setHDTempErrT(String hDTempErrT) {
		HDTempErrT = hDTempErrT;
	}
	public String getDisk_Status() {
		return Disk_Status;
	}
	public void setDisk_Status(String disk_Status) {
		Disk_Status = disk_Status;
	}
	public String getHDNo() {
		return HDNo;
	}
	public void setHDNo(String hDNo) {
		HDNo = hDNo;
	}
	public String getVendor() {
		return Vendor;
	}
	public void setVendor(String vendor) {
		Vendor = vendor;
	}
	public String getIo_health() {
		return io_health;
	}
	public void setIo_health(String io_health) {
		this.io_health = io_health;
	}
	public String getHealth() {
		return Health;
	}
	public void setHealth(String health) {
		Health = health;
	}
	public String getCapacity() {
		return Capacity;
	}
	public void setCapacity(String capacity) {
		Capacity = capacity;
	}
	public ArrayList<HddHealth> getEntryList() {
		return entryList;
	}
	public void setEntryList(ArrayList<HddHealth> entryList) {
		this.entryList = entryList;
	}
	
	
	
}
