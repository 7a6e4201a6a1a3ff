/*
 * Collects PCIe fan speed and status values from an enclosure XML response. The start callback
 * marks entry into Enclosure_Info, and an enclosureSlot value sets how many slot numbers are
 * tried. Each PCIe element closing inside that section is matched against every numbered name up
 * to that count. Speed values and their PCIe labels go into two parallel lists, and status values
 * go into a third list with no label.
 */
package com.zendavel.qdk.qtshttp.system;

import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

/**
 * To get PCIe fan info
 */
public class SYSXmlHardwareInfoPcieNumFanStatusParser implements QCL_BaseSaxXMLParser {

	private static final int ENCLOSURESLOT_MAX = 100;
	/**
	 * Starts equal to the maximum, so PCIe elements are ignored until an enclosureSlot value below
	 * 100 has been read.
	 */
	int enclosureSlotNumber = ENCLOSURESLOT_MAX;
	boolean inEnclosureInfo = false;
	ArrayList<String> pcieList = new ArrayList<String>();
	ArrayList<String> rpmList = new ArrayList<String>();
	ArrayList<String> statusList = new ArrayList<String>();

	@Override
	public void parserStartElement(String uri, String localName, String qName,
								   String attribute) {
		if (localName.contains("Enclosure_Info"))
			inEnclosureInfo = true;
	}

	public void parserEndElement(String uri, String localName, String qName,
								 String value) {
		if (value != null && localName != null) {
			try {
				if( localName.equalsIgnoreCase( "enclosureSlot") ){
					// Non-numeric text throws here; the outer catch logs it and the previous slot
					// count stays.
					enclosureSlotNumber = Integer.parseInt(value);
					DebugLog.log("enclosureSlotNumber= " + enclosureSlotNumber);
				}
				else if( localName.contains( "PCIe" )){
					try {
						if(inEnclosureInfo && enclosureSlotNumber < ENCLOSURESLOT_MAX) {
							// Tries names PCIe1 up to the slot count. For example, with a count of
							// 3, an element named PCIe2FanRPM matches at i = 1 and stores the
							// label PCIe2 with its value.
							for(int i = 0; i < enclosureSlotNumber; i++) {
								String fanRpmPcie = String.format("PCIe%sFanRPM", String.valueOf(i+1));
								String fanStatusPcie = String.format("PCIe%sFanStatus", String.valueOf(i+1));
								if( localName.equalsIgnoreCase( fanRpmPcie ) ){
									pcieList.add("PCIe" + String.valueOf(i+1));
									rpmList.add(value);
								}
								else if( localName.equalsIgnoreCase( fanStatusPcie ) ){
									statusList.add(value);
								}
							}

						}
					} catch(Exception e) {
						DebugLog.log(e);
					}
				}
				else if( localName.equalsIgnoreCase( "Enclosure_Info"))
					inEnclosureInfo = false;
			} catch (Exception e) {
				DebugLog.log(e);
			}
		}
	}

	public ArrayList<String> getPcieList() {
		return pcieList;
	}

	public void setPcieList(ArrayList<String> pcieList) {
		this.pcieList = pcieList;
	}

	public ArrayList<String> getRpmList() {
		return rpmList;
	}

	public void setRpmList(ArrayList<String> rpmList) {
		this.rpmList = rpmList;
	}

	public ArrayList<String> getStatusList() {
		return statusList;
	}

	public void setStatusList(ArrayList<String> statusList) {
		this.statusList = statusList;
	}
}
