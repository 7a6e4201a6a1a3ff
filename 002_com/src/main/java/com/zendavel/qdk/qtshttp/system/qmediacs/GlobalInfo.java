/*
 * Carries build and version text plus four int flags read from a global_info JSON object. The
 * strings default to empty and the ints to 0.
 */
package com.zendavel.qdk.qtshttp.system.qmediacs;

public class GlobalInfo {
    /**
     * Stored as text; nothing here parses it into a number.
     */
    private String build = "";
    private String version = "";
    /**
     * Among these ints, QmediacsCommon.globalInfoParser sets only hf_optional and hf_enable, so
     * app_priv_support and is_qumc_install stay 0 unless a caller sets them.
     */
    private int app_priv_support = 0;
    private int hf_optional = 0;
    private int hf_enable = 0;
    private int is_qumc_install = 0;

    public String getBuild() {
        return build;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getApp_priv_support() {
        return app_priv_support;
    }

    public void setApp_priv_support(int app_priv_support) {
        this.app_priv_support = app_priv_support;
    }

    public int getHf_optional() {
        return hf_optional;
    }

    public void setHf_optional(int hf_optional) {
        this.hf_optional = hf_optional;
    }

    public int getHf_enable() {
        return hf_enable;
    }

    public void setHf_enable(int hf_enable) {
        this.hf_enable = hf_enable;
    }

    public int getIs_qumc_install() {
        return is_qumc_install;
    }

    public void setIs_qumc_install(int is_qumc_install) {
        this.is_qumc_install = is_qumc_install;
    }
}
