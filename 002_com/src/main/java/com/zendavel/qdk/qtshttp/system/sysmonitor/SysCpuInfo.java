/*
 * Holds one CPU snapshot: a core count and five usage figures, each usage figure kept as text.
 * SysCpuUseV2Parser fills it from the sys_cpu_info block.
 */
package com.zendavel.qdk.qtshttp.system.sysmonitor;

public class SysCpuInfo {


    /**
     * Stays 0 when the element is absent or empty, so 0 means no count was reported.
     */
    private int cpu_count = 0 ;;
    /**
     * Usage values are stored unparsed and start as "", so callers decide how to read them.
     */
    private String cpu_total_usage = "";
    private String cpu_total_user_usage = "";
    private String cpu_total_sys_usage = "";
    private String cpu_total_other_usage = "";
    private String cpu_total_iowait_usage = "";


    public int getCpu_count(){
        return cpu_count;
    }

    public void setCpu_count(int cpu_count){
        this.cpu_count= cpu_count;
    }

    public String getCpu_total_usage(){
        return cpu_total_usage;
    }

    public void setCpu_total_usage(String total_usage){
        this.cpu_total_usage = total_usage;
    }

    public String getCpu_total_user_usage(){
        return cpu_total_user_usage;
    }

    public void setCpu_total_user_usage(String total_user_usage){
        this.cpu_total_user_usage = total_user_usage;
    }

    public String getCpu_total_sys_usage(){
        return cpu_total_sys_usage;
    }

    public void setCpu_total_sys_usage(String total_sys_usage){
        this.cpu_total_sys_usage = total_sys_usage;
    }

    public String getCpu_total_other_usage(){
        return cpu_total_other_usage;
    }


    public void setCpu_total_other_usage(String total_other_usage){
        this.cpu_total_other_usage = total_other_usage;
    }


    public String getCpu_total_iowait_usage(){
        return cpu_total_iowait_usage;
    }

    public void setCpu_total_iowait_usage(String total_iowait_usage){
        this.cpu_total_iowait_usage = total_iowait_usage;
    }

}
