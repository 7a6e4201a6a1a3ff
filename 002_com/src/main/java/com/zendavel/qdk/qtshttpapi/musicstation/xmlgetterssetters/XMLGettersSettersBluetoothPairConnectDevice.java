/*
 * Reads a Bluetooth pair or connect reply into one QCL_BluetoothDeviceInfo record plus a status
 * string, using SAX end-element events. Each closing tag's local name is compared
 * case-insensitively against a fixed set of names, and the matching setter receives that element's
 * value. Callers read the results through the two getters once parsing has finished.
 */
package com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters;

import com.lanmetro.common.library.datastruct.multizone.QCL_BluetoothDeviceInfo;
import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;

public class XMLGettersSettersBluetoothPairConnectDevice implements QCL_BaseSaxXMLParser {
    private String status = "";
    /**
     * Created together with the parser, so getBluetoothDeviceInfo never returns null, even if no
     * device tags arrived. A repeated tag overwrites the earlier value in this single record
     * rather than adding a second record.
     */
    private QCL_BluetoothDeviceInfo bluetoothDeviceInfo = new QCL_BluetoothDeviceInfo();


    public String getStatus() {
        return status;
    }
    public QCL_BluetoothDeviceInfo getBluetoothDeviceInfo(){
        return bluetoothDeviceInfo;
    }

    /**
     * Nothing is done on start tags, because the single result object already exists and every
     * field is taken from the value passed to parserEndElement.
     */
    @Override
    public void parserStartElement(String uri, String localName, String name, String value) {

    }

    @Override
    public void parserEndElement(String uri, String localName, String name, String value){
        // At most one branch runs for each event, and names outside this list are ignored.
        // "status" goes to the parser's own field, not into the device record.
        if (localName.equalsIgnoreCase("status")) {
            status = value;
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
        }else if (localName.equalsIgnoreCase("volume")) {
            bluetoothDeviceInfo.setVolume(value);
        }else if (localName.equalsIgnoreCase("sourcepath")) {
            bluetoothDeviceInfo.setSourcePath(value);
        }else if (localName.equalsIgnoreCase("repeatmode")) {
            bluetoothDeviceInfo.setRepeatMode(value);
        }
    }
}
