/*
 * Reads push-notification settings from the end callbacks only; the start callback does nothing.
 * Each recognised element overwrites one field, except pair_id, which also appends to pairIDList.
 * After parsing, pairID holds the last pair and the list holds all of them in document order.
 */
package com.zendavel.qdk.qtshttpapi.nassystem;

import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class XMLGettersSettersPushNotification  implements QCL_BaseSaxXMLParser
{
	private String authPassed			= "";
	private boolean isPushNotificationSupport = false;
	/**
	 * Filled from the isMessengerEnabled element.
	 */
	private boolean isCanCreatePair = false;
	private String pairID	= "";
	private ArrayList<String> pairIDList;
	private String valueReturn			= "";
	private String error_code			= "";
	
	public XMLGettersSettersPushNotification(){
		pairIDList = new ArrayList<String>();
	}
		
	@Override
	public void parserStartElement(String namespaceuri, String localName,
			String name, String value) {
		
	}

	
	
	@Override
	public void parserEndElement(String namespaceuri, String localName,
			String name, String value) {
		
		if ((value != null) && (localName != null)) {
			if (localName.equalsIgnoreCase("authPassed")) {
				setAuthPassed(value);
			} else if (localName.equalsIgnoreCase("isMessengerEnabled")) {
				
				// Only the exact strings 1 and 0 change the flag; any other text leaves the
				// previous value, which is false by default.
				if(value.equals("1")){
					setIsCanCreatePair(true);
				}else if(value.equals("0")){
					setIsCanCreatePair(false);
				}
			}else if (localName.equalsIgnoreCase("pushNotificationSupport")) {
				
				if(value.equals("1")){
					setPushNotificationSupport(true);
				}else if(value.equals("0")){
					setPushNotificationSupport(false);
				}
			}else if (localName.equalsIgnoreCase("pair_id")) {
				
				setPairID(value);
				// The list can be replaced through setPairIDList, including with null, in which
				// case only pairID is updated.
				if(pairIDList !=null){
					pairIDList.add(value);
				}
			}else if (localName.equalsIgnoreCase("return")) {
				
				setValueReturn(value);
			}else if (localName.equalsIgnoreCase("error_code")) {
				// error_code is the one element that is also written to the debug log before it is
				// stored.
				DebugLog.log(localName+" = "+value);
				setError_code(value);
			}
		}
	}
	
	public String getAuthPassed() {
		return authPassed;
	}

	public void setAuthPassed(String authPassed) {
		this.authPassed = authPassed;
	}

	public boolean isPushNotificationSupport() {
		return isPushNotificationSupport;
	}

	public void setPushNotificationSupport(boolean isPushNotificationSupport) {
		this.isPushNotificationSupport = isPushNotificationSupport;
	}

	public boolean getIsCanCreatePair() {
		return isCanCreatePair;
	}

	/**
	 * Takes a boxed Boolean, so a null argument throws NullPointerException when unboxed;
	 * setCanCreatePair below writes the same field from a primitive.
	 */
	public void setIsCanCreatePair(Boolean canCreatePair) {
		this.isCanCreatePair = canCreatePair;
	}

	public String getPairID() {
		return pairID;
	}

	public void setPairID(String pairID) {
		this.pairID = pairID;
	}

	public void setCanCreatePair(boolean isCanCreatePair) {
		this.isCanCreatePair = isCanCreatePair;
	}
	
	public ArrayList<String> getPairIDList() {
		return pairIDList;
	}

	public void setPairIDList(ArrayList<String> pairIDList) {
		this.pairIDList = pairIDList;
	}

	public String getValueReturn() {
		return valueReturn;
	}

	public void setValueReturn(String valueReturn) {
		this.valueReturn = valueReturn;
	}

	public String getError_code() {
		return error_code;
	}

	public void setError_code(String error_code) {
		this.error_code = error_code;
	}

}
