package com.lanmetro.base.ui.widget.swipeview.transferview;

/**
 * The status shown on a background task row, made by the screen for a task's error code.
 */
public class QBU_BGTaskStatus {
    public int errorCode;

    public QBU_BGTaskStatus(int errorCode) {
        this.errorCode = errorCode;
    }
}
