/*
 * Builds a list of BandwidthInfo entries, one per network interface, from a bandwidth XML
 * response. A start element whose name contains eth, bond, wlan or tbtbr creates the current
 * entry, and rx, tx and is_QA_port end elements fill it. The interface's own end element names the
 * entry, stamps the current interval and appends it. Each interface kind has its own counter
 * starting at 0, so its elements must close in index order, such as eth0 then eth1.
 */
package com.zendavel.qdk.qtshttp.system;

import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;

import java.util.ArrayList;

public class SYSXmlNetworkUtilizationParser implements QCL_BaseSaxXMLParser
{
	
	private int ethCount = 0;
	private int bridgeCount = 0;
	
	private ArrayList<BandwidthInfo> ethList = null;
	private BandwidthInfo ethInfo = null;
	/**
	 * Defaults to 5 until a bandwidth_interval element is read; each entry takes the value current
	 * when it closes.
	 */
	private int bandwidthInterval = 5;
	private boolean isQAPort = false;
	/**
	 * ethNumber counts every eth interface, QA ports included, while usbNumber counts only QA
	 * ports. For example, eth0 normal, eth1 QA and eth2 normal give LAN 1, USB 1 and LAN 3.
	 */
	private int ethNumber = 0, usbNumber = 0, bondNumber = 0, wlanNumber = 0, tbtbrNumber = 0;
	
	@Override
	public void parserStartElement(String uri, String localName, String qName,
			String attribute) 
	{
		if (attribute != null && localName != null) 
		{
			if (localName.contains("eth")) {
				ethInfo = new BandwidthInfo();
			}else if (localName.contains("bond")) {
				ethInfo = new BandwidthInfo();
			}else if (localName.contains("wlan")) {
				ethInfo = new BandwidthInfo();
			}else if (localName.contains("tbtbr")) {
				ethInfo = new BandwidthInfo();
			}
			if (ethList == null)
			{
				ethList = new ArrayList<BandwidthInfo>();
			}
		}
	}
	
	public void parserEndElement(String uri, String localName, String qName, String value) 
	{
		if (value != null && localName != null)
		{
			if ( localName.equalsIgnoreCase( "bandwidth_interval" )) {
				bandwidthInterval = Integer.parseInt(value);
			} else if ( localName.equalsIgnoreCase( "eth_count" )) {
				ethCount = Integer.parseInt(value);
			} else if ( localName.equalsIgnoreCase( "BridgeCount" )) {
				bridgeCount = Integer.parseInt(value);
			} else if ( localName.equalsIgnoreCase( "is_QA_port" )) {
				ethInfo.setIsQAPort(value);
				if (value.equals("1"))
					isQAPort = true;
				else
					isQAPort = false;
			} else if ( localName.equalsIgnoreCase( "rx" )) {
				ethInfo.setRx(value);
			} else if ( localName.equalsIgnoreCase( "tx" )) {
				ethInfo.setTx(value);
			} else if ( localName.equalsIgnoreCase( "eth"+ String.valueOf(ethNumber) )) {
				if (isQAPort) {
					ethInfo.getNameList().add("USB "+ String.valueOf(usbNumber+1));
					usbNumber++;
					isQAPort = false;
				} else {
					ethInfo.getNameList().add("LAN "+ String.valueOf(ethNumber+1));
				}
				ethNumber++;
				ethInfo.setBandwidthInterval(bandwidthInterval);
				ethList.add(ethInfo);
			} else if ( localName.equalsIgnoreCase( "bond"+ String.valueOf(bondNumber) )) {
				// The label numbers members by their position in the value, not by their names; a
				// value of eth0,eth1 gives LAN 1+2.
				String[] bondSplitStrs = value.split(",");
				String bondStr = "";
				for (int i = 0; i < bondSplitStrs.length; i++) {
					bondStr += String.valueOf(i+1);
					if (i+1 < bondSplitStrs.length) {
						bondStr += "+";
					}
				}
				ethInfo.getNameList().add("LAN "+ bondStr);
				ethInfo.setBandwidthInterval(bandwidthInterval);
				ethList.add(ethInfo);
				bondNumber++;
			} else if ( localName.equalsIgnoreCase( "wlan"+ String.valueOf(wlanNumber) )) {
				ethInfo.getNameList().add("Wi-Fi "+ String.valueOf(wlanNumber+1));
				ethInfo.setBandwidthInterval(bandwidthInterval);
				ethList.add(ethInfo);
				wlanNumber++;
			} else if ( localName.equalsIgnoreCase( "tbtbr"+ String.valueOf(tbtbrNumber) )) {
				// bridgeCount must be read before this element for the label to carry a number.
				if (bridgeCount > 1) {
					ethInfo.getNameList().add("Thunderbolt "+ String.valueOf(tbtbrNumber+1));
				} else {
					ethInfo.getNameList().add("Thunderbolt");
				}
				ethInfo.setBandwidthInterval(bandwidthInterval);
				ethList.add(ethInfo);
				tbtbrNumber++;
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
