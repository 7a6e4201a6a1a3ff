/*
 * SAX callback handler that pulls a network count and a list of address strings out of an XML
 * reply. The parser calls parserStartElement and parserEndElement as tags open and close. An
 * AllMacAddress start resets the list and opens a window in which the text of numbered eth end
 * tags is appended, until the AllMacAddress end tag closes it. Callers read the results through
 * the getters afterwards.
 */
package com.zendavel.qsyncpro.common.nassystem;

import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class XMLGettersSettersGetAllMacAddress implements QCL_BaseSaxXMLParser {
    private int networkNumber;
    private ArrayList<String> allMacAddressList;
    private String macAddress;
    /**
     * True only between the start and end of an AllMacAddress element; eth values seen outside it
     * are not collected.
     */
    private boolean inItem;

    public XMLGettersSettersGetAllMacAddress(){
        networkNumber = 0;
        allMacAddressList = new ArrayList<>();
        macAddress = "";
        inItem = false;
    }

    @Override
    public void parserStartElement(String uri, String localName, String qName, String value) {
        if (localName.equalsIgnoreCase("AllMacAddress")) {
            allMacAddressList = new ArrayList<String>();
            inItem = true;
        }
    }

    @Override
    public void parserEndElement(String uri, String localName, String qName, String value) {


        if (localName.equalsIgnoreCase("NetworkNumber")) {
            // Integer.parseInt throws NumberFormatException if the text is not a plain integer,
            // which aborts this callback.
            setNetworkNumber(Integer.parseInt(value));
        }else if(localName.equalsIgnoreCase("macAddress")){
            setMacAddress(value);
        }else if(localName.equalsIgnoreCase("AllMacAddress")) {
            inItem = false;
        }

        // NetworkNumber must already have been closed for eth tags to count: with NetworkNumber 2,
        // eth0 and eth1 are added and eth2 is ignored, while a count of 0 adds nothing.
        if(getNetworkNumber() > 0){
            for(int i = 0 ; i < getNetworkNumber() ; i ++) {
                if (localName.equalsIgnoreCase("eth" + String.valueOf(i))) {
                    if (inItem) {
                        DebugLog.log(localName + " = " + value);
                        allMacAddressList.add(value);
                    }
                }
            }
        }


    }


    public int getNetworkNumber() {
        return networkNumber;
    }

    public void setNetworkNumber(int mnetworkNumber) {
        networkNumber = mnetworkNumber;
    }

    public ArrayList<String> getAllMacAddressList() {
        return allMacAddressList;
    }

    public void setAllMacAddressList(ArrayList<String> mallMacAddressList) {
        allMacAddressList = mallMacAddressList;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }


}
