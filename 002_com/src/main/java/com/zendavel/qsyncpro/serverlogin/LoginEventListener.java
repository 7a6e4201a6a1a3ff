/*
 * Callback interface a login flow uses to report the login result with its session, and whether
 * two-step verification is supported.
 */
package com.zendavel.qsyncpro.serverlogin;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;

public interface LoginEventListener {
    public void loginFinished(int result, QCL_Session session, QBW_CommandResultController commandResultController);
    public void notifyTwoStepVerification(boolean isSupportTwoStep);
}
