package com.lanmetro.common.library.datastruct;

import com.lanmetro.common.library.util.QCL_QNAPCommonResource;

/** Login addresses built from what the user typed for a server. */
public class QCL_LoginUtil {
    /**
     * The address to try for connectIP with the port the user gave: the internal port for a LAN
     * address (port type 2), the external one for any other (port type 1). The server's port
     * stands in when the user gave none.
     */
    public static QCL_IPInfoItem getConnetItem(QCL_Server server, String hostFullName, String connectIP, boolean oneTry,
                                               int connectIPType, boolean useUserInputPort) {
        String address = connectIP != null && !connectIP.isEmpty() ? connectIP : hostFullName;
        boolean lan = QCL_QNAPCommonResource.checkIsLanIP(address);
        String port = lan ? server.getUserInputInternalPort() : server.getUserInputExternalPort();
        if (port == null || port.isEmpty() || port.equals("-1")) {
            port = server.getPort();
        }
        return new QCL_IPInfoItem(address, port, -1, connectIPType, lan ? 2 : 1, oneTry, useUserInputPort);
    }
}
