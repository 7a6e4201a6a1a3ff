package com.lanmetro.customerportallibrary.dataStruct;

/** One product of the support portal's product list: its model name and the name shown. */
public class QCP_ProductInfoObject {
    private String PRODUCTMODELNAME = "";
    private String DISPLAYNAME = "";

    public String getPRODUCTMODELNAME() {
        return PRODUCTMODELNAME;
    }

    public void setPRODUCTMODELNAME(String productModelName) {
        PRODUCTMODELNAME = productModelName;
    }

    public String getDISPLAYNAME() {
        return DISPLAYNAME;
    }

    public void setDISPLAYNAME(String displayName) {
        DISPLAYNAME = displayName;
    }
}
