/*
 * Collects disk entries from an XML response through SAX-style start and end callbacks. Each entry
 * start element creates a fresh DiskInfo. The end callbacks for its child elements fill that
 * object while inEntry is set, and the entry end element appends it to entryList. Element names
 * are matched without regard to case.
 */
package com.zendavel.qdk.qtshttp.system;

import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;

import java.util.ArrayList;

public class SYSXmlDiskInfoParser implements QCL_BaseSaxXMLParser
{
	private String HDTempWarnT = "";
	private String HDTempErrT = "";
	
	private String Disk_Status = "";
	private String HDNo = "";
	private String Vendor = "";
	private String io_health = "";
	private String Health = "";
	private String Capacity = "";
	/**
	 * True between an entry start element and its end; child values seen outside this window are
	 * dropped.
	 */
	boolean inEntry = false;
	
	/**
	 * Created on the first entry start element, so getEntryList returns null when the document
	 * held no entry.
	 */
	private ArrayList<DiskInfo> entryList = null;
	private DiskInfo hddInfo = null;
	
	@Override
	public void parserStartElement(String uri, String localName, String qName,
			String attribute) 
	{
		// A start element with a null attribute string is ignored, so such an entry start creates
		// no DiskInfo and leaves inEntry unchanged.
		if (attribute != null && localName != null) {
			if( localName.equalsIgnoreCase( "entry" ) )
			{
				inEntry = true;
				if(entryList == null)
				{
					entryList = new ArrayList<DiskInfo>(); 
				}				
				// A new object for each entry; the previous one is already in entryList if its end
				// element arrived.
				hddInfo = new DiskInfo();
			}
		}
	}
	
	public void parserEndElement(String uri, String localName, String qName, String value) 
	{
		// A null value skips the element entirely, including an entry end, whose object is then
		// not appended.
		if (value != null && localName != null)
		{
			if( localName.equalsIgnoreCase( "Disk_Status") ){
				if( inEntry )
					hddInfo.setDisk_Status(value);
			}
			else if( localName.equalsIgnoreCase( "HDNo" ))
			{
				if( inEntry )
					hddInfo.setHDNo(value);
			}
			else if( localName.equalsIgnoreCase( "Vendor" ))
			{
				if( inEntry )
					hddInfo.setVendor(value);
			}
			else if( localName.equalsIgnoreCase( "io_health" ))
			{
				if( inEntry )
					hddInfo.setIo_health(value);
					
			}
			else if( localName.equalsIgnoreCase( "Health" ))
			{
				if( inEntry )
					hddInfo.setHealth(value);
			}
			else if( localName.equalsIgnoreCase( "Capacity" ))
			{
				if( inEntry )
					hddInfo.setCapacity(value);
			}
			else if( localName.equalsIgnoreCase( "entry" ))
			{
				if( inEntry ){
					// Appends the object once; clearing inEntry stops a repeated entry end element
					// from adding it a second time.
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

	public ArrayList<DiskInfo> getEntryList() {
		return entryList;
	}

	public void setEntryList(ArrayList<DiskInfo> entryList) {
		this.entryList = entryList;
	}

}
