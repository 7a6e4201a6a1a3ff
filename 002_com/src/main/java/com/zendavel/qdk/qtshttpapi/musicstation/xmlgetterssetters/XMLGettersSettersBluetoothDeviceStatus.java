/*
 * Reads one Bluetooth device's status response, shaped as in the class comment, into a single
 * QCL_BluetoothDeviceInfo created together with the handler. parserEndElement matches each closing
 * tag case-insensitively and passes its text to the matching setter. parserStartElement does
 * nothing, so the data wrapper is not tracked. Compared with the history handler, this one also
 * reads volume, source path, last played time, repeat mode and shuffle mode.
 */
package com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters;

import com.lanmetro.common.library.datastruct.multizone.QCL_BluetoothDeviceInfo;
import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;

/**
 *<response>
<status>0</status>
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
<volume>63</volume>
<sourcepath></sourcepath>
<lastplayedtime>0</lastplayedtime>
<repeatmode>0</repeatmode> <!-- 0 => Repeat OFF, 1=> Repeat All, 2=> Repeat This-->
<shufflemode>0</shufflemode> <!-- 0 => Shuffle OFF, 1=> Shuffle ON-->
</data>
</response>
 */
public class XMLGettersSettersBluetoothDeviceStatus implements QCL_BaseSaxXMLParser {
    private String status = "";
    /**
     * Created up front, so device tags never meet a null record. If a response holds several data
     * elements, the last value of each tag wins, and the result can mix fields from different
     * devices.
     */
    private QCL_BluetoothDeviceInfo bluetoothDeviceInfo = new QCL_BluetoothDeviceInfo();
    @Override
    public void parserStartElement(String tagName, String startTag, String entireTag, String attributes) {

    }

    @Override
    public void parserEndElement(String tagName, String startTag, String endTag, String value) {
        // There is no null guard: startTag must be non-null, and a null value reaches the setter
        // unchanged.
        if (startTag.equalsIgnoreCase("status")) {
            status = value;
        } else if (startTag.equalsIgnoreCase("Deviceid")) {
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
        } else if (startTag.equalsIgnoreCase("volume")) {
            // Volume arrives as text, for example "63", and is stored without conversion or range
            // checks.
            bluetoothDeviceInfo.setVolume(value);
        } else if (startTag.equalsIgnoreCase("sourcepath")) {
            bluetoothDeviceInfo.setSourcePath(value);
        } else if (startTag.equalsIgnoreCase("lastplayedtime")) {
            bluetoothDeviceInfo.setLastPlayedTime(value);
        } else if (startTag.equalsIgnoreCase("repeatmode")) {
            bluetoothDeviceInfo.setRepeatMode(value);
        } else if (startTag.equalsIgnoreCase("shufflemode")) {
            bluetoothDeviceInfo.setShuffleMode(value);
        }
    }
    public String getStatus(){
        return status;
    }
    /**
     * Returns the same object on every call. Changes made by the caller are visible here, and any
     * further parsing keeps writing into that object.
     */
    public QCL_BluetoothDeviceInfo getBluetoothDeviceInfo(){
        return bluetoothDeviceInfo;
    }
}
