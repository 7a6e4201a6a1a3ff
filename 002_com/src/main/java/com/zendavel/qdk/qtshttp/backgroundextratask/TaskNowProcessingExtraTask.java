package com.zendavel.qdk.qtshttp.backgroundextratask;

/** An extra background task of the NAS: the app that runs it and the CGI that reports on it. */
public class TaskNowProcessingExtraTask {
    private String app_name = "";
    private String cgi = "";

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getCgi() {
        return cgi;
    }

    public void setCgi(String cgi) {
        this.cgi = cgi;
    }
}
