/*
 * Holds one fan's reg_fan and reg_fan_fail values as text; both start empty and setters store
 * their argument as given.
 */
package com.zendavel.qdk.qtshttp.system;

public class RegFanInfo {
    private String reg_fan = "";
    private String reg_fan_fail = "";

    public String getReg_fan() {
        return reg_fan;
    }

    public void setReg_fan(String reg_fan) {
        this.reg_fan = reg_fan;
    }

    public String getReg_fan_fail() {
        return reg_fan_fail;
    }

    public void setReg_fan_fail(String reg_fan_fail) {
        this.reg_fan_fail = reg_fan_fail;
    }
}
