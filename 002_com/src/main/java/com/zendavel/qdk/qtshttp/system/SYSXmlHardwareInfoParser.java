/*
 * Turns a hardware-status XML response into temperatures, fan readings, and per-region fan and
 * temperature entries through SAX-style callbacks. The start callback sets boolean flags and
 * creates lists or entry objects. The end callback stores each value only when the matching flags
 * are set, and almost every branch also needs inRoot, so values outside a root element are
 * dropped. Numbered fan elements are matched against counters that advance by one per stored
 * value, so sysfanN, fan_failN and sysfanN_stat must arrive in ascending order starting at 1. The
 * end callback's if-else chain stops at the first match, and several branches test with contains,
 * so branch order decides where a name lands.
 */
package com.zendavel.qdk.qtshttp.system;

import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class SYSXmlHardwareInfoParser implements QCL_BaseSaxXMLParser
{	
	
	private boolean inRoot = false;
	private boolean inRexp = false;
	private String erver_name="", serial_number = "";
	private String sys_tempc = "", sys_tempf = "";
	private String SysTempWarnT = "";
	private String SysTempErrT = "";
	private String cpu_tempc = "", cpu_tempf = "";
	private String CPUTempWarnT = "";
	private String CPUTempErrT = "";	
	private String sysfan_count="";

	/**
	 * Both CPU fan lists are created at the first start element whose name contains cpufan, and
	 * stay null if none appears.
	 */
	private ArrayList<String> cpuFanList = null;
	private ArrayList<String> cpuFanFailList = null;
	private boolean inCpuFan = false;
	/**
	 * Set only from a cpufan_count element; it does not limit how many values cpuFanList receives.
	 */
	private int cpuFanCount = 0;
	/**
	 * Next expected suffix for cpufanN, starting at 1; after cpufan1 and cpufan2 are stored it is
	 * 3.
	 */
	private int cpuFanNumber = 1;
	private int cpuFanFailNumber = 1;

	/**
	 * One FanReqEntry per fan_reg element, appended when that element closes.
	 */
	private ArrayList<FanReqEntry> fanReqEntryArrayList ;
	private FanReqEntry fanReqEntry;
	private boolean inFanReg = false;
	
	/**
	 * Replaced with a new list at each fan_reg start, so every FanReqEntry gets only the
	 * reg_fan_info items seen inside its own element.
	 */
	private ArrayList<RegFanInfo> regFanInfoArrayList;
	private boolean inRegFanInfo = false;
	private RegFanInfo regFanInfo;
	
	

	private ArrayList<TempReqEntry> tempReqEntryArrayList;
	private TempReqEntry tempReqEntry;
	private boolean inTempReq = false;
	
	private ArrayList<String> sysFanList = null;
	private ArrayList<String> sysFanFailList = null;
	private ArrayList<String> sysFanStatList = null;

	private boolean inFan = false;
	private boolean inSysFanFail = false;
	private boolean inSysFanStat = false;
	/**
	 * Expected suffixes for the next system fan speed, failure and status elements; each begins at
	 * 1 and rises only when an element with exactly that name is stored.
	 */
	private int fanNumber = 1;
	private int sysFanFailNumber = 1;
	private int sysFanStatNumber = 1;
	
	@Override
	public void parserStartElement(String uri, String localName, String qName,
			String attribute) 
	{
		if( localName.equals( "root" ) )
			inRoot = true;
		else if( localName.equals( "rexp" ) )
			inRexp = true;
		// Any name containing cpufan, cpufan_count included, turns inCpuFan on; this test runs
		// whether or not the root test above matched.
		if( localName.contains( "cpufan" ) )
		{
			if(cpuFanList == null)
			{
				cpuFanList = new ArrayList<String>(); 
			}
			if(cpuFanFailList == null)
			{
				cpuFanFailList = new ArrayList<String>(); 
			}
			inCpuFan = true;
			DebugLog.log("inCpuFan = " + inCpuFan);
		}
		else if( localName.contains( "sysfan" ) )
		{
			// Setting all three flags at once lets the next speed, failure and status end elements
			// each store one value before their flag is cleared again.
			inFan = true;
			inSysFanFail = true;
			inSysFanStat = true;
			if(sysFanList == null)
			{
				sysFanList = new ArrayList<String>(); 
			}
			if(sysFanFailList == null)
			{
				sysFanFailList = new ArrayList<String>(); 
			}
			if(sysFanStatList == null)
			{
				sysFanStatList = new ArrayList<String>(); 
			}


		}else if( localName.equals( "fan_reg" ) )
		{
			inFanReg = true;
			fanReqEntry = new FanReqEntry();
			// The list is reset before the entry's children arrive; reg_fan_info items close later
			// and are added to it.
			regFanInfoArrayList = new ArrayList<RegFanInfo>();
			if(fanReqEntryArrayList == null)
			{
				fanReqEntryArrayList = new ArrayList<FanReqEntry>();
			}
		}else if( localName.equals( "reg_fan_info" ) )
		{
			inRegFanInfo = true;
			regFanInfo = new RegFanInfo();

		}else if( localName.equals( "temp_reg" ) )
		{
			inTempReq = true;
			tempReqEntry = new TempReqEntry();
			if(tempReqEntryArrayList == null)
			{
				tempReqEntryArrayList = new ArrayList<TempReqEntry>();
			}

		}
	}
	
	public void parserEndElement(String uri, String localName, String qName, String value) 
	{
		if (value != null && localName != null)
		{
			if( localName.equalsIgnoreCase( "sys_tempc") ){
				if( inRoot )
					setSys_tempc(value);
			}
			else if( localName.equalsIgnoreCase( "sys_tempf") ){
				if( inRoot )
					setSys_tempf(value);
			}
			else if( localName.equalsIgnoreCase( "SysTempWarnT" ))
			{
				if( inRoot )
					setSysTempWarnT(value);
			}
			else if( localName.equalsIgnoreCase( "SysTempErrT" ))
			{
				if( inRoot )
					setSysTempErrT(value);
			}
			else if( localName.equalsIgnoreCase( "sysfan_count" ))
			{
				if( inRoot )
					setSysfan_count(value);
			}
			else if( localName.equalsIgnoreCase( "cpu_tempc" ))
			{
				if( inRoot )
					setCpu_tempc(value);
			}
			else if( localName.equalsIgnoreCase( "cpu_tempf" ))
			{
				if( inRoot )
					setCpu_tempf(value);
			}
			else if( localName.equalsIgnoreCase( "CPUTempWarnT" ))
			{
				if( inRoot )
					setCPUTempWarnT(value);
			}
			else if( localName.equalsIgnoreCase( "CPUTempErrT" ))
			{
				if( inRoot )
					setCPUTempErrT(value);
			}else if( localName.contains( "sysfan"+fanNumber  ) )
			{
				// The branch takes any name containing the next expected sysfan suffix, and the
				// exact-name test inside decides whether the value is kept. For example, with
				// fanNumber 2, a sysfan2 element adds its value and moves the counter to 3.
				if( inRoot && inFan )
				{
					try {
						if(localName.equals("sysfan"+fanNumber))
						{
							fanNumber++;
							sysFanList.add(value);
						}

					} catch (Exception e) {
						DebugLog.log(e);
					}

					// Cleared even when the name did not match exactly, so only one attempt is
					// made per sysfan start element.
					inFan = false;
				}
			}else if( localName.contains( "fan_fail" ) )
			{
				// The CPU and system failure branches are independent: one fan_fail element can
				// feed both lists if both flags are set.
				if( inRoot && inCpuFan )
				{
					cpuFanFailList.add( value );
					cpuFanFailNumber++;
					// Clearing inCpuFan also stops cpufanN values from being stored until another
					// cpufan start element sets it again.
					inCpuFan = false;
				}
				if( inRoot && inSysFanFail )
				{
					try {
						if(localName.equals("fan_fail"+sysFanFailNumber))
						{
							sysFanFailNumber++;
							sysFanFailList.add(value);
						}
					} catch (Exception e) {
						DebugLog.log(e);
					}

					inSysFanFail = false;
				}
			}else if( localName.contains( String.format( "sysfan%d_stat",sysFanStatNumber  ) ) )
			{
				if( inRoot && inSysFanStat )
				{
					try {
						// String.format builds the expected name, such as sysfan1_stat while
						// sysFanStatNumber is 1.
						if(localName.equals(String.format( "sysfan%d_stat",sysFanStatNumber)))
						{
							sysFanStatNumber++;
							sysFanStatList.add(value);
						}
					} catch (Exception e) {
						DebugLog.log(e);
					}

					inSysFanStat = false;
				}
			}else if( localName.equalsIgnoreCase( "cpufan_count" ))
			{
				if( inRoot )
				{
					// Empty text is skipped; non-numeric text makes Integer.parseInt throw, and
					// the exception leaves this method.
					if(value != null && value.length() > 0)
						setCpuFanCount(Integer.parseInt(value));
				}
			}
			else if( localName.equalsIgnoreCase( "cpufan"+ String.valueOf( cpuFanNumber )) )
			{
				// This is a case-insensitive exact match on the next CPU fan number. inCpuFan is
				// not cleared here, so consecutive cpufanN elements are all stored while it stays
				// set.
				if( inRoot && inCpuFan )
				{
					cpuFanList.add( value );
					cpuFanNumber++;
				}
			}
			//fan reg
			else if( localName.equals( "reg_id" ))
			{
				// reg_id and reg_type are shared by fan and temperature regions; inFanReg is
				// checked first, so when both flags are set the fan entry receives the value.
				if( inRoot && inFanReg )
				{
					fanReqEntry.setReg_id(value);
					
				}else if( inRoot && inTempReq ){
					tempReqEntry.setReg_id(value);
				}
			}
			else if( localName.equals( "reg_type" ))
			{
				if( inRoot && inFanReg )
				{
					fanReqEntry.setReg_type(value);
					
				}else if( inRoot && inTempReq ){
					tempReqEntry.setReg_type(value);
				}
			}
			else if( localName.equals( "reg_fan_cnt" ))
			{
				if( inRoot && inFanReg )
					fanReqEntry.setReg_fan_cnt(value);
			}
			else if( localName.equals( "reg_fan" ))
			{
				if( inRoot && inFanReg && inRegFanInfo )
					regFanInfo.setReg_fan(value);
			}
			else if( localName.equals( "reg_fan_fail" ))
			{
				if( inRoot && inFanReg && inRegFanInfo )
					regFanInfo.setReg_fan_fail(value);
			}
			
			else if( localName.equals( "reg_fan_info" ))
			{
				// Requires inRegFanInfo, so a reg_fan_info end without its start element adds
				// nothing.
				if( inRoot && inFanReg && inRegFanInfo )
				{
					regFanInfoArrayList.add(regFanInfo);
					inRegFanInfo = false;
				}
			}
			else if( localName.equals( "fan_reg" ))
			{
				if( inRoot && inFanReg )
				{
					// Attaches the list built since this fan_reg started before the entry joins
					// the result list.
					fanReqEntry.setRegFanInfoArrayList(regFanInfoArrayList);
					fanReqEntryArrayList.add(fanReqEntry);
					inFanReg = false;
				}
			}
			//temp reg
			else if( localName.equals( "reg_tempc" ))
			{
				if( inRoot && inTempReq )
				{
					tempReqEntry.setReg_tempc(value);
				}
			}
			else if( localName.equals( "reg_tempf" ))
			{
				if( inRoot && inTempReq )
				{
					tempReqEntry.setReg_tempf(value);
				}
			}
			else if( localName.equals( "temp_reg" ))
			{
				if( inRoot && inTempReq )
				{
					// Appended once; clearing inTempReq ignores further reg_tempc and reg_tempf
					// values until the next temp_reg start.
					tempReqEntryArrayList.add(tempReqEntry);
					inTempReq = false;
				}
			}
			else if( localName.equals( "root" ) ){
					// After this, end elements outside another root start store nothing in the
					// root-guarded branches.
					if( inRoot ){
						inRoot = false;
					}
			}
			else if( localName.equals( "rexp" ) ){
				if( inRexp ){
					inRexp = false;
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

	public int getCpuFanCount() {
		return cpuFanCount;
	}

	public void setCpuFanCount(int cpuFanCount) {
		this.cpuFanCount = cpuFanCount;
	}

	public ArrayList<String> getCpuFanList() {
		return cpuFanList;
	}

	public void setCpuFanList(ArrayList<String> cpuFanList) {
		this.cpuFanList = cpuFanList;
	}

	public ArrayList<String> getCpuFanFailList() {
		return cpuFanFailList;
	}

	public void setCpuFanFailList(ArrayList<String> cpuFanFailList) {
		this.cpuFanFailList = cpuFanFailList;
	}

	public ArrayList<FanReqEntry> getFanReqEntryArrayList() {
		return fanReqEntryArrayList;
	}

	public void setFanReqEntryArrayList(
			ArrayList<FanReqEntry> fanReqEntryArrayList) {
		this.fanReqEntryArrayList = fanReqEntryArrayList;
	}

	public ArrayList<TempReqEntry> getTempReqEntryArrayList() {
		return tempReqEntryArrayList;
	}

	public void setTempReqEntryArrayList(
			ArrayList<TempReqEntry> tempReqEntryArrayList) {
		this.tempReqEntryArrayList = tempReqEntryArrayList;
	}


}
