/*
 * Holds one bookmark: its bid and mark name as text and its position as an int that starts at 0;
 * setters store values unchanged.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

public class VSBookmarkEntry {
    private String bid = "";
    private int position = 0;
    private String markName = "";

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getMarkName() {
        return markName;
    }

    public void setMarkName(String markName) {
        this.markName = markName;
    }
}
