/*
 * Holds one reg entry's id, type and its reg_tempc and reg_tempf values, all as text. The last two
 * are separate fields with separate setters, so setting one never updates the other.
 */
package com.zendavel.qdk.qtshttp.system;

public class TempReqEntry {
    /**
     * Starts empty; the setter replaces it with its argument verbatim.
     */
    private String reg_id = "";
    private String reg_type = "";
    private String reg_tempc = "";
    private String reg_tempf = "";

    public String getReg_id() {
        return reg_id;
    }

    public void setReg_id(String reg_id) {
        this.reg_id = reg_id;
    }

    public String getReg_type() {
        return reg_type;
    }

    public void setReg_type(String reg_type) {
        this.reg_type = reg_type;
    }

    public String getReg_tempc() {
        return reg_tempc;
    }

    public void setReg_tempc(String reg_tempc) {
        this.reg_tempc = reg_tempc;
    }

    public String getReg_tempf() {
        return reg_tempf;
    }

    public void setReg_tempf(String reg_tempf) {
        this.reg_tempf = reg_tempf;
    }
}
