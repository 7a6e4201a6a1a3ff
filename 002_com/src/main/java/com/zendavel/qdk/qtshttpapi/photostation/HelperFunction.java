package com.zendavel.qdk.qtshttpapi.photostation;

import android.content.Context;

import com.zendavel.qdk.qtshttpapi.util.Command;
import com.zendavel.qdk.qtshttpapi.util.Command_SSL;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;

/**
 * GETs a photo station address given without its scheme ("://host:port/path?query") over HTTPS
 * or HTTP, as Command does; the result and the controller's error code are Command's.
 */
class HelperFunction {
    static String[] Command_Execution(String destUrl, boolean isSSL, Context context, int timeout, QBW_CommandResultController controller) {
        return Command_Execution(destUrl, isSSL, context, timeout, controller, null, false);
    }

    static String[] Command_Execution(String destUrl, boolean isSSL, Context context, int timeout, QBW_CommandResultController controller, QCL_Server server) {
        return Command_Execution(destUrl, isSSL, context, timeout, controller, server, false);
    }

    static String[] Command_Execution(String destUrl, boolean isSSL, Context context, int timeout, QBW_CommandResultController controller, QCL_Server server, boolean isTVRemote) {
        Command command = isSSL ? new Command_SSL(context, destUrl, "", timeout, server) : new Command(context, destUrl, "", timeout);
        return command.execute("GET", isTVRemote, controller);
    }
}
