/*
 * Builds a list of Bluetooth device records from a response shaped like the one in the class
 * comment. An opening data tag creates a fresh QCL_BluetoothDeviceInfo, the closing tags inside it
 * fill that object, and the closing data tag appends it to the list. The status and total values
 * are kept as raw text, and total is never checked against the list size. Both callbacks share the
 * current-record field, so they rely on the parser reporting tags in document order.
 */
package com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters;

import com.lanmetro.common.library.datastruct.multizone.QCL_BluetoothDeviceInfo;
import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;

import java.util.ArrayList;

/**
 * @code <response>
<status>0</status>
<!--total 項目, 代表設備中的 bluetooth device 的數量-->
<total>2</total>
<data>
<Deviceid>...</Deviceid>
<Name>TB7 LX Bluetooth</Name>
<Adapterid>0</Adapterid>
<Playing>0</Playing>
<Connected>1</Connected>
<Paired>1</Paired>
<State>disconnect</State>
<Auto>0</Auto>
<checkbluetoothenable>0</checkbluetoothenable>
</data>
<data>
<Deviceid>...</Deviceid>
<Name>TS-X63</Name>
<Adapterid>1</Adapterid>
<Playing>0</Playing>
<Connected>1</Connected>
<Paired>1</Paired>
<State>disconnect</State>
<Auto>0</Auto>
<checkbluetoothenable>0</checkbluetoothenable>
</data>
</response>
 * @endcode
 */

public class XMLGettersSettersBluetoothDeviceHistory implements QCL_BaseSaxXMLParser {
    private String status = "";
    private String total = "";
    private ArrayList<QCL_BluetoothDeviceInfo> bluetoothDeviceInfoList = new ArrayList<>();
    /**
     * Holds the record under construction. It stays null until the first data element opens, so
     * device tags must arrive inside a data element.
     */
    private QCL_BluetoothDeviceInfo bluetoothDeviceInfo = null;

    @Override
    public void parserStartElement(String tagName, String startTag, String entireTag, String attributes) {
        // startTag must be non-null here, because this handler has no guard before calling
        // equalsIgnoreCase.
        if (startTag.equalsIgnoreCase("data")) {
            bluetoothDeviceInfo = new QCL_BluetoothDeviceInfo();
        }

    }

    @Override
    public void parserEndElement(String tagName, String startTag, String endTag, String value) {
        if (startTag.equalsIgnoreCase("status")) {
            status = value;
        } else if (startTag.equalsIgnoreCase("Total")) {
            total = value;
        } else if (startTag.equalsIgnoreCase("data")) {
            // Appends the object that the child tags just filled. The next data start assigns a
            // new object to the field, so entries already in the list are not overwritten.
            bluetoothDeviceInfoList.add(bluetoothDeviceInfo);
        } else if (startTag.equalsIgnoreCase("Deviceid")) {
            // The value is passed on unchanged, including null, since this handler does not filter
            // values.
            bluetoothDeviceInfo.setDeviceID(value);
        } else if (startTag.equalsIgnoreCase("Name")) {
            bluetoothDeviceInfo.setName(value);
        } else if (startTag.equalsIgnoreCase("Adapterid")) {
            bluetoothDeviceInfo.setAdapterId(value);
        } else if (startTag.equalsIgnoreCase("Playing")) {
            bluetoothDeviceInfo.setPlaying(value);
        } else if (startTag.equalsIgnoreCase("Connected")) {
            bluetoothDeviceInfo.setConnected(value);
        } else if (startTag.equalsIgnoreCase("Paired")) {
            bluetoothDeviceInfo.setPaired(value);
        } else if (startTag.equalsIgnoreCase("State")) {
            bluetoothDeviceInfo.setState(value);
        } else if (startTag.equalsIgnoreCase("Auto")) {
            bluetoothDeviceInfo.setAuto(value);
        } else if (startTag.equalsIgnoreCase("checkbluetoothenable")) {
            bluetoothDeviceInfo.setCheckBluetoothEnable(value);
        }
    }

    public String getStatus() {
        return status;
    }

    public String getTotal() {
        return total;
    }

    /**
     * Returns the live list rather than a copy. If the instance parses a second response, the new
     * records are appended after the old ones.
     */
    public ArrayList<QCL_BluetoothDeviceInfo> getBluetoothDeviceInfoList() {
        return bluetoothDeviceInfoList;
    }
}
