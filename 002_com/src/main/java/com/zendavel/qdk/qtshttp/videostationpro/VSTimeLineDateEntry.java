/*
 * Holds one date string together with its count, set independently; the count starts at 0 and the
 * date empty.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

public class VSTimeLineDateEntry {
    private int count = 0;
    private String date = "";

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
