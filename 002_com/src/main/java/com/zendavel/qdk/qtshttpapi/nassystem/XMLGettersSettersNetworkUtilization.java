/*
 * Builds one BandwidthInfo per network interface from SAX callbacks. The start of an element whose
 * name begins with "eth" creates a record and sets inEth. The rx and tx end elements fill that
 * record, and the end of the eth element appends it to ethList.
 */
package com.zendavel.qdk.qtshttpapi.nassystem;

import com.zendavel.qdk.qtshttp.system.BandwidthInfo;
import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;

import java.util.ArrayList;

public class XMLGettersSettersNetworkUtilization implements QCL_BaseSaxXMLParser
{
	private boolean inEth = false;
	private String eth_count	= "";
	private ArrayList<BandwidthInfo> ethList		= null;
	private BandwidthInfo ethInfo	= null;
	
	@Override
	public void parserStartElement(String namespaceuri, String localName,
			String name, String value) {
		if ((value != null) && (localName != null)) {
			if (localName.startsWith("eth")) {
				inEth	= true;
				if( ethList == null ){
					ethList	=	new ArrayList<BandwidthInfo>();
				}
				ethInfo 		= 	new BandwidthInfo();
			}
		}
	}

	
	
	@Override
	public void parserEndElement(String namespaceuri, String localName,
			String name, String value) {
		if ((value != null) && (localName != null)) {
			// This is checked before the startsWith branch so that eth_count, which also begins
			// with "eth", is stored as the count instead of being appended as an interface; its
			// start still creates a record, which the next eth start replaces.
			if (localName.equalsIgnoreCase("eth_count")) {
				setEth_count(value);
			} else if (localName.equalsIgnoreCase("rx")) {
				if(inEth){
					ethInfo.setRx(value);
				}
			} else if (localName.equalsIgnoreCase("tx")) {
				if(inEth){
					ethInfo.setTx(value);
				}
			} else if (localName.startsWith("eth")) {
				if(inEth){
					ethList.add(ethInfo);
					inEth = false;
				}
			}
		}
	}

	public boolean isInEth() {
		return inEth;
	}

	public void setInEth(boolean inEth) {
		this.inEth = inEth;
	}

	public String getEth_count() {
		return eth_count;
	}

	public void setEth_count(String eth_count) {
		this.eth_count = eth_count;
	}

	public ArrayList<BandwidthInfo> getEthList() {
		return ethList;
	}

	public void setEthList(ArrayList<BandwidthInfo> ethList) {
		this.ethList = ethList;
	}

	public BandwidthInfo getEthInfo() {
		return ethInfo;
	}

	public void setEthInfo(BandwidthInfo ethInfo) {
		this.ethInfo = ethInfo;
	}
	
}
