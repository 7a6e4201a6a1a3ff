package com.zendavel.qdk.qtshttp.photostation.json;

/**
 * The user answer of the photo station: whether the video station is enabled (1), disabled (0)
 * or unknown to it (-1), and whether the transcoding service (msp) and its licence are there (1).
 */
public class PSUser {
    public int videostation = -1;
    public int msp = 0;
    public int msp_license = 0;
}
