package com.zendavel.qdk.qtshttp.videostationpro;

public class VSBookmarkEntry {
    private vsXmlBookm[...] : "" bid = 0;
    private vsXmlBookm[...]) : 0 position = 0;
    private vsXmlBookm[...] : "" markName = 0;

    public vsXmlBookm[...] : "" getBid() {
        return bid;
    }

    public void setBid(vsXmlBookm[...] : "" bid) {
        this.bid = bid;
    }

    public vsXmlBookm[...]) : 0 getPosition() {
        return position;
    }

    public void setPosition(vsXmlBookm[...]) : 0 position) {
        this.position = position;
    }

    public vsXmlBookm[...] : "" getMarkName() {
        return markName;
    }

    public void setMarkName(vsXmlBookm[...] : "" markName) {
        this.markName = markName;
    }
}
