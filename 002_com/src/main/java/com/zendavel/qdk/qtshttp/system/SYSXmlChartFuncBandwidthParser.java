/*
 * Builds a list of per-interface bandwidth records (rx, tx, display name, sample interval) from
 * SAX-style callbacks over a bandwidth XML reply, ignoring callbacks with a null value. A start
 * tag whose name contains eth, bond, wlan or tbtbr opens a new current record. Closing rx, tx,
 * dname and is_QA_port tags fill that record, and the interface's own closing tag names it and
 * appends it. Display names come from dname when present, otherwise from running counters that
 * number entries from 1. Settings such as bandwidth_interval and BridgeCount must close before the
 * interfaces that use them.
 */
package com.zendavel.qdk.qtshttp.system;

import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class SYSXmlChartFuncBandwidthParser implements QCL_BaseSaxXMLParser { 
	/**
	 * Set by each is_QA_port tag and consumed by the next eth record that gets a default name; it
	 * is cleared only when it produces a USB name.
	 */
	private boolean isQAPort = false;
    private boolean inEth = false;
    private int ethCount = 0;
    private int bridgeCount = 0;
    private ArrayList<BandwidthInfo> ethList = null;
    private BandwidthInfo bandwidthInfo = null;
    /**
     * Copied onto each record as it is appended; stays 5 unless a parsable bandwidth_interval
     * closes first.
     */
    private int bandwidthInterval = 5;
    /**
     * ethNumber and usbNumber number the default-named LAN and USB ports. bondNumber, wlanNumber
     * and tbtbrNumber also decide which tag name the next match expects.
     */
    private int ethNumber = 0;
    private int usbNumber = 0;
    private int bondNumber = 0;
    private int wlanNumber = 0;
    private int tbtbrNumber = 0;
    private String eth_index_list[];

    public void parserStartElement(String uri, String localName, String qName, String value) {
        if(value != null && localName != null) {
            // Matching is by substring, so any start tag containing eth, such as eth_count, also
            // replaces the current record and sets inEth.
            if(localName.contains("eth")) {
                inEth = true;
                bandwidthInfo = new BandwidthInfo();
            }else if(localName.contains("bond")) {
                bandwidthInfo = new BandwidthInfo();
            }else if(localName.contains("wlan")) {
                bandwidthInfo = new BandwidthInfo();
            }else if(localName.contains("tbtbr")) {
                bandwidthInfo = new BandwidthInfo();
            }
            // Created on the first start callback that has a value, whatever its name.
            if(ethList == null) {
                ethList = new ArrayList<BandwidthInfo>();
            }           
        }
    }

    public void parserEndElement(String uri, String localName, String qName, String value) {
        if(value != null && localName != null) {
            if(localName.equalsIgnoreCase("bandwidth_interval")) {
                try {
                    // A non-numeric value is logged and the previous interval is kept.
                    bandwidthInterval = Integer.parseInt(value);
                }catch (Exception e) {
                    DebugLog.log(e);
                }
                
            }else if(localName.equalsIgnoreCase("eth_count")) {
                try {
                    ethCount = Integer.parseInt(value);
                }catch (Exception e) {
                    DebugLog.log(e);
                }
            }else if(localName.equalsIgnoreCase("BridgeCount")) {
                try {
                    bridgeCount = Integer.parseInt(value);
                }catch (Exception e) {
                    DebugLog.log(e);
                }
            }else if(localName.equalsIgnoreCase("is_QA_port")) {
                bandwidthInfo.setIsQAPort(value);
                // Only the exact text "1" marks a QA port.
                if(value.equals("1")) {
                    isQAPort = true;
                }else {
                	isQAPort = false;
                }
            }else if(localName.equalsIgnoreCase("rx")) {
                bandwidthInfo.setRx(value);
            }else if(localName.equalsIgnoreCase("tx")) {
                bandwidthInfo.setTx(value);
            }else if(localName.equalsIgnoreCase("bond"+String.valueOf(bondNumber))) {
                if(bandwidthInfo.getDname() != null && bandwidthInfo.getDname().length()> 0) {
                    bandwidthInfo.getNameList().add(bandwidthInfo.getDname());
                }else {
                	// Bond members are 0-based port indexes; show them as 1-based LAN numbers joined by "+"
                	String eth_index[] = value.split(",");
                    String eth_index_str = "";
                    // For value "0,2" this gives "1+3", so the name is "LAN 1+3". An entry that is
                    // not a number is replaced by its position, so "x,2" also gives "1+3".
                    for(int i = 0; i < eth_index.length; i++) {
                        try {
                            eth_index_str += Integer.parseInt(eth_index[i])+1;
                            if(i+1 < eth_index.length) {
                            	eth_index_str += "+";    
                            }
                        }catch (Exception e) {
                            DebugLog.log(e);
                            eth_index_str += i+1;
                            if(i+1 < eth_index.length) {
                            	eth_index_str += "+";    
                            }
                        }
                    }                    
                    bandwidthInfo.getNameList().add("LAN"+" "+ eth_index_str);
                }
                bandwidthInfo.setBandwidthInterval(bandwidthInterval);
                ethList.add(bandwidthInfo);
                bondNumber++;
            }else if(localName.equalsIgnoreCase("wlan"+String.valueOf(wlanNumber)) || localName.equalsIgnoreCase("wlan "+String.valueOf(wlanNumber))) {
                if(bandwidthInfo.getDname() != null && bandwidthInfo.getDname().length()> 0) {
                    bandwidthInfo.getNameList().add(bandwidthInfo.getDname());
                }else {
                    bandwidthInfo.getNameList().add("Wi-Fi "+String.valueOf(wlanNumber+1));
                }
                bandwidthInfo.setBandwidthInterval(bandwidthInterval);
                ethList.add(bandwidthInfo);
                wlanNumber++;
            }else if(localName.equalsIgnoreCase("tbtbr"+String.valueOf(tbtbrNumber))) {
                if(bandwidthInfo.getDname() != null && bandwidthInfo.getDname().length()> 0) {
                    bandwidthInfo.getNameList().add(bandwidthInfo.getDname());
                }else {
                    // BridgeCount decides the numbering: with one bridge the name is plain
                    // "Thunderbolt", with more it is "Thunderbolt 1", "Thunderbolt 2" in order.
                    if(bridgeCount > 1) {
                    	bandwidthInfo.getNameList().add("Thunderbolt "+String.valueOf(tbtbrNumber+1));
                    }else {
                    	bandwidthInfo.getNameList().add("Thunderbolt");
                    }
                    
                }
                bandwidthInfo.setBandwidthInterval(bandwidthInterval);
                ethList.add(bandwidthInfo);
                tbtbrNumber++;
            }else if(localName.equalsIgnoreCase("dname")) {
                bandwidthInfo.setDname(value);
            }else if(localName.contains("eth") && inEth == true) {
                if(bandwidthInfo != null && bandwidthInfo.getRx() != null && bandwidthInfo.getRx().length() > 0 &&
                        bandwidthInfo.getTx() != null && bandwidthInfo.getTx().length() > 0) {
                    if(bandwidthInfo.getDname() != null && bandwidthInfo.getDname().length() > 0) {
                        bandwidthInfo.getNameList().add(bandwidthInfo.getDname());
                    }
                    else if(isQAPort == true)
                    {                      
                            // The two counters run separately: if the first port is a QA port and
                            // the second is not, they are named "USB 1" and "LAN 1".
                            bandwidthInfo.getNameList().add("USB "+String.valueOf(usbNumber+1));
                            usbNumber++;
                            isQAPort = false;
                    }else{
                        bandwidthInfo.getNameList().add("LAN "+String.valueOf(ethNumber+1));
                        ethNumber++;
                    }
                    bandwidthInfo.setBandwidthInterval(bandwidthInterval);
                    ethList.add(bandwidthInfo);
                    inEth = false;
                }else {
                    inEth = false;
                }
            }
            
        }
        
    }

    public ArrayList<BandwidthInfo> getEthList() {
        return ethList;
    }

    public void setEthList(ArrayList<BandwidthInfo> ethList) {
        this.ethList = ethList;
    }

}
