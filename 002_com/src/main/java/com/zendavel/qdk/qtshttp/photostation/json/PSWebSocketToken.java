package com.zendavel.qdk.qtshttp.photostation.json;

/** The token that opens the photo station's web socket. */
public class PSWebSocketToken {
    public String status = "";
    public String token = "";
}
