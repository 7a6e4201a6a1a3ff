/*
 * Holds a memory snapshot as eight text fields: total, used, free, mfree, buffer and cache amounts
 * plus mem_info_support and swap_mem_count. Each starts as an empty string and each setter stores
 * its argument as given, so a null set comes back as null.
 */
package com.zendavel.qdk.qtshttp.system.sysmonitor;

public class SysMemoryInfo {
    private String mem_total = "";
    private String mem_used = "";
    private String mem_free = "";
    /**
     * mem_mfree is a separate field from mem_free; neither is derived here from the other or from
     * total and used.
     */
    private String mem_mfree = "";
    private String mem_buffer = "";
    private String mem_cache = "";
    private String mem_info_support = "";
    private String swap_mem_count = "";

    public String getMem_total() {
        return mem_total;
    }

    public void setMem_total(String mem_total) {
        this.mem_total = mem_total;
    }

    public String getMem_used() {
        return mem_used;
    }

    public void setMem_used(String mem_used) {
        this.mem_used = mem_used;
    }

    public String getMem_free() {
        return mem_free;
    }

    public void setMem_free(String mem_free) {
        this.mem_free = mem_free;
    }

    public String getMem_mfree() {
        return mem_mfree;
    }

    public void setMem_mfree(String mem_mfree) {
        this.mem_mfree = mem_mfree;
    }

    public String getMem_buffer() {
        return mem_buffer;
    }

    public void setMem_buffer(String mem_buffer) {
        this.mem_buffer = mem_buffer;
    }

    public String getMem_cache() {
        return mem_cache;
    }

    public void setMem_cache(String mem_cache) {
        this.mem_cache = mem_cache;
    }

    public String getMem_info_support() {
        return mem_info_support;
    }

    /**
     * Stored as text like the amounts; no flag parsing is done.
     */
    public void setMem_info_support(String mem_info_support) {
        this.mem_info_support = mem_info_support;
    }

    public String getSwap_mem_count() {
        return swap_mem_count;
    }

    public void setSwap_mem_count(String swap_mem_count) {
        this.swap_mem_count = swap_mem_count;
    }
}
