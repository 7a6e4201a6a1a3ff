/*
 * Builds one BandwidthInfo per item element from SAX callbacks. The start of item creates a
 * record. The id and name end elements append to its id and name lists, and rx and tx set its
 * traffic values. The end of item appends the record to ethList.
 */
package com.zendavel.qdk.qtshttpapi.nassystem;

import com.zendavel.qdk.qtshttp.system.BandwidthInfo;
import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;

import java.util.ArrayList;

public class XMLGettersSettersQSM40NetworkUtilization implements QCL_BaseSaxXMLParser
{
	private boolean inItem = false;
	/**
	 * Counted by the parser rather than read from the response: it rises by one per item appended,
	 * so after parsing it equals the size of ethList unless set by hand; for example, two items
	 * give 2.
	 */
	private int eth_count	= 0;
	private ArrayList<BandwidthInfo> ethList		= null;
	private BandwidthInfo ethInfo	= null;
	
	@Override
	public void parserStartElement(String namespaceuri, String localName,
			String name, String value) {
		if ((value != null) && (localName != null)) {
			if (localName.equalsIgnoreCase("item")) {
				inItem	= true;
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
			if (localName.equalsIgnoreCase("id")) {
				if(inItem){
					ethInfo.getIdList().add(value);
				}
			} else if (localName.equalsIgnoreCase("name")) {
				if(inItem){
					ethInfo.getNameList().add(value);
				}
			} else if (localName.equalsIgnoreCase("rx")) {
				if(inItem){
					ethInfo.setRx(value);
				}
			} else if (localName.equalsIgnoreCase("tx")) {
				if(inItem){
					ethInfo.setTx(value);
				}
			} else if (localName.equalsIgnoreCase("item")) {
				if(inItem){
					ethList.add(ethInfo);
					inItem = false;
					eth_count++;
				}
			}
		}
	}

	public int getEth_count() {
		return eth_count;
	}

	public void setEth_count(int eth_count) {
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
