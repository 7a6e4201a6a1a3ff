package com.lanmetro.common.library.datastruct;

/**
 * One address to try when logging in to a NAS: the address and port, the kind of address
 * (connect IP type: LAN, DDNS, cloud link ...), which stored port it came from (port type 1 is the
 * external port, any other the internal one), and whether it is tried once only.
 */
public class QCL_IPInfoItem {
    private String address = "";
    private String port = "";
    private int alternatePort = -1;
    private int connectIPType = 0;
    private int porttype = 0;
    private boolean oneTry = false;
    private boolean useUserInputPort = false;
    private String cuid = "";

    public QCL_IPInfoItem() {
    }

    public QCL_IPInfoItem(String address, String port, int alternatePort, int connectIPType, int porttype, boolean oneTry, boolean useUserInputPort) {
        this.address = address != null ? address : "";
        this.port = port != null ? port : "";
        this.alternatePort = alternatePort;
        this.connectIPType = connectIPType;
        this.porttype = porttype;
        this.oneTry = oneTry;
        this.useUserInputPort = useUserInputPort;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address != null ? address : "";
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port != null ? port : "";
    }

    public int getAlternatePort() {
        return alternatePort;
    }

    public int getConnectIPType() {
        return connectIPType;
    }

    public int getPorttype() {
        return porttype;
    }

    public void setPorttype(int porttype) {
        this.porttype = porttype;
    }

    public boolean getOneTry() {
        return oneTry;
    }

    public boolean isUseUserInputPort() {
        return useUserInputPort;
    }

    public String getCuid() {
        return cuid;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid != null ? cuid : "";
    }
}
