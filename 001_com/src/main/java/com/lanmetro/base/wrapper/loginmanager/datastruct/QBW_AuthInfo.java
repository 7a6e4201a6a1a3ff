package com.lanmetro.base.wrapper.loginmanager.datastruct;

import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.ArrayList;

/**
 * One login request for QBW_AuthenticationAPI: the server with its credentials, the addresses to
 * try in order, the cloud link controller for relayed addresses and the progress listener.
 */
public class QBW_AuthInfo {
    private final QCL_Server server;
    private final ArrayList<QCL_IPInfoItem> ipInfoList;
    private final VlinkController1_1 vlinkController;
    private final QBW_LoginStatusListener loginStatusListener;
    private final boolean checkUrl;

    public QBW_AuthInfo(QCL_Server server, ArrayList<QCL_IPInfoItem> ipInfoList, VlinkController1_1 vlinkController,
                        QBW_LoginStatusListener loginStatusListener, boolean checkUrl) {
        this.server = server;
        this.ipInfoList = ipInfoList != null ? ipInfoList : new ArrayList<QCL_IPInfoItem>();
        this.vlinkController = vlinkController;
        this.loginStatusListener = loginStatusListener;
        this.checkUrl = checkUrl;
    }

    public QCL_Server getServer() {
        return server;
    }

    public ArrayList<QCL_IPInfoItem> getIPInfoList() {
        return ipInfoList;
    }

    public VlinkController1_1 getVlinkController() {
        return vlinkController;
    }

    public QBW_LoginStatusListener getLoginStatusListener() {
        return loginStatusListener;
    }

    /** True when the login shows the listener each address it tries. */
    public boolean isCheckUrl() {
        return checkUrl;
    }
}
