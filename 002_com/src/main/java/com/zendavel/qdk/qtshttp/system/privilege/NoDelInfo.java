/*
 * Pairs a share name with a service name through getters and setters; both start as empty strings
 * and are stored without checks.
 */
package com.zendavel.qdk.qtshttp.system.privilege;

public class NoDelInfo {
    private String share_name = "";
    private String service_name = "";

    public String getShare_name() {
        return share_name;
    }

    public void setShare_name(String share_name) {
        this.share_name = share_name;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }
}
