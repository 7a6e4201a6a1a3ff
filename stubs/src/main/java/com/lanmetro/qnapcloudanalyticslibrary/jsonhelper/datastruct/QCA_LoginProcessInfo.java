/*
 * Stand-in for the maker's cloud analytics library, which uploads usage records to its cloud.
 * That upload can't be had here: records are built the same way and kept in memory, never sent.
 */
package com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.datastruct;

public class QCA_LoginProcessInfo {
    private String start_time = "";
    private String end_time = "";
    private String total_time = "";
    private String result = "";
    private String result_code = "";
    private String connect_type = "";
    private boolean autoport = false;
    private String qproduct_model_name = "";
    private String qproduct_fw_version = "";
    private String station_version = "";
    private String region = "";
    private String login_process_type = "";
    private String qproduct_nas_uuid = "";
    private boolean userSSL = false;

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

    public String getConnect_type() {
        return connect_type;
    }

    public void setConnect_type(String connect_type) {
        this.connect_type = connect_type;
    }

    public boolean getAutoport() {
        return autoport;
    }

    public void setAutoport(boolean autoport) {
        this.autoport = autoport;
    }

    public String getQproduct_model_name() {
        return qproduct_model_name;
    }

    public void setQproduct_model_name(String qproduct_model_name) {
        this.qproduct_model_name = qproduct_model_name;
    }

    public String getQproduct_fw_version() {
        return qproduct_fw_version;
    }

    public void setQproduct_fw_version(String qproduct_fw_version) {
        this.qproduct_fw_version = qproduct_fw_version;
    }

    public String getStation_version() {
        return station_version;
    }

    public void setStation_version(String station_version) {
        this.station_version = station_version;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getLogin_process_type() {
        return login_process_type;
    }

    public void setLogin_process_type(String login_process_type) {
        this.login_process_type = login_process_type;
    }

    public String getQproduct_nas_uuid() {
        return qproduct_nas_uuid;
    }

    public void setQproduct_nas_uuid(String qproduct_nas_uuid) {
        this.qproduct_nas_uuid = qproduct_nas_uuid;
    }

    public boolean isUserSSL() {
        return userSSL;
    }

    public void setUserSSL(boolean userSSL) {
        this.userSSL = userSSL;
    }
}
