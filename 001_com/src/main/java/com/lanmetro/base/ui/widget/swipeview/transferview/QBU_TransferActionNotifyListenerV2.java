package com.lanmetro.base.ui.widget.swipeview.transferview;

/**
 * Told of a command picked on a transfer row: at once, and again once a burst of taps is over.
 * attached is the data the row was given.
 */
public interface QBU_TransferActionNotifyListenerV2 {
    void actionExecuted(int command, Object attached);

    void actionDelayExecuted(int command, Object attached);
}
