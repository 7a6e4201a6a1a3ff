package com.lanmetro.base.ui.widget.swipeview.transferview;

/**
 * The data of one row of a transfer list: what it shows, its status code and the caller's own
 * data, which commands picked on the row report back.
 */
public class QBU_TransferTaskData {
    public String tittle;
    public String startDate;
    public String path;
    public String targetNas;
    public int statusCode;
    public QBU_BGTaskStatus status;
    public Object attached;

    public QBU_TransferTaskData(String tittle, String startDate, String path, String targetNas, int statusCode,
                                QBU_BGTaskStatus status, Object attached) {
        this.tittle = tittle;
        this.startDate = startDate;
        this.path = path;
        this.targetNas = targetNas;
        this.statusCode = statusCode;
        this.status = status;
        this.attached = attached;
    }
}
