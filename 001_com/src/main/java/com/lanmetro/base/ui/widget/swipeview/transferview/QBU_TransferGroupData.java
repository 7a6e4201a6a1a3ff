package com.lanmetro.base.ui.widget.swipeview.transferview;

/**
 * The data of a group header in a transfer list: its title.
 */
public class QBU_TransferGroupData {
    public String title;

    public QBU_TransferGroupData(String title) {
        this.title = title;
    }
}
