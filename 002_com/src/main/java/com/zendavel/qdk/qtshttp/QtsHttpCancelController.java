package com.zendavel.qdk.qtshttp;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;

/**
 * Lets another thread stop the requests made with it. The cancel state and the request in flight
 * live in its command result controller, which the photo station calls share: cancel() marks it
 * cancelled and disconnects that request, so a blocked read ends at once, and later requests are
 * not sent until reset() is called.
 */
public class QtsHttpCancelController {
    private final QBW_CommandResultController commandResultController = new QBW_CommandResultController();

    public boolean isCancelled() {
        return commandResultController.isCancelled();
    }

    public void cancel() {
        commandResultController.cancel();
    }

    /** Makes the controller usable again after a cancel, and clears its error code. */
    public void reset() {
        commandResultController.reset();
    }

    public QBW_CommandResultController getCommandResultController() {
        return commandResultController;
    }
}
