package com.zendavel.qdk.qtshttpapi.photostation;

import com.lanmetro.common.library.datastruct.multizone.QCL_RenderDeviceInfo;

import java.util.ArrayList;

/** The media renderers that the photo station can play on, with the answer's status and count. */
public class RenderDevicelist {
    private String status = "";
    private int deviceCount = 0;
    private ArrayList<QCL_RenderDeviceInfo> deviceList = new ArrayList<QCL_RenderDeviceInfo>();

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getDeviceCount() {
        return deviceCount;
    }

    public void setDeviceCount(int deviceCount) {
        this.deviceCount = deviceCount;
    }

    public ArrayList<QCL_RenderDeviceInfo> getDeviceList() {
        return deviceList;
    }
}
