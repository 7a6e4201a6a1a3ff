package com.zendavel.qdk.qtshttp.videostationpro;

public class VSTimeLineDateEntry {
    private vsXmlListR[...] : "" date = 0;

    public vsXmlListR[...] : "" getDate() {
        return date;
    }

    public void setDate(vsXmlListR[...] : "" date) {
        this.date = date;
    }
}
