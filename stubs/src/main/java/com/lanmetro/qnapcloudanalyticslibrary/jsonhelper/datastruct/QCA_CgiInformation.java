/*
 * Stand-in for the maker's cloud analytics library, which uploads usage records to its cloud.
 * That upload can't be had here: records are built the same way and kept in memory, never sent.
 */
package com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.datastruct;

public class QCA_CgiInformation {
    private String cgi_provider = "";
    private String cgi_type = "";
    private String connect_type = "";
    private String start_time = "";
    private String end_time = "";
    private String total_time = "";
    private String result = "";
    private String result_code = "";
    private String qproduct_nas_uuid = "";

    public String getCgi_provider() {
        return cgi_provider;
    }

    public void setCgi_provider(String cgi_provider) {
        this.cgi_provider = cgi_provider;
    }

    public String getCgi_type() {
        return cgi_type;
    }

    public void setCgi_type(String cgi_type) {
        this.cgi_type = cgi_type;
    }

    public String getConnect_type() {
        return connect_type;
    }

    public void setConnect_type(String connect_type) {
        this.connect_type = connect_type;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getTotal_time() {
        return total_time;
    }

    public void setTotal_time(String total_time) {
        this.total_time = total_time;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getResult_code() {
        return result_code;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public String getQproduct_nas_uuid() {
        return qproduct_nas_uuid;
    }

    public void setQproduct_nas_uuid(String qproduct_nas_uuid) {
        this.qproduct_nas_uuid = qproduct_nas_uuid;
    }
}
