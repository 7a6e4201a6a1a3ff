package com.zendavel.qdk.qtshttp.photostation.json;

/** How far the NAS got with an instantly uploaded video: its status and progress in percent. */
public class PSVideoInstantUploadResponse {
    public String status = "";
    public int progress = 0;
}
