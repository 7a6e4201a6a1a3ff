package com.lanmetro.base.ui.widget.swipeview.transferview;

/**
 * A row holder whose buttons report commands to a QBU_TransferActionNotifyListenerV2.
 */
public interface QBU_TransferActionResponseInterface {
    void setTransferActionListener(QBU_TransferActionNotifyListenerV2 listener);
}
