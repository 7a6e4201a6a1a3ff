package com.lanmetro.customerportallibrary.dataStruct;

/** One choice of a support portal list (a country or a time zone): its key and the text shown. */
public class QCP_DataObject {
    private String API_KEY = "";
    private String VALUE = "";

    public String getAPI_KEY() {
        return API_KEY;
    }

    public void setAPI_KEY(String apiKey) {
        API_KEY = apiKey;
    }

    public String getVALUE() {
        return VALUE;
    }

    public void setVALUE(String value) {
        VALUE = value;
    }
}
