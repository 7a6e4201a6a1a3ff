/*
 * Holds one license record as six string fields with plain getters and setters. Each field starts
 * as an empty string, so a getter returns null only after a setter has stored null. No method
 * checks or converts values, and the class keeps no links to other objects.
 */
package com.zendavel.qdk.qtshttp.system.appcenter;

public class LicenseInfo {
    /**
     * Text "valid" for the status field; no method in this class compares against it.
     */
    public static final String STATSU_VALID = "valid";
    private String id = "";
    private String dif_id = "";
    private String dif_signature = "";
    private String license_id = "";
    private String status = "";
    private String app_internal_name = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDif_id() {
        return dif_id;
    }

    public void setDif_id(String dif_id) {
        this.dif_id = dif_id;
    }

    public String getDif_signature() {
        return dif_signature;
    }

    public void setDif_signature(String dif_signature) {
        this.dif_signature = dif_signature;
    }

    public String getLicense_id() {
        return license_id;
    }

    public void setLicense_id(String license_id) {
        this.license_id = license_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getApp_internal_name() {
        return app_internal_name;
    }

    public void setApp_internal_name(String app_internal_name) {
        this.app_internal_name = app_internal_name;
    }
}
