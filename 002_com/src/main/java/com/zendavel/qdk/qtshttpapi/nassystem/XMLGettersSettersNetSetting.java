/*
 * Holds two string lists that grow by one value per setter call; the setters append rather than
 * replace, and the getters return the live lists created in the constructor.
 */
package com.zendavel.qdk.qtshttpapi.nassystem;

import java.util.ArrayList;

public class XMLGettersSettersNetSetting 
{
	private ArrayList<String> authPassed;
	private ArrayList<String> macAddress;
	
	
	public XMLGettersSettersNetSetting()
	{
		authPassed = new ArrayList<String>();
		macAddress = new ArrayList<String>();
		
	}

	public ArrayList<String> getAuthPassed() {
		return authPassed;
	}


	public void setAuthPassed(String authPassed) {
		this.authPassed.add(authPassed);
	}


	public ArrayList<String> getMacAddress() {
		return macAddress;
	}


	public void setMacAddress(String macAddress) {
		this.macAddress.add(macAddress);
	}

	
	
	
	
	
}
