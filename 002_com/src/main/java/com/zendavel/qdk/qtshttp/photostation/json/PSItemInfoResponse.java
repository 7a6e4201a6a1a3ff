package com.zendavel.qdk.qtshttp.photostation.json;

import java.util.LinkedHashMap;

/** The details of one photo or video, field by field as the NAS names them. */
public class PSItemInfoResponse {
    public String status = "";
    public LinkedHashMap<String, Object> data = new LinkedHashMap<String, Object>();
}
