/*
 * Builds a list of Bluetooth device records from SAX events, one record for each "data" element. A
 * "data" start creates a fresh record, the end tags of its children fill it, and the "data" end
 * appends it to the list. Status and Total are kept as plain strings. The current-record field is
 * shared by both callbacks, so each "data" start must arrive before its child tags.
 */
package com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters;

import com.lanmetro.common.library.datastruct.multizone.QCL_BluetoothDeviceInfo;
import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;

import java.util.ArrayList;

public class XMLGettersSettersBluetoothScanDevice implements QCL_BaseSaxXMLParser {
    private String status="", total = "";
    private ArrayList<QCL_BluetoothDeviceInfo> bluetoothDeviceInfoList = new ArrayList<>();
    /**
     * Holds the record being filled. It is null until the first "data" start and is replaced at
     * each later one.
     */
    private QCL_BluetoothDeviceInfo bluetoothDeviceInfo = null;

    @Override
    public void parserStartElement(String uri, String localName, String name, String value) {
        // A new object for each element means records already added to the list are not changed by
        // later child tags.
        if (localName.equalsIgnoreCase("data")) {
            bluetoothDeviceInfo = new QCL_BluetoothDeviceInfo();
        }
    }

    @Override
    public void parserEndElement(String uri, String localName, String name, String value){
        if (localName.equalsIgnoreCase("status")) {
            status = value;
        }else if (localName.equalsIgnoreCase("Total")) {
            // Total is stored as the text received and is never compared with the size of the
            // list.
            total = value;
        }else if (localName.equalsIgnoreCase("data")) {
            // The list keeps records in document order, and nothing here removes duplicates.
            bluetoothDeviceInfoList.add(bluetoothDeviceInfo);
        }else if (localName.equalsIgnoreCase("Deviceid")) {
            bluetoothDeviceInfo.setDeviceID(value);
        }else if (localName.equalsIgnoreCase("Name")) {
            bluetoothDeviceInfo.setName(value);
        }else if (localName.equalsIgnoreCase("Adapterid")) {
            bluetoothDeviceInfo.setAdapterId(value);
        }else if (localName.equalsIgnoreCase("Playing")) {
            bluetoothDeviceInfo.setPlaying(value);
        }else if (localName.equalsIgnoreCase("Connected")) {
            bluetoothDeviceInfo.setConnected(value);
        }else if (localName.equalsIgnoreCase("Paired")) {
            bluetoothDeviceInfo.setPaired(value);
        }else if (localName.equalsIgnoreCase("State")) {
            bluetoothDeviceInfo.setState(value);
        }else if (localName.equalsIgnoreCase("Auto")) {
            bluetoothDeviceInfo.setAuto(value);
        }else if (localName.equalsIgnoreCase("checkbluetoothenable")) {
            bluetoothDeviceInfo.setCheckBluetoothEnable(value);
        }
    }

    public String getStatus() {
        return status;
    }
    public String getTotal() {
        return total;
    }
    public ArrayList<QCL_BluetoothDeviceInfo> getBluetoothDeviceInfoList(){
        return bluetoothDeviceInfoList;
    }
}
