/*
 * Groups one reg entry's id, type and fan count, all as text, with the list of its RegFanInfo
 * rows.
 */
package com.zendavel.qdk.qtshttp.system;

import java.util.ArrayList;

public class FanReqEntry {
    private String reg_id = "";
    private String reg_type = "";
    private String reg_fan_cnt = "";
    /**
     * Starts as null, not an empty list, so callers must check for null before iterating until a
     * list has been set.
     */
    private ArrayList<RegFanInfo> regFanInfoArrayList = null;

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

    public String getReg_fan_cnt() {
        return reg_fan_cnt;
    }

    public void setReg_fan_cnt(String reg_fan_cnt) {
        this.reg_fan_cnt = reg_fan_cnt;
    }

    public ArrayList<RegFanInfo> getRegFanInfoArrayList() {
        return regFanInfoArrayList;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through the getter.
     */
    public void setRegFanInfoArrayList(ArrayList<RegFanInfo> regFanInfoArrayList) {
        this.regFanInfoArrayList = regFanInfoArrayList;
    }
}
