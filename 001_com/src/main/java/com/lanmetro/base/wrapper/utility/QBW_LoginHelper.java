package com.lanmetro.base.wrapper.utility;

import com.zendavel.tutkcontroller.TutkTunnelWrapper;
import com.lanmetro.common.library.startupwizard.QCL_PrivacyUtil;

/**
 * Login helpers shared by the login handlers.
 */
public class QBW_LoginHelper {
    /**
     * The analytics name of a connection type from QCL_PrivacyUtil.getIPConnectType. A connection
     * through the local end of the cloud link (4) is named by the tunnel's current mode.
     */
    public static String getConnectType(int ipConnectType) {
        if (ipConnectType == 4) {
            return QCL_PrivacyUtil.getTutkConnectType(TutkTunnelWrapper.getSingletonObject().getTUTKConnectionMode());
        }
        return QCL_PrivacyUtil.getConnectType(ipConnectType);
    }
}
