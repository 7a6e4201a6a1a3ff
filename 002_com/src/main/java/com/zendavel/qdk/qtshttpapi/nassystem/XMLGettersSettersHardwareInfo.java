/*
 * Collects hardware readings from SAX callbacks. parserEndElement copies temperature and fan-count
 * element text into string fields, and copies numbered fan elements into three lists. The start
 * and end callbacks share per-series flags and counters, so one parser must feed them in document
 * order. A start element whose name contains "sysfan" arms all three flags and creates the lists.
 * Each end element with the expected next number appends one value, advances that series' counter
 * and clears its flag.
 */
package com.zendavel.qdk.qtshttpapi.nassystem;

import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class XMLGettersSettersHardwareInfo implements QCL_BaseSaxXMLParser
{
	private String erver_name	= "";
	private String serial_number = "";
	private String sys_tempc	= "";
	private String sys_tempf	= "";
	private String SysTempWarnT = "";
	private String SysTempErrT	= "";
	private String cpu_tempc	= "";
	private String cpu_tempf	= "";
	private String CPUTempWarnT = "";
	private String CPUTempErrT	= "";
	private String sysfan_count	= "";
	/**
	 * The fan lists stay null until a start element containing "sysfan" is seen, so their getters
	 * return null for a response without one; list index i holds the value of the element numbered
	 * i+1.
	 */
	private ArrayList<String> sysFanList		= null;
	private ArrayList<String> sysFanFailList		= null;
	private ArrayList<String> sysFanStatList		= null;
	
	/**
	 * Each flag lets one end element of its series be handled; it is cleared after that element
	 * and set again only by the next start element whose name contains "sysfan".
	 */
	boolean inFan = false;
	boolean inSysFanFail = false;
	boolean inSysFanStat = false;
	
	/**
	 * Next expected element number for each series, starting at 1 and raised only when a value is
	 * appended, so each list stays in element-number order.
	 */
	int fanNumber = 1;
	int sysFanFailNumber = 1;
	int sysFanStatNumber = 1;
	
	@Override
	public void parserStartElement(String namespaceuri, String localName,
			String name, String value) {
		// The check is case-sensitive, and "sysfan_count" also contains "sysfan", so it arms the
		// flags too; the lists are created once and reused for every later element.
		if( localName.contains("sysfan")){
			inFan = true;
			inSysFanFail = true;
			inSysFanStat = true;
			if( sysFanList 	== null){sysFanList = new ArrayList<String>();}
			if( sysFanFailList 	== null){sysFanFailList = new ArrayList<String>();}
			if( sysFanStatList 	== null){sysFanStatList = new ArrayList<String>();}
		}
	}

	
	
	@Override
	public void parserEndElement(String namespaceuri, String localName,
			String name, String value) {
		if ((value != null) && (localName != null)) {
			if (localName.equalsIgnoreCase("sys_tempc")) {
				setSys_tempc(value);
			} else if (localName.equalsIgnoreCase("sys_tempf")) {
				setSys_tempf(value);
			}else if (localName.equalsIgnoreCase("SysTempWarnT")) {
				setSysTempWarnT(value);
			}else if (localName.equalsIgnoreCase("SysTempErrT")) {
				setSysTempErrT(value);
			}else if (localName.equalsIgnoreCase("sysfan_count")) {
				setSysfan_count(value);
			}
			else if (localName.equalsIgnoreCase("cpu_tempc")) {
				setCpu_tempc(value);
			}
			else if (localName.equalsIgnoreCase("cpu_tempf")) {
				setCpu_tempf(value);
			}
			else if (localName.equalsIgnoreCase("CPUTempWarnT")) {
				setCPUTempWarnT(value);
			}
			else if (localName.equalsIgnoreCase("CPUTempErrT")) {
				setCPUTempErrT(value);
			}
			else if (localName.contains("sysfan"+fanNumber)) {
				if( inFan){
					try {
						if( localName.equals(("sysfan"+fanNumber))){
							fanNumber++;
							sysFanList.add(value);
						}
					}catch(Exception e){
						DebugLog.log(e);
					}
					inFan = false;
				}
			}
			else if (localName.contains("fan_fail") ) {
				if( inSysFanFail){
					try {
						if( localName.equals(("fan_fail"+sysFanFailNumber))){
							sysFanFailNumber++;
							sysFanFailList.add(value);
						}
					}catch(Exception e){
						DebugLog.log(e);
					}
					inSysFanFail = false;
				}
			}
			else if (localName.contains(String.format("sysfan%d_stat", sysFanStatNumber)) ) {
				if( inSysFanStat){
					try {
						if( localName.equals((String.format("sysfan%d_stat", sysFanStatNumber)))){
							sysFanStatNumber++;
							sysFanStatList.add(value);
						}
					}catch(Exception e){
						DebugLog.log(e);
					}
					inSysFanStat = false;
				}
			}
		}
	}
	
	public String getSys_tempc() {
		return sys_tempc;
	}
	public void setSys_tempc(String sys_tempc) {
		this.sys_tempc = sys_tempc;
	}
	public String getSys_tempf() {
		return sys_tempf;
	}
	public void setSys_tempf(String sys_tempf) {
		this.sys_tempf = sys_tempf;
	}
	public String getSysTempWarnT() {
		return SysTempWarnT;
	}
	public void setSysTempWarnT(String sysTempWarnT) {
		SysTempWarnT = sysTempWarnT;
	}
	public String getSysTempErrT() {
		return SysTempErrT;
	}
	public void setSysTempErrT(String sysTempErrT) {
		SysTempErrT = sysTempErrT;
	}
	public String getCpu_tempc() {
		return cpu_tempc;
	}
	public void setCpu_tempc(String cpu_tempc) {
		this.cpu_tempc = cpu_tempc;
	}
	public String getCpu_tempf() {
		return cpu_tempf;
	}
	public void setCpu_tempf(String cpu_tempf) {
		this.cpu_tempf = cpu_tempf;
	}
	public String getCPUTempWarnT() {
		return CPUTempWarnT;
	}
	public void setCPUTempWarnT(String cPUTempWarnT) {
		CPUTempWarnT = cPUTempWarnT;
	}
	public String getCPUTempErrT() {
		return CPUTempErrT;
	}
	public void setCPUTempErrT(String cPUTempErrT) {
		CPUTempErrT = cPUTempErrT;
	}
	public String getSysfan_count() {
		return sysfan_count;
	}
	public void setSysfan_count(String sysfan_count) {
		this.sysfan_count = sysfan_count;
	}
	public ArrayList<String> getSysFanList() {
		return sysFanList;
	}
	public void setSysFanList(ArrayList<String> sysFanList) {
		this.sysFanList = sysFanList;
	}
	public ArrayList<String> getSysFanStatList() {
		return sysFanStatList;
	}
	public void setSysFanStatList(ArrayList<String> sysFanStatList) {
		this.sysFanStatList = sysFanStatList;
	}
	public ArrayList<String> getSysFanFailList() {
		return sysFanFailList;
	}
	public void setSysFanFailList(ArrayList<String> sysFanFailList) {
		this.sysFanFailList = sysFanFailList;
	}
	
	
	
}
