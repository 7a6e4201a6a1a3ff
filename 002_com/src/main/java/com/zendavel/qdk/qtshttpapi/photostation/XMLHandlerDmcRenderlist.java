/*
 * Gathers renderer devices into a RenderDevicelist: a QCL_RenderDeviceInfo is opened at each
 * "device" start, takes the values of the named elements inside it, and is appended when the
 * device closes.
 */
package com.zendavel.qdk.qtshttpapi.photostation;

import com.lanmetro.common.library.datastruct.multizone.QCL_RenderDeviceInfo;

/**
 * Reads the photo station's renderer list: one device per "device" element with its id, name,
 * type, model, address and whether it is active.
 */
public class XMLHandlerDmcRenderlist extends XMLHandlerBase {
    private final RenderDevicelist deviceList = new RenderDevicelist();
    private QCL_RenderDeviceInfo device = null;

    /**
     * Status and device count are set on every call from the current state, so after three device
     * elements the count is 3; calling before the parse ends gives partial figures.
     */
    public RenderDevicelist getDeviceList() {
        deviceList.setStatus(status);
        deviceList.setDeviceCount(deviceList.getDeviceList().size());
        return deviceList;
    }

    @Override
    protected void onStart(String tag) {
        if (tag.equalsIgnoreCase("device")) {
            device = new QCL_RenderDeviceInfo();
        }
    }

    @Override
    protected void onEnd(String tag, String value) {
        // Elements outside a device, such as a top-level model or ip, are ignored here.
        if (device == null) {
            return;
        }
        if (tag.equalsIgnoreCase("device")) {
            deviceList.getDeviceList().add(device);
            device = null;
        } else if (tag.equalsIgnoreCase("deviceId")) {
            device.setDeviceID(value);
        } else if (tag.equalsIgnoreCase("deviceName")) {
            device.setDeviceName(value);
        } else if (tag.equalsIgnoreCase("deviceType")) {
            device.setDeviceType(value);
        } else if (tag.equalsIgnoreCase("model")) {
            device.setModel(value);
        } else if (tag.equalsIgnoreCase("ip")) {
            device.setIp(value);
        } else if (tag.equalsIgnoreCase("mac")) {
            device.setMac(value);
        } else if (tag.equalsIgnoreCase("active")) {
            device.setActive(value);
        }
    }
}
