/*
 * Contract for the login manager's authentication back end. It covers sign-in, including a
 * two-step variant, sign-out and session verification, security-question and mail security-code
 * requests, Qsync session ids and logout, and checking, enabling or installing a station. Every
 * method except updateQDKServerInfo takes a QBW_CommandResultController. The QCL_Session returned
 * by login is the type that logout, verify and the station checks take back.
 */
package com.lanmetro.base.wrapper.loginmanager;

import android.os.Handler;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_AuthInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

public interface QBW_AuthenticationAPI {
    void updateQDKServerInfo(QCL_Session session);
    int getStationInstallStatus(QBW_CommandResultController resultController);
    boolean validateStationStatus(QCL_Session qservicesSession, QBW_CommandResultController resultController);
    boolean isInstallStationVolumeSelectable(QBW_CommandResultController resultController);
    QCL_Session login(QBW_AuthInfo authInfo,QBW_CommandResultController resultController);
    /**
     * Same inputs as login plus sendWay, an int whose accepted values this interface leaves to
     * implementations.
     */
    QCL_Session loginTwoStepVerification(QBW_AuthInfo authInfo,QBW_CommandResultController resultController, int sendWay);
    boolean logout(QCL_Session session, QBW_CommandResultController resultController);
    boolean verify(QCL_Session session, QBW_CommandResultController resultController);
    boolean enableWebServer(Object appId, QBW_CommandResultController resultController);
    /**
     * enableStation and installStation are the only methods here that also take a Handler.
     */
    boolean enableStation(Object appId, QBW_CommandResultController resultController, Handler installHandler);
    String getSecurityQuestion(QCL_Server server, QBW_CommandResultController resultController);
    int sendSecurityCodeByMail(QCL_Server server, QBW_CommandResultController resultController);
    int getQsyncSid(QCL_Session qservicesSession, QBW_CommandResultController resultController);
    boolean qsyncLogout(QCL_Session qservicesSession, QBW_CommandResultController resultController);
    boolean installStation(Object packageNameOrAppId, String installVolume, QBW_CommandResultController resultController, Handler installHandler);
}
