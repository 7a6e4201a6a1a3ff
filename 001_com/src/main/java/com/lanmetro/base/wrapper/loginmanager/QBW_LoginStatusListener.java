/*
 * Receives the events of a NAS login while it runs. QBW_SessionManager takes one from its
 * configuration or from setLoginStatusListener and passes it, with a flag telling whether one is
 * set at all, to every login and two-step verification it starts and to the cloud link lookup.
 */
package com.lanmetro.base.wrapper.loginmanager;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

/**
 * Callbacks of a NAS login: progress notices while it runs and the result code when it ends.
 */
public interface QBW_LoginStatusListener {
    void loginFinished(int loginResult, QCL_Session session, QBW_CommandResultController commandResultController);
    void notifyTwoStepVerification(boolean isShow);
    void notifyOnNasLoginStart(QCL_Server server, QCL_IPInfoItem ipInfoItem);
    void notifyOnNasLoginEnd(QCL_Server server, QCL_IPInfoItem ipInfoItem);
    void updateServerAsForceSSL(QCL_Server server);
    void sendInformation(String information);
    void notifyBatteryInfo(String batteryLevel, String batteryState);
    void notifyConnectionTypeChange(String connectionType);
}
