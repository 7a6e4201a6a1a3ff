/*
 * Parses a list of render devices into QCL_RenderDeviceInfo records. A "device" start creates a
 * record, end tags copy values into it, and the "device" end appends it to the list. The same tag
 * names (allow_value, setting_value, deviceType) occur in more than one nested section, so
 * elementType remembers whether sample_rate, dsd_pass or playerStatus is open and end tags are
 * routed to the matching setter. Start events only set up this state; all values are read on end
 * events.
 */
package com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters;

import com.lanmetro.common.library.datastruct.multizone.QCL_RenderDeviceInfo;
import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;

import java.util.ArrayList;

public class XMLGettersSettersListRenders implements QCL_BaseSaxXMLParser {
    private String status = "", deviceCount = "";
    private ArrayList<QCL_RenderDeviceInfo> deviceList = new ArrayList<>();
    private QCL_RenderDeviceInfo deviceInfo = null;
    /**
     * Shared by the two callbacks. It is set when a section opens and reset to ELEMENT_TYPE_NONE
     * when that section closes, so tags after a section are not routed as if they were inside it.
     */
    private int elementType = ELEMENT_TYPE_NONE;

    /**
     * These numbers only need to differ from each other, because they are compared by the switches
     * below.
     */
    private static final int ELEMENT_TYPE_SAMPLE_RATE = 1;
    private static final int ELEMENT_TYPE_DSD_PASS = 2;
    private static final int ELEMENT_TYPE_PLAYER_STATUS = 3;
    private static final int ELEMENT_TYPE_NONE = 0;

    @Override
    public void parserStartElement(String uri, String localName, String name, String value) {
        // These are separate if statements rather than else-if, but the names all differ, so at
        // most one matches for any event.
        if (localName.equalsIgnoreCase("device")) {
            deviceInfo = new QCL_RenderDeviceInfo();
        }
        if (localName.equalsIgnoreCase("sample_rate")) {
            elementType = ELEMENT_TYPE_SAMPLE_RATE;
        }
        if (localName.equalsIgnoreCase("dsd_pass")) {
            elementType = ELEMENT_TYPE_DSD_PASS;
        }
        if (localName.equalsIgnoreCase("playerStatus")) {
            elementType = ELEMENT_TYPE_PLAYER_STATUS;
        }
    }

    @Override
    public void parserEndElement(String uri, String localName, String name, String value){
       if (localName.equalsIgnoreCase("status")) {
            status = value;
        }
        else if (localName.equalsIgnoreCase("deviceCount")) {
            deviceCount = value;
        }
        else if (localName.equalsIgnoreCase("device")) {
            deviceList.add(deviceInfo);
        }
        else if (localName.equalsIgnoreCase("deviceId")) {
            deviceInfo.setDeviceID(value);
        }
        else if (localName.equalsIgnoreCase("deviceName")) {
            deviceInfo.setDeviceName(value);
        }
        else if (localName.equalsIgnoreCase("type")) {
            deviceInfo.setType(value);
        }
        else if (localName.equalsIgnoreCase("mac")) {
            deviceInfo.setMac(value);
        }
        else if (localName.equalsIgnoreCase("model")) {
            deviceInfo.setModel(value);
        }
        else if (localName.equalsIgnoreCase("ip")) {
            deviceInfo.setIp(value);
        }
        else if (localName.equalsIgnoreCase("maxVolume")) {
            deviceInfo.setMaxVolume(value);
        }
        else if (localName.equalsIgnoreCase("deviceType")) {
            // A deviceType inside playerStatus is ignored so that it cannot overwrite the device's
            // own value. For example, if the device has deviceType X and its playerStatus has
            // deviceType Y, the record keeps X.
            if (elementType != ELEMENT_TYPE_PLAYER_STATUS) {
                deviceInfo.setDeviceType(value);
            }
        }
        else if (localName.equalsIgnoreCase("location")) {
            deviceInfo.setLocation(value);
        }
        else if (localName.equalsIgnoreCase("api_type")) {
            deviceInfo.setApiType(value);
        }
        else if (localName.equalsIgnoreCase("active")) {
            deviceInfo.setActive(value);
        }
        else if (localName.equalsIgnoreCase("icon")) {
            deviceInfo.setIcon(value);
        }
        else if (localName.equalsIgnoreCase("sample_rate")) {
            // Closing the section resets the mode. An allow_value or setting_value that comes
            // later, outside any section, matches no case and is dropped.
            elementType = ELEMENT_TYPE_NONE;
        }
        else if(localName.equalsIgnoreCase("allow_value")){
            // Example: inside sample_rate, an allow_value "A" goes to setSampleRateAllowValue,
            // while the same tag inside dsd_pass goes to setDsdPassAllowValue. When elementType is
            // NONE or PLAYER_STATUS, no case matches and the value is discarded.
            switch(elementType){
                case ELEMENT_TYPE_SAMPLE_RATE:
                    deviceInfo.setSampleRateAllowValue(value);
                    break;
                case ELEMENT_TYPE_DSD_PASS:
                    deviceInfo.setDsdPassAllowValue(value);
                    break;
            }
        }
        else if(localName.equalsIgnoreCase("setting_value")){
            switch(elementType){
                case ELEMENT_TYPE_SAMPLE_RATE:
                    deviceInfo.setSampleRateSettingValue(value);
                    break;
                case ELEMENT_TYPE_DSD_PASS:
                    deviceInfo.setDsdPassSettingValue(value);
                    break;
            }
        }
        else if (localName.equalsIgnoreCase("dsd_pass")) {
            elementType = ELEMENT_TYPE_NONE;
        }
        else if (localName.equalsIgnoreCase("playerType")) {
            deviceInfo.setPlayerStatusPlayerType(value);
        }
        else if (localName.equalsIgnoreCase("playerState")) {
            deviceInfo.setPlayerStatusPlayerState(value);
        }
        else if (localName.equalsIgnoreCase("appType")) {
            deviceInfo.setPlayerStatusAppType(value);
        }
        else if (localName.equalsIgnoreCase("trackType")) {
            deviceInfo.setPlayerStatusTrackType(value);
        }
        else if (localName.equalsIgnoreCase("trackContentType")) {
            deviceInfo.setPlayerStatusTrackContentType(value);
        }
        else if (localName.equalsIgnoreCase("currTime")) {
            deviceInfo.setPlayerStatusCurrTime(value);
        }
        else if (localName.equalsIgnoreCase("volume")) {
            deviceInfo.setPlayerStatusVolume(value);
        }
        else if (localName.equalsIgnoreCase("repeatmode")) {
            deviceInfo.setPlayerStatusRepeatMode(value);
        }
        else if (localName.equalsIgnoreCase("playerStatus")) {
            // Resetting here means a deviceType that comes after playerStatus, within the same
            // device, is stored again.
            elementType = ELEMENT_TYPE_NONE;
        }
    }

    public String getStatus() {
        return status;
    }
    public String getDeviceCount() {
        return deviceCount;
    }
    public ArrayList<QCL_RenderDeviceInfo> getDeviceList() {
        return deviceList;
    }
}
